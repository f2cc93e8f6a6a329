/*
 * Builds a bottom tab bar with three tabs (lamp, music and scene) inside a FragmentTabHost nested
 * in this fragment. Each tab has an indicator view made of its text and icon. The host activity
 * must implement OnTabClickListener: onAttach casts it, and each tab change passes the new tab
 * index to it. Tab indexes follow the order of the addTab calls: 0 lamp, 1 music, 2 scene.
 */
package com.Pelravel.Pelravel;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.prinobex.music.FragmentMusic;

public class FragmentHome extends Fragment {

    private FragmentTabHost mTabHost = null;
    private View indicator = null;
    private View parentView;

    OnTabClickListener mtListener;
    
    public interface OnTabClickListener{
    	public void OnTabClick ( int tabIndex );
    }

    @Override public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
    	parentView = inflater.inflate( R.layout.fragment_home, container, false);
        // The layout must use android.R.id.tabhost. The child fragment manager nests the tab
        // fragments inside this fragment, and their views go into R.id.realtabcontent.
        mTabHost = (FragmentTabHost) parentView.findViewById( android.R.id.tabhost);
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        Resources r = getResources();
        // Each tab's tag is its localized title string, so tab ids change with the device
        // language. The indicator field is reused for each tab in turn.
        indicator = getIndicatorView( r.getString (R.string.lamp),
                R.drawable.lamp_selector, R.layout.bottom_indicator );
        mTabHost.addTab(mTabHost.newTabSpec(r.getString(R.string.lamp))
                .setIndicator( indicator ), FragmentLamp.class, null );

        indicator = getIndicatorView( r.getString(R.string.music),
                R.drawable.music_selector, R.layout.bottom_indicator );
        mTabHost.addTab(mTabHost.newTabSpec(r.getString(R.string.music))
                .setIndicator( indicator ), FragmentMusic.class, null );

        indicator = getIndicatorView( r.getString(R.string.scene),
                R.drawable.scene_selector, R.layout.bottom_indicator );
        mTabHost.addTab( mTabHost.newTabSpec(r.getString(R.string.scene) )
                .setIndicator( indicator ), FragmentScene.class, null );
        
        // 监听TabHost的变化情况
        mTabHost.setOnTabChangedListener( new TabHost.OnTabChangeListener() {
            private SmartBT app;

			@Override
            public void onTabChanged( String tabId ) {
            	// The index depends on the addTab order above; reordering the tabs changes which
            	// branch runs.
            	int i = mTabHost.getCurrentTab();
           	
            	if ( i == 0 ) {
            		Log.i("SmartBT"," SLAVE_LED_STATUS000");
            		byte hi = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_GET_MULIT_LED_STATUS);
            		byte lo = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_GET_MULIT_LED_STATUS);
            		byte[] temp = new byte[] { hi, lo, 6 };
            	}else if ( i == 2 ) {            		
            		byte hi = (byte) SmartBTCommand.COMMAND_HI(SmartBTCommand.SLAVE_SELECT_MODE);
            		byte lo = (byte) SmartBTCommand.COMMAND_LO(SmartBTCommand.SLAVE_SELECT_MODE);
            		byte[] temp = new byte[] { hi, lo, 3 };
            	}
            	// mtListener is set in onAttach, so this runs only on an attached fragment and
            	// fires for every tab, including 1.
            	mtListener.OnTabClick(i);
            }
        });
        
        return parentView;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	mTabHost = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
        	// If the activity does not implement the interface, this rethrows ClassCastException
        	// with the activity's description.
        	mtListener = (OnTabClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement");
        }
    }
    
    /**
     * 通过 getIndicatorView 自定义 tabIndicator
     * @param name 标签名
     * @param resId 图片资源ID
     * @param layoutId xml布局文件ID
     * @return Tab标签视图
     */
    private View getIndicatorView(String name, int resId, int layoutId) {
        // The inflated layout must contain tabText and tabImage, or the next lines throw
        // NullPointerException. With a null parent, the root's layout_ attributes are ignored.
        View v = getActivity().getLayoutInflater().inflate ( layoutId, null );
        TextView tv = (TextView) v.findViewById( R.id.tabText );
        tv.setText( name );
        ImageView iv = (ImageView) v.findViewById( R.id.tabImage );
        iv.setImageResource( resId );
        return v;
    }
}
