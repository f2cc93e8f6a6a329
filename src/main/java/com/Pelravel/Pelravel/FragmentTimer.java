/*
 * Builds a ten-row timer list in three sections (light, music, alarm), each a title row followed
 * by time rows, filled from the app's alarmOn and alarmTimeStr lists, which are indexed by row
 * position. Tapping a row that shows a time opens a 12-hour picker and remembers the row in item.
 * When a time is chosen, otsl uses that row to pick a device command, sends it through
 * app.commandsendBytes, and writes the new time back to the row and to alarmTimeStr. TimeSet
 * applies a time to a row the same way but sends nothing.
 */
package com.Pelravel.Pelravel;

import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

public class FragmentTimer extends Fragment {
    private SmartBT app;
    ListView lv;
    AdapterListItemAlarm alsi;
    ArrayList<ListItemAlarm> al_lis;

    int mHour;
    int mMinute;
    int mSec;
    /**
     * Row of the most recent tap, read later by otsl after the dialog closes; the default 0 is a
     * title row, so a time set before any tap sends nothing.
     */
    int item = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_timer, container, false);
        app = (SmartBT) getActivity().getApplicationContext();
        // The list is rebuilt each time the view is created, so rows show whatever the app holds
        // at that moment. Each row's index equals its position in this list, and otsl and TimeSet
        // rely on that to use one number for al_lis and alarmTimeStr.
        al_lis = new ArrayList<>();

        Resources r = getResources();

        ListItemAlarm lis;

        lis = new ListItemAlarm();
        lis.index = 0;
        lis.isTitle = true;
        lis.icon = R.drawable.timing_ic_lamp;
        lis.text1 = r.getString(R.string.auto_light);
        // An empty second text marks a row as not tappable in the click listener below.
        lis.text2 = "";
        lis.switchShow = true;
        // alarmOn and alarmTimeStr are read by row index up to 9, so both lists need entries at
        // least that far or get throws.
        lis.switchOn = app.alarmOn.get(lis.index);
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 1;
        lis.text1 = r.getString(R.string.open_time);
        lis.text2 = app.alarmTimeStr.get(lis.index);
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 2;
        lis.text1 = r.getString(R.string.close_time);
        lis.text2 = app.alarmTimeStr.get(lis.index);
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 3;
        lis.isTitle = true;
        lis.switchShow = true;
        lis.switchOn = app.alarmOn.get(lis.index);
        lis.icon = R.drawable.timing_ic_music;
        lis.text1 = r.getString(R.string.auto_music);
        lis.text2 = "";
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 4;
        lis.text1 = r.getString(R.string.open_time);
        lis.text2 = app.alarmTimeStr.get(lis.index);
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 5;
        lis.text1 = r.getString(R.string.close_time);
        lis.text2 = app.alarmTimeStr.get(lis.index);
        al_lis.add(lis);

        // The alarm title row has no switch; each of the three alarm rows below has its own.
        lis = new ListItemAlarm();
        lis.index = 6;
        lis.isTitle = true;
        lis.icon = R.drawable.timing_ic_clock;
        lis.text1 = r.getString(R.string.alarm);
        lis.text2 = "";
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 7;
        lis.text1 = r.getString(R.string.alarm1);
        lis.text2 = app.alarmTimeStr.get(lis.index);
        lis.switchShow = true;
        lis.switchOn = app.alarmOn.get(lis.index);
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 8;
        lis.text1 = r.getString(R.string.alarm2);
        lis.text2 = app.alarmTimeStr.get(lis.index);
        lis.switchShow = true;
        lis.switchOn = app.alarmOn.get(lis.index);
        al_lis.add(lis);

        lis = new ListItemAlarm();
        lis.index = 9;
        lis.text1 = r.getString(R.string.alarm3);
        lis.text2 = app.alarmTimeStr.get(lis.index);
        lis.switchShow = true;
        lis.switchOn = app.alarmOn.get(lis.index);
        al_lis.add(lis);

        //为ListView提供Adapter
        lv = (ListView) v.findViewById(R.id.lv_list);
        alsi = new AdapterListItemAlarm(getActivity(), al_lis);
        lv.setAdapter(alsi);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Calendar calendar = Calendar.getInstance();
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
                mSec = calendar.get(Calendar.SECOND);

                item = position;
                // Title rows have an empty text2, so tapping them does nothing; the same holds for
                // a time row whose stored string is empty.
                if (al_lis.get(position).text2.length() > 0){
                    // The picker starts at the current clock time, not at the time already stored
                    // for the row.
                    new TimePickerDialog(
                            getActivity(),                       //1.上下文
                            otsl,                       //2.监听器
                            mHour,                      //3.初始小时
                            mMinute,        //4.初始分钟数
                            false).show();                      //5.是否为24小时制
                }
            }
        });

        return v;
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
    }

    /**
     * Rows 0, 3 and 6 are titles and fall to default, so go stays false and no frame is sent.
     */
    TimePickerDialog.OnTimeSetListener otsl =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,
                                  int minute) {
                int command = 0;
                boolean go = false;
                mHour = hourOfDay;
                mMinute = minute;
                switch(item){
                    case 1:
                        go = true;
                        command = SmartBTCommand.SLAVE_SET_LED_ON_TIME;
                        break;
                    case 2:
                        go = true;
                        command = SmartBTCommand.SLAVE_SET_LED_OFF_TIME;
                        break;
                    case 4:
                        go = true;
                        command = SmartBTCommand.SLAVE_SET_MUISIC_ON_TIME;
                        break;
                    case 5:
                        go = true;
                        command = SmartBTCommand.SLAVE_SET_MUISIC_OFF_TIME;
                        break;
                    case 7:
                        go = true;
                        command = SmartBTCommand.SLAVE_SET_ALARM1_TIME;
                        break;
                    case 8:
                        go = true;
                        command = SmartBTCommand.SLAVE_SET_ALARM2_TIME;
                        break;
                    case 9:
                        go = true;
                        command = SmartBTCommand.SLAVE_SET_ALARM3_TIME;
                        break;
                    default:
                        break;
                }
                if (go) {
                    // The frame is four bytes: command high byte, command low byte, hour (0-23)
                    // and minute (0-59). For example, 13:05 on row 1 sends the two bytes of
                    // SLAVE_SET_LED_ON_TIME, then 13, then 5.
                    byte hi = (byte)SmartBTCommand.COMMAND_HI(command);
                    byte lo = (byte)SmartBTCommand.COMMAND_LO(command);
                    byte[] b = {hi, lo, (byte)mHour, (byte)mMinute};
                    app.commandsendBytes(b);
                    // Zero-padded, so 7:05 becomes "07:05"; the string is never empty, so the row
                    // stays tappable.
                    al_lis.get(item).text2 = String.format("%02d:%02d", mHour, mMinute);
                    // Keeping the app's copy in step means the time survives when the view is
                    // rebuilt from alarmTimeStr.
                    app.alarmTimeStr.set(item, al_lis.get(item).text2);
                    alsi.notifyDataSetChanged();
                }
            }
        };

    /**
     * Must be called after onCreateView, since al_lis and alsi are set there; pos is a row from 0
     * to 9. It also overwrites mHour and mMinute.
     */
    public void TimeSet(int pos, int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        al_lis.get(pos).text2 = String.format("%02d:%02d", mHour, mMinute);
        app.alarmTimeStr.set(pos, al_lis.get(pos).text2);
        alsi.notifyDataSetChanged();
    }
}
