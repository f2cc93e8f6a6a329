/*
 * Holds an image that callers can turn briefly by calling senorAnimation after the view is
 * created.
 */
package com.Pelravel.Pelravel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class FragmentSenor extends Fragment{

    private ImageView senor;
    private SmartBT app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_senor, container, false);
        senor=(ImageView)v.findViewById(R.id.senor);

        return v;
    }

    public void senorAnimation(){
        senor.startAnimation(getRotateAnimation());
    }
    public Animation getRotateAnimation(){
        // Rotates 0 to -60 degrees about the image centre in 200 ms, slowing at the end. fillAfter
        // is not set, so the image snaps back when the animation ends.
        RotateAnimation animation=new RotateAnimation(0,-60,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        return animation;
    }
}
