package com.raltelix.cheyixing.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** The host's part, with HostTabHost: the real TabSpec runs instead of Robolectric's recording one. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
