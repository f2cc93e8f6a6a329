/*
 * Lamp control screen: a power checkbox, a brightness bar, a color picker and color swatch
 * buttons, each sent as a command through app.commandsendBytes. Lamp_on_off and bright are kept on
 * SmartBT so the controls show the last state when the view is rebuilt. Color changes are not sent
 * at once. The picker stores the RGB values and raises RGBsend_flag, and a Timer thread sends the
 * latest color on each 200 ms tick. send_flag stops the power checkbox from sending its own
 * command while other handlers check it from code.
 */
package com.Pelravel.Pelravel;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jwtian.view.ColorPickerView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentLamp extends Fragment {

	LightNameOnClickListener lnListener;

	private ArrayAdapter<String> adapter;
	private AlertDialog renameDialog;
	/**
	 * The list position captured by showRenameDialog for use in its OK callback.
	 */
	private int posi;
	private ColorPickerView cpv;
	/**
	 * The last picked color components, each 0..255. They are written on the UI thread and read by
	 * the timer thread.
	 */
	private int ledr;
	private int ledg;
	private int ledb;

	ImageButton ib_red;
	ImageButton ib_yellow;
	ImageButton ib_green;
	ImageButton ib_lblue;
	ImageButton ib_blue;
	ImageButton ib_purple;
	ArrayList<ImageButton> al_ib;
	private SmartBT app;
	private SeekBar sb_lumin;
	/**
	 * While false, checking the power box from code sends no LED_ONOFF, because brightness and
	 * color already imply the lamp is on.
	 */
	private volatile boolean send_flag = true;
	/**
	 * Merges rapid picker changes into at most one RGB command per timer tick.
	 */
	private volatile boolean RGBsend_flag = false;
	private Timer timer;
	
	public interface LightNameOnClickListener {
		public void LightNameOnClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_lamp, container, false);

		app=(SmartBT)getActivity().getApplicationContext();


		// The flag is set true just before it is tested, so the select row is always visible and
		// always gets its click listener.
		app.Select_Lamp_uiFlags=true;
		if (app.Select_Lamp_uiFlags) {
			RelativeLayout select = (RelativeLayout) v
					.findViewById(R.id.rl_select);
			select.setVisibility(View.VISIBLE);
		} else {
			RelativeLayout select = (RelativeLayout) v
					.findViewById(R.id.rl_select);
			select.setVisibility(View.GONE);
		}

		if (app.Select_Lamp_uiFlags) {
			RelativeLayout select = (RelativeLayout) v
					.findViewById(R.id.rl_select);
			select.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					byte hi=(byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
					byte lo= (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_LED_COLOR_TEMPERATURE_MODE);
					byte val=1; 
					byte[] b = {hi, lo, val};
					app.commandsendBytes(b);
				}
			});

		}

		//是否为中文环境
		boolean cn = isChineseSetting();

		CheckBox cb_power = (CheckBox) v.findViewById(R.id.cb_pwoer);
		// The state is restored before the listener is attached, so this setChecked sends nothing.
		if(app.Lamp_on_off)
		{
			cb_power.setChecked(true);
		}
		else
		{
			cb_power.setChecked(false);
		}


		if (cn) {					
			cb_power.setButtonDrawable(R.drawable.button_power_zh);//中文
		} else {				
			cb_power.setButtonDrawable(R.drawable.button_power);//英文
		}


		cb_power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) { 
				app.Lamp_on_off=isChecked;

				if(send_flag)
				{
					byte hi=(byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.LED_ONOFF);
					byte lo=(byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.LED_ONOFF);
					// Example: checking the box sends {hi, lo, 1} and unchecking sends {hi, lo,
					// 0}.
					byte val=(byte) (isChecked?1:0);
					byte[] b = {hi, lo, val};
					app.commandsendBytes(b);
				}

			}

		});

		sb_lumin = (SeekBar) v.findViewById(R.id.sb_lumin);
		// A maximum of 0xFF lets the progress fit one byte. Example: 200 casts to byte -56, which
		// is sent as 0xC8.
		sb_lumin.setMax(0xFF);
		sb_lumin.setProgress(app.bright);
		sb_lumin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The brightness command is sent only when the drag ends, not on each progress
				// change. The checkbox is found through the activity, so the view must be
				// attached.
				send_flag=false;
				CheckBox cb_power=(CheckBox)getActivity().findViewById(R.id.cb_pwoer);

				cb_power.setChecked(true);
				app.Lamp_on_off=true;

				byte hi=(byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.LED_ILLUMIN);
				byte lo=(byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.LED_ILLUMIN);
				byte val=  (byte) seekBar.getProgress();
				byte[] b = {hi, lo, val};
				app.commandsendBytes(b);
				send_flag=true;

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		ib_red = (ImageButton) v.findViewById(R.id.ib_red);
		ib_green = (ImageButton) v.findViewById(R.id.ib_green);
		ib_blue = (ImageButton) v.findViewById(R.id.ib_blue);

		al_ib = new ArrayList<ImageButton>();
		al_ib.add(ib_red);
		al_ib.add(ib_green);
		al_ib.add(ib_blue);

		// Selecting a swatch clears every tick and ticks only that one. Its color is then chosen
		// by comparing button references.
		for (ImageButton ib : al_ib) {
			ib.setImageResource(R.drawable.empty);
			ib.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					ImageButton ibb = (ImageButton) v;
					for (ImageButton button : al_ib) {
						button.setImageResource(R.drawable.empty);
					}
					ibb.setImageResource(R.drawable.lamp_ic_tick);

					int color = 0;
					if (ibb.equals(ib_red)) {
						color = 0xffff0000;
					} else if (ibb.equals(ib_yellow)) {
						color = 0xffffff00;
					} else if (ibb.equals(ib_green)) {
						color = 0xff00ff00;
					} else if (ibb.equals(ib_lblue)) {
						color = 0xff00ffff;
					} else if (ibb.equals(ib_blue)) {
						color = 0xff0000ff;
					} else if (ibb.equals(ib_purple)) {
						color = 0xffff00ff;
					}
					cpv.setColor(color);
				}
			});
		}

		cpv = (ColorPickerView) v.findViewById(R.id.cpv_v1);		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindow().getWindowManager().getDefaultDisplay()
		.getMetrics(dm);
		cpv = (ColorPickerView) v.findViewById(R.id.cpv_v1);
		cpv.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {
				// send_flag stays false until the timer sends this color, so toggling power in
				// that window sends no LED_ONOFF.
				send_flag=false;										
				ledr=Color.red(color);
				ledg=Color.green(color);
				ledb=Color.blue(color);	

				CheckBox cb_power=(CheckBox)getActivity().findViewById(R.id.cb_pwoer);

				cb_power.setChecked(true);
				app.Lamp_on_off=true;								
				sb_lumin = (SeekBar) getActivity().findViewById(R.id.sb_lumin);								

				// Each color pick resets brightness to full. setProgress does not call
				// onStopTrackingTouch, so no brightness command is sent.
				app.bright=255;
				sb_lumin.setProgress(app.bright);
				RGBsend_flag=true;

			}
		});

		// Sends the latest picked color at most every 200 ms, until onDestroyView cancels it
		timer = new Timer();
		TimerTask task = new TimerTask() {  

			@Override
			public void run() {  

				// The flag is cleared before the packet is built, so a change that arrives during
				// the send is picked up on the next tick.
				if(RGBsend_flag)
				{
					RGBsend_flag=false;
					byte hi=(byte)SmartBTCommand.COMMAND_HI(SmartBTCommand.LED_RGB);
					byte lo=(byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.LED_RGB);
					byte r= (byte) ledr;
					byte g= (byte) ledg;
					byte b= (byte) ledb;
					// Five bytes: hi, lo, r, g, b. Example: red 0xffff0000 gives r=255 (sent as
					// byte -1), g=0 and b=0.
					byte[] a = {hi, lo, r,g,b};
					app.commandsendBytes(a);
					send_flag=true;
				}

			}  
		};
		// The first run is after 200 ms, then every 200 ms on the Timer's own background thread.
		timer.schedule(task, 200,200);  

		return v;
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops the timer thread together with the view; onCreateView makes a new timer
		// each time.
		timer.cancel();
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// There is no try here, so an activity that does not implement LightNameOnClickListener
		// throws ClassCastException when attaching.
		lnListener = (LightNameOnClickListener) activity;
	}


	//是否为中文环境
	public boolean isChineseSetting() {
		String language = getLanguageEnv();
		// True only for "zh-CN" or "zh-TW". Example: Chinese with country HK leaves "zh" and
		// returns false.
		if (null != language && (language.trim().equals("zh-CN") || language.trim().equals("zh-TW"))) {
			return true;
		}
		return false;
	}


	private String getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		String country = l.getCountry().toLowerCase(l);
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				language = "zh-CN";
			} else if ("tw".equals(country)) {
				language = "zh-TW";
			}
		} else if ("pt".equals(language)) {
			if ("br".equals(country)) {
				language = "pt-BR";
			} else if ("pt".equals(country)) {
				language = "pt-PT";
			}
		}
		// Languages with no special case return only the language code, such as "en".
		return language;
	}


	private void showRenameDialog(int position) {
		final EditText rename = new EditText(getActivity());
		// The position is kept in posi and used as the index into app.lightNameList when OK is
		// pressed.
		posi = position;

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.rename).setView(rename)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				String name = rename.getText().toString();
				// An empty name changes nothing.
				if (name.length() > 0) {
					app.lightNameList.set(posi, name);
					adapter.notifyDataSetChanged();
					renameDialog.dismiss();
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				renameDialog.dismiss();
			}
		});
		renameDialog = b.show();
	}

}
