/*
 * Binds the timer screen's rows from a list of ListItemAlarm and turns switch flips into device
 * commands. getView shows or hides the icon, second line and switch per row, and each switch
 * listener writes the new state into the row and into SmartBT.alarmOn at the row's index before
 * sendSwitch sends the command. sendSwitch maps only row indexes 0, 3, 7, 8 and 9 to commands, so
 * a switch on any other row changes the stored state but sends nothing.
 */
package com.Pelravel.Pelravel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Timer rows: title rows show an icon and text1, time rows text1 and the time in text2. Rows with
 * switchShow carry a switch; toggling it stores the state and sends the row's enable or disable
 * command.
 */
public class AdapterListItemAlarm extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<ListItemAlarm> items;
    private final SmartBT app;

    public AdapterListItemAlarm(Context context, ArrayList<ListItemAlarm> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        app = (SmartBT) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : inflater.inflate(R.layout.list_item_alarm, parent, false);
        // Final so the listener made below keeps the row it was bound for.
        final ListItemAlarm item = items.get(position);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_alarm_icon);
        // Visibility is set both ways on each bind, because a recycled view may come from the
        // other kind of row.
        icon.setVisibility(item.isTitle ? View.VISIBLE : View.GONE);
        if (item.isTitle) {
            icon.setImageResource(item.icon);
        }
        ((TextView) v.findViewById(R.id.tv_alarm_text1)).setText(item.text1);
        TextView text2 = (TextView) v.findViewById(R.id.tv_alarm_text2);
        text2.setVisibility(item.isTitle ? View.GONE : View.VISIBLE);
        text2.setText(item.text2);
        CompoundButton sw = (CompoundButton) v.findViewById(R.id.sw_alarm);
        sw.setVisibility(item.switchShow ? View.VISIBLE : View.GONE);
        // Cleared first so that binding a recycled row does not fire the previous row's listener.
        sw.setOnCheckedChangeListener(null);
        // Runs with no listener attached, so showing a stored state sends no command.
        sw.setChecked(item.switchOn);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.switchOn = isChecked;
                // item.index, not the list position, picks the alarmOn slot and the command, so it
                // must lie within alarmOn's size.
                app.alarmOn.set(item.index, isChecked);
                sendSwitch(item.index, isChecked);
            }
        });
        return v;
    }

    /** Sends the enable or disable command of the switch on row index, with no value byte. */
    private void sendSwitch(int index, boolean on) {
        int command;
        // Each listed index picks one enable and disable pair from SmartBTCommand; any other index
        // returns before anything is sent.
        switch (index) {
            case 0:
                command = on ? SmartBTCommand.SLAVE_ENABLE_LED_TIME : SmartBTCommand.SLAVE_DISABLE_LED_TIME;
                break;
            case 3:
                command = on ? SmartBTCommand.SLAVE_ENABLE_MUISIC_TIME : SmartBTCommand.SLAVE_DISABLE_MUISIC_TIME;
                break;
            case 7:
                command = on ? SmartBTCommand.SLAVE_ENABLE_ALARM1 : SmartBTCommand.SLAVE_DISABLE_ALARM1;
                break;
            case 8:
                command = on ? SmartBTCommand.SLAVE_ENABLE_ALARM2 : SmartBTCommand.SLAVE_DISABLE_ALARM2;
                break;
            case 9:
                command = on ? SmartBTCommand.SLAVE_ENABLE_ALARM3 : SmartBTCommand.SLAVE_DISABLE_ALARM3;
                break;
            default:
                return;
        }
        // commandsendBytes gets only these two bytes, the command's high byte first and its low
        // byte second.
        app.commandsendBytes(new byte[]{(byte) SmartBTCommand.COMMAND_HI(command),
                (byte) SmartBTCommand.COMMAND_LO(command)});
    }
}
