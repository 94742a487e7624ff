/*
 * Collects Robolectric shadows that swap the default ActivityGroup, TabActivity, TabHost and
 * TabSpec shadows for empty ones, so the framework's own code for those methods runs. A further
 * shadow answers the SDK sandbox check so that launching an activity needs no system context.
 */
package com.lorretix.organization;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 4.18.1 ships ShadowTabActivity (getTabHost() returns a new, detached TabHost),
 * ShadowTabHost (addTab() only records the spec) and ShadowTabSpec (setContent(Intent) only records it),
 * so a TabActivity never starts its tab activities. These empty shadows replace them, so the real
 * framework code runs (TabHost -> LocalActivityManager -> ActivityThread.startActivityNow).
 * Use with @Config(shadows = {RealTabShadows.Group.class, RealTabShadows.Activity.class,
 *     RealTabShadows.Host.class, RealTabShadows.Spec.class, RealTabShadows.NoSdkSandbox.class}).
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows {
    /**
     * Never instantiated; only the nested classes are used.
     */
    private RealTabShadows() {}

    /** Real ActivityGroup.getCurrentActivity() (ShadowActivityGroup keeps its own field instead). */
    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {}

    /** Real TabActivity.getTabHost(): the layout's @android:id/tabhost. Must extend the ActivityGroup shadow. */
    @Implements(TabActivity.class)
    public static class Activity extends Group {}

    /**
     * Extending ShadowViewGroup keeps the usual view shadowing for TabHost while none of TabHost's
     * own methods are replaced.
     */
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {}

    /**
     * No superclass and no methods, so every TabSpec method runs its real code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {}

    /**
     * ActivityThread.performLaunchActivity (SDK 35) calls
     * SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext, intent), and Robolectric's
     * ActivityThread has no system context: NullPointerException "context is null".
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
            isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * The real method is static, so this one must be static too for Robolectric to match it.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so every launch takes the normal activity path.
            return false;
        }
    }
}
