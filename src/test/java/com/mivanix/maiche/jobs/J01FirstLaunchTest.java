package com.mivanix.maiche.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.mivanix.maiche.R;
import com.mivanix.maiche.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** J01 and the program's start: the launcher from the manifest, with the app's Application. */
@RunWith(RobolectricTestRunner.class)
public class J01FirstLaunchTest {

    @Test
    public void launcherShowsGuideWithDots() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity lead = Robolectric.buildActivity(cls, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        System.out.println("=== " + cls.getSimpleName() + " ===\n" + Screen.visibleText(lead));
        System.out.println("screenshot: " + Screen.png(lead, "start-" + cls.getSimpleName()));
        LinearLayout dots = lead.findViewById(R.id.layout_lead_indicator);
        assertEquals(4, dots.getChildCount());
    }
}
