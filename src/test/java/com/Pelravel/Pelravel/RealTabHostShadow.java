/*
 * Registers empty shadows for TabHost and its TabSpec, so the framework's own tab code fills the
 * TabWidget that tests click.
 */
package com.Pelravel.Pelravel;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep tabs in a list of their own and never fill
 * the TabWidget. These shadows, named in robolectric.properties, implement nothing, so the
 * framework's TabHost runs as it does on a phone.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
