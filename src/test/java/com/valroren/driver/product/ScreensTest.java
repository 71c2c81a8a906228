/*
 * Robolectric tests that read the manifest through the package manager and open activities with
 * Robolectric's setup, which creates, starts, resumes and shows them. One test derives a layout
 * tag from each screen's class name and compares it with the tag of the root view. The other opens
 * one screen and prints its view tree to standard output. open, content and print are the shared
 * helpers.
 */
package com.valroren.driver.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.bailongma.global.AMapAppGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's screens as the manifest declares them. launcherOpens is also the README's start
 * command: with -Dactivity=CLASS it opens that screen instead, and it prints what is on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensShowingItsOwnLayout() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo("com.valroren.driver.product",
                PackageManager.GET_ACTIVITIES).activities;
        int screens = 0;
        for (ActivityInfo info : activities) {
            // Example: com.valroren.driver.product.trip.TripListActivity gives the parts [trip,
            // TripListActivity] and the layout
            // blm_com_valroren_driver_product_trip_activity_triplist.
            String[] parts = info.name.replace("com.valroren.driver.product.", "").split("\\.");
            // Screens outside the package, such as NewMapActivity, and the WeChat entry screens
            // under wxapi are neither checked nor counted.
            if (!info.name.startsWith("com.valroren.driver.product.") || parts[0].equals("wxapi")) {
                continue;
            }
            String layout = "blm_com_valroren_driver_product_" + parts[0] + "_activity_"
                    + parts[1].replace("Activity", "").toLowerCase();
            Activity activity = open(info.name);
            // The layout root must carry its own layout name as its tag; info.name serves as the
            // failure message.
            assertEquals(info.name, layout, content(activity).getChildAt(0).getTag());
            screens++;
        }
        // Only checked screens are counted, so adding or removing one in the manifest means
        // changing this total.
        assertEquals(30, screens);
    }

    @Test
    public void launcherOpens() throws Exception {
        String name = System.getProperty("activity");
        // Without -Dactivity the manifest must name exactly one launcher screen, and that screen
        // must be NewMapActivity.
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("com.valroren.driver.product");
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            assertEquals(1, found.size());
            name = found.get(0).activityInfo.name;
            assertEquals("com.bailongma.activity.NewMapActivity", name);
        }
        Activity activity = open(name);
        assertFalse(activity.isFinishing());
        if (name.equals("com.bailongma.activity.NewMapActivity")) {
            // NewMapActivity.onCreate publishes itself in AMapAppGlobal, so after setup the global
            // must be this very instance.
            assertSame(activity, AMapAppGlobal.getNewMapActivity());
        }
        StringBuilder screen = new StringBuilder("Screen " + name + ", title \"" + activity.getTitle() + "\"\n");
        // Printing starts at the decor view, so the window decoration around the content frame is
        // printed too.
        print(activity.getWindow().getDecorView(), "  ", screen);
        System.out.print(screen);
    }

    private static Activity open(String name) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type).setup().get();
    }

    private static ViewGroup content(Activity activity) {
        // The content frame holds whatever setContentView set, so its first child is the layout
        // root.
        return activity.findViewById(android.R.id.content);
    }

    private static void print(View view, String indent, StringBuilder out) {
        // Views that are INVISIBLE or GONE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getTag() != null) {
            out.append(" tag=").append(view.getTag());
        }
        if (view instanceof TextView) {
            out.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level is indented two spaces deeper, giving lines such as "    TextView
                // tag=x text="Hi"".
                print(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
