package com.raltelix.cheyixing.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part: Robolectric's own TabHost shadow only records tabs, so no tab activity would
 * start. This shadow replaces it with nothing, so the real TabHost runs.
 */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
