/*
 * Resolves the launcher activity for this app's own package from the manifest, builds that exact
 * class by reflection and drives it to the visible state, then prints its class name and the URL
 * its web view last loaded.
 */
package com.brirovio.brotv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: resolves the manifest's launcher activity, starts it as Android does and
 * prints what it shows. Run with: mvn -B -q test -Dtest=StartApp -Dmaven.test.redirectTestOutputToFile=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match. If the manifest declares no launcher activity the list is empty
        // and get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // asSubclass throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // Passing launch gives the activity the same intent a home screen would send. setup() runs
        // create, start, post-create, resume and visible, so the first page load has already been
        // asked for when the view is read.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        WebView webView = activity.findViewById(R.id.activity_main_webview);
        System.out.println("Running: " + activity.getClass().getSimpleName());
        // The shadow records the last URL given to the web view, so this prints null if nothing
        // was loaded.
        System.out.println("Shows: " + shadowOf(webView).getLastLoadedUrl());
    }
}
