/*
 * Shows found BLE devices in a list and lets the user connect to one, start a short scan, or
 * rename the connected device. Shared state lives on the SmartBT application object: scan control,
 * the bound BleService and its connection, lastAddress, gattDiscovered and the address-to-name
 * map. A tap stops scanning, unbinds any bound service and, unless the tapped device is the one
 * already discovered, stores its address and binds BleService again. A long press opens the rename
 * dialog only while a service is bound, and the dialog sends a name command through the app.
 */
package com.Pelravel.Pelravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.jwtian.bluetooth.ble.service.BleService;

import java.io.UnsupportedEncodingException;

public class FragmentBLE extends Fragment {

	OnListItemSelectedListener mListener;
	OnBtnClickListener mcListener;
	private SmartBT app;
	private Button sib_search;
	private ImageView iv_scan;
	private BleDevicesAdapter adapter;
	private ListView lv_devices;
	/**
	 * True while a rename has been started. Item taps do not connect while it is set; it is
	 * cleared when the rename dialog closes or a new scan starts.
	 */
	private boolean name_start = false;

	Animation scanAnim;
	private AlertDialog renameDialog;

	public interface OnListItemSelectedListener {
		public void onListItemSelected(BluetoothDevice device);
	}

	public interface OnBtnClickListener {
		public void OnBtnClick();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is cast to SmartBT, so the app must declare SmartBT as its
		// Application class or this throws ClassCastException.
		app=(SmartBT)getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list_devices, null);

		scanAnim=AnimationUtils.loadAnimation(getActivity(), R.anim.scan);
		scanAnim.setInterpolator(new LinearInterpolator());

