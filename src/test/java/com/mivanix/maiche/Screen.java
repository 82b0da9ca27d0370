package com.mivanix.maiche;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

/** What a screen shows a person: its visible text, and a PNG of its window. */
public final class Screen {
    private Screen() {
    }

    public static String visibleText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                sb.append(t.toString().trim()).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), sb);
            }
        }
    }

    /** Lays the window out at a phone's size and writes it to target/screenshots/NAME.png. */
    public static File png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** How long a test waits for what a screen is to show, in seconds: time enough for a loaded machine (-Dtest.wait=…). */
    public static final int LIMIT = Integer.getInteger("test.wait", 90);

    /** Idles the main looper (and lets background HTTP run) until the condition holds, at most LIMIT seconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, LIMIT);
    }

    /** Idles the main looper (and lets background HTTP run) until the condition holds or seconds pass. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** Touches the window (an activity's or a dialog's) at the middle of where the view is on screen, as a finger does: the touch goes to whatever lies there. */
    public static void tap(android.view.Window.Callback window, View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> true, 0);
    }

    /** The text of the latest toast (the app's PopupUtil toasts carry it in a custom view); null when none was shown. */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(com.mivanix.maiche.R.id.txt_msg);
        return tv != null ? tv.getText().toString() : org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Opens a maiche:// link as the system does (SchemeInterfaceActivity) and starts the screen it forwards to. */
    @SuppressWarnings("unchecked")
    public static Activity openUri(String uri) throws Exception {
        Activity entry = org.robolectric.Robolectric.buildActivity(com.mivanix.eputils.activity.SchemeInterfaceActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri))).setup().get();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(entry).getNextStartedActivity();
        return startNext(next);
    }

    /** Starts (create, start, resume, visible) the activity a started intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(android.content.Intent next) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        return org.robolectric.Robolectric.buildActivity(cls, next).setup().visible().get();
    }

    /** Shows a page fragment in a plain activity, for pages whose own host screen can't open here; returns that activity. */
    public static android.support.v4.app.FragmentActivity host(android.support.v4.app.Fragment page, android.os.Bundle args) {
        page.setArguments(args);
        android.support.v4.app.FragmentActivity a = org.robolectric.Robolectric.buildActivity(
                android.support.v4.app.FragmentActivity.class).setup().visible().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return a;
    }

    /** Draws one frame of the window at its own size (drawer/scroller animations advance only when drawn); with idling, lets them settle. */
    public static void frames(Activity a, int count) throws InterruptedException {
        View root = a.getWindow().getDecorView();
        for (int i = 0; i < count; i++) {
            waitFor(() -> true, 0);
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Opens the home (MainActivity, default tab) with a city already chosen, and lets its start-up loads answer. */
    public static com.mivanix.maiche.activity.MainActivity openHome(String cityId, String cityName) throws Exception {
        com.mivanix.eputils.PreferenceTool.put("CITY_ID", cityId);
        com.mivanix.eputils.PreferenceTool.put("CITY_NAME", cityName);
        com.mivanix.eputils.PreferenceTool.put("isChoseCity", true);
        com.mivanix.eputils.PreferenceTool.commit();
        com.mivanix.maiche.activity.MainActivity a = org.robolectric.Robolectric.buildActivity(
                com.mivanix.maiche.activity.MainActivity.class, new android.content.Intent()).setup().visible().get();
        waitFor(() -> false, 1);
        return a;
    }
}
