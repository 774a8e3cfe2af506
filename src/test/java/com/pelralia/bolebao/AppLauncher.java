package com.pelralia.bolebao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

/**
 * The start: runs the stand-in server in-process, then the app's launcher activity (or -Dactivity=CLASS) under
 * Robolectric as the host, prints the view tree (ids and texts), and with -Dscreenshot=FILE writes a PNG.
 * -Dsteps="type:ID=TEXT;click:ID;back;wait:SECONDS" plays a user's input; an activity that a step starts
 * becomes the current one, and the tree is printed after every step. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon main thread running
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private Activity current;

    @Test
    public void launch() throws Exception {
        StandInServer.startOnce();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        String cls = System.getProperty("activity", "");
        if (cls.isEmpty()) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest of " + pkg);
            cls = found.get(0).activityInfo.name;
        }
        System.out.println("Starting " + cls);
        Class<? extends Activity> k;
        try {
            k = Class.forName(cls).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Cannot start " + cls + ": the class is not in the build yet (see README, left out)");
            return;
        }
        main.setClassName(pkg, cls);
        current = Robolectric.buildActivity(k, main).setup().get();
        settle(1);
        show();
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("== " + step);
            if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                ((TextView) find(kv[0])).setText(kv[1]);
            } else if (step.startsWith("click:")) {
                find(step.substring(6)).performClick();
            } else if (step.equals("back")) {
                current.onBackPressed();
            } else if (step.startsWith("wait:")) {
                settle(Double.parseDouble(step.substring(5)));
                continue;
            }
            settle(1);
            show();
        }
        String shot = System.getProperty("screenshot", "");
        if (!shot.isEmpty()) {
            View root = current.getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream(shot)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + " written to " + shot);
        }
    }

    private View find(String id) {
        int res = current.getResources().getIdentifier(id, "id", current.getPackageName());
        View v = current.getWindow().getDecorView().findViewById(res);
        if (v == null) throw new AssertionError("no view #" + id + " on " + current.getClass().getSimpleName());
        return v;
    }

    /** Runs the main looper for the given seconds (network answers arrive on it) and follows started activities. */
    private void settle(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> k = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("-> " + k.getName());
                    current = Robolectric.buildActivity(k, next).setup().get();
                } catch (ClassNotFoundException e) {
                    System.out.println("-> " + next.getComponent().getClassName() + " (not in the build)");
                }
            } else if (next != null) {
                System.out.println("-> intent " + next);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void show() {
        System.out.println("Activity: " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
        dump(current.getWindow().getDecorView(), "");
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                sb.append(" #").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