		lv_devices = (ListView) v.findViewById(R.id.lv_devices);
		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The long-press handler returns false, so a tap can still be delivered after a
				// long press; name_start keeps that tap from starting a connection while the
				// rename dialog is open.
				if(name_start==false)
				{
					BluetoothDevice bd = (BluetoothDevice) adapter
							.getItem(position);
					Log.i("info","lastAddress->>"+app.lastAddress);
					Log.i("info","bd.getAddress().->>"+bd.getAddress());					
					app.stopScan();

					// Drop the current connection before connecting again
					if(app.bleService!=null)
					{	   
						// Unbinding drops the old link, and the old address is re-added with check
						// false so its row shows as unchecked. bleService is then nulled, so later
						// code sees nothing bound.
						getActivity().unbindService(app.serviceConnection);
						addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress) ,0, null, false);        
						app.bleService=null;       
					}

					// Example: lastAddress is A and gattDiscovered is true. Tapping A only clears
					// gattDiscovered, so tapping the connected device disconnects it. Tapping B
					// sets lastAddress to B and binds again.
					if(!(app.gattDiscovered&&bd.getAddress().equals(app.lastAddress)))										
					{								
						Log.i("info","connect other Address>>"+app.lastAddress);		 
						app.lastAddress=bd.getAddress();
						app.gattDiscovered=false;
						Intent gattServiceIntent = new Intent(getActivity().getApplicationContext(), BleService.class);	
						// BIND_AUTO_CREATE starts BleService if needed; app.serviceConnection
						// receives the bound service.
						getActivity().bindService(gattServiceIntent, app.serviceConnection, Context.BIND_AUTO_CREATE);
						Toast.makeText(getActivity().getApplicationContext(), R.string.connecting, Toast.LENGTH_SHORT).show();
					}
					else
					{
						app.gattDiscovered=false;
					}
				}		
			}
		});

		lv_devices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rename needs a bound service, since the new name is sent to the device as a
				// command.
				if(app.bleService!=null)
				{
					name_start=true;
					BluetoothDevice bd = (BluetoothDevice) adapter.getItem(position);
					showRenameDialog(bd);
				}

				return false;
			}
		});

		sib_search = (Button) v.findViewById(R.id.sib_search);
		iv_scan = (ImageView) v.findViewById(R.id.iv_scan);
		sib_search.setOnClickListener(new View.OnClickListener() {
			

			public void onClick(View v) {

				clearList();
				sib_search.setVisibility(View.GONE);
				sib_search.setEnabled(false);
				// name_start is cleared here too, so a new scan always re-enables tap-to-connect.
				app.startScan();
				name_start=false;
				iv_scan.setVisibility(View.VISIBLE);
				if (scanAnim != null) {
					iv_scan.startAnimation(scanAnim);
				}

				// The Handler is created on the UI thread, so the callback runs there after 1500
				// ms; it stops the scan and restores the button. The button stays disabled until
				// then, so scans cannot overlap.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						app.stopScan();
						sib_search.setEnabled(true);
						iv_scan.clearAnimation();
						iv_scan.setVisibility(View.GONE);
						sib_search.setVisibility(View.VISIBLE);
					}
				}, 1500);
			}
		});


		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is created here, not in onCreateView. The guarded addDevice ignores calls
		// that arrive before this point.
		adapter = new BleDevicesAdapter(getActivity());
		lv_devices.setAdapter(adapter);
		// checkBluetoothAddress keeps getRemoteDevice from receiving a malformed address. When the
		// view is rebuilt, the device that is still connected is shown again as checked.
		if(app.gattDiscovered&&BluetoothAdapter.checkBluetoothAddress(app.lastAddress))
		{
			addDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(app.lastAddress), 0, null, true);		
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void clearList() {
		adapter.clear();
		adapter.notifyDataSetChanged();
	}

	public void clearAll() {
		adapter.clearAll();
		adapter.notifyDataSetChanged();

	}


	/**
	 * The display name comes from app.btNameList by address. Nothing happens while app or adapter
	 * is still null.
	 */
	public void addDevice(BluetoothDevice device, int rssi, String scanResult, boolean check) 
	{
		if(app!=null&&adapter!=null)
		{
			adapter.addDevice(device, app.btNameList.get(device.getAddress()), rssi, scanResult, check);
			adapter.notifyDataSetChanged();
		}
	}



	/**
	 * Unlike the addDevice above, this has no guard, so it must not be called before
	 * onActivityCreated.
	 */
	public void addDevice(BluetoothDevice device, String devName,int rssi, String scanResult, boolean check) 
	{		
		adapter.addDevice(device, devName,rssi, scanResult, check);
		adapter.notifyDataSetChanged();		
	}

	/**
	 * Like the second addDevice, this has no null check on adapter.
	 */
	public void setDeviceCheck(BluetoothDevice device, boolean check) {

		adapter.setDeviceCheck(device, check);
		adapter.notifyDataSetChanged();
	}


	/**
	 * Each way the dialog closes reaches the dismiss listener, which clears name_start so taps
	 * connect again.
	 */
	private void showRenameDialog(BluetoothDevice device) {
		final EditText rename = new EditText(getActivity());
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(R.string.rename).setView(rename)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				String name = rename.getText().toString();
				if(name.length()>0)
				{
					renameDialog.dismiss();
					// The header bytes are the high and low parts of SLAVE_SET_BT_NAME, 0x0B03.
					byte hi=(byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SET_BT_NAME);
					byte lo= (byte)SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SET_BT_NAME);

					byte[] a = new byte[name.length()*2];

					try {
						a = name.getBytes("UTF-16BE");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Command header followed by the name in UTF-16BE
					byte b[]= new byte[a.length+2];
					b[0]    = hi;
					b[1]    = lo;
					// UTF-16BE gives two bytes per char, so name.length()*2 equals a.length.
					// Example: "Ab" becomes 00 41 00 62, and the packet is hi, lo, 00, 41, 00, 62.
					for(int i=0;i<name.length()*2;i++)
					{
						b[i+2]=a[i];
					}
					// The flag is cleared before sending, so list taps work again even if the
					// dialog stays open.
					name_start=false;
					app.commandsendBytes(b);

				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				renameDialog.dismiss();
			}
		})
		.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				name_start=false;
			}
		});
		renameDialog = b.show();
	}

}
