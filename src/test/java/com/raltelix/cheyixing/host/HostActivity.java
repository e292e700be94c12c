package com.raltelix.cheyixing.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: Robolectric answers getParent() from its own field, which stays null for the
 * children a LocalActivityManager starts. This gives them their real parent, as a device does.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(realActivity, "mParent");
    }
}
