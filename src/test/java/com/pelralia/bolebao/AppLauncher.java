package com.pelralia.bolebao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The start: runs the stand-in server in-process, then the app's launcher activity (or -Dactivity=CLASS) under
 * Robolectric as the host, prints the view tree (ids and texts), and with -Dscreenshot=FILE writes a PNG.
 * -Dsteps="type:ID=TEXT;type:ID=sms:PHONE;click:ID;swipe:PAGER_ID;back;launch;wait:SECONDS" plays a user's input
 * (launch: the user opens the app again) (ID: an id name, or the text of a clickable view, or else of a
 * label in a clickable view or a list's row, which the list then clicks; only shown views, in the current activity's
 * dialogs and popup windows and a service's alert dialog first); the phone speaks zh-CN; an activity that a step starts
 * becomes the current one (when it finishes, the one under it comes back with its result), and the tree is printed
 * after every step. Run it with README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS reaches the stand-in's https host
@Config(qualifiers = "zh-rCN")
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
    private ActivityController<? extends Activity> controller;
    /** The screens under the current one: {controller, the intent that started the one above}. */
    private final ArrayDeque<Object[]> below = new ArrayDeque<>();
    private android.widget.Toast lastToast;
    private final Map<String, Service> services = new HashMap<>();

    @Test
    public void launch() throws Exception {
        StandInServer.startOnce();
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                        RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        TestSupport.phoneState();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        String cls = System.getProperty("activity", "");
        if (cls.isEmpty()) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest of " + pkg);
            cls = found.get(0).activityInfo.name;
        }
        System.out.println("Starting " + cls);
        Class<? extends Activity> k = Class.forName(cls).asSubclass(Activity.class);
        // each version is its own app: the started one's push receiver alone gets the pushes
        TestSupport.withoutReceiver(cls.startsWith(pkg + ".act.") ? com.pelralia.bolebao.recevier.MyXGPushReceiver.class
                : com.pelralia.bolebao.receiver.MyXGPushReceiver.class);
        main.setClassName(pkg, cls);
        open(k, main);
        settle(1);
        show();
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("== " + step);
            if (step.startsWith("type:")) {
                String[] kv = step.substring(5).split("=", 2);
                // "sms:PHONE" types the last SMS code the stand-in sent to PHONE
                ((TextView) find(kv[0], false)).setText(kv[1].startsWith("sms:") ? TestSupport.smsCode(kv[1].substring(4)) : kv[1]);
            } else if (step.startsWith("click:")) {
                click(find(step.substring(6), true));
            } else if (step.startsWith("swipe:")) {
                // a finger dragged from right to left across the view
                View v = find(step.substring(6), false);
                long t = android.os.SystemClock.uptimeMillis();
                float y = v.getHeight() / 2f;
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() * 0.9f, y, 0));
                for (int i = 1; i <= 10; i++) {
                    v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, v.getWidth() * (0.9f - 0.08f * i), y, 0));
                }
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, v.getWidth() * 0.1f, y, 0));
            } else if (step.equals("back")) {
                // the back key as a phone sends it: a screen's onKeyDown sees it before onBackPressed
                current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                current.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            } else if (step.equals("launch")) {
                below.clear();
                open(k, main);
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

    /** A shown view by id name, or else by its text (of a clickable view, else of a label), the top window first. */
    private View find(String id, boolean label) {
        int res = current.getResources().getIdentifier(id, "id", current.getPackageName());
        for (View root : windows()) {
            View v = search(root, res, id, true);
            if (v == null && res == 0 && label) v = search(root, 0, id, false);
            if (v != null) return v;
        }
        throw new AssertionError("no view #" + id + " on " + current.getClass().getSimpleName());
    }

    /** Clicks the view, or the clickable view lying over a label or around it, or the row of a list around it (as an item click). */
    private static void click(View v) {
        View over = over(v);
        if (over != null) v = over;
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            if (!(v.getParent() instanceof View)) throw new AssertionError("nothing to click around " + v);
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int at = list.getPositionForView(v);
            list.performItemClick(v, at, list.getItemIdAtPosition(at));
        } else {
            v.performClick();
        }
    }

    /** A later shown, clickable sibling covering the label's middle: what a finger's tap on the label hits. */
    private static View over(View v) {
        if (v.isClickable() || !(v.getParent() instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v.getParent();
        int x = (v.getLeft() + v.getRight()) / 2, y = (v.getTop() + v.getBottom()) / 2;
        for (int i = g.indexOfChild(v) + 1; i < g.getChildCount(); i++) {
            View s = g.getChildAt(i);
            if (s.isShown() && s.isClickable() && x >= s.getLeft() && x < s.getRight() && y >= s.getTop() && y < s.getBottom()) return s;
        }
        return null;
    }

    /**
     * The windows shown now, top first: the current activity's dialogs and popup windows, and system windows (a
     * service's alert dialog), then the activity.
     */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        View own = current.getWindow().getDecorView();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View r = WindowManagerGlobal.getInstance().getRootView(name);
            Context c = r.getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            // a system window (a service's alert dialog) belongs to no activity and lies over the current one
            boolean system = ((WindowManager.LayoutParams) r.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
            if (r != own && (c == current || system) && r.isShown()) roots.add(0, r);
        }
        roots.add(own);
        return roots;
    }

    /** Runs the main looper for the given seconds (network answers arrive on it) and follows started activities. */
    private void settle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000), last = System.currentTimeMillis();
        do {
            // the app's clock runs with the real one, so its timers (countdowns, delays) fire
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            for (View root : windows()) slide(root);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> k = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                System.out.println("-> " + k.getName());
                below.push(new Object[]{controller, next});
                open(k, next);
            } else if (next != null) {
                System.out.println("-> intent " + next);
            } else if (current.isFinishing() && !below.isEmpty()) {
                back();
            }
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                startService(service);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void open(Class<? extends Activity> k, Intent intent) {
        controller = Robolectric.buildActivity(k, intent).setup();
        current = controller.get();
    }

    /** The current screen has finished: the one under it comes back, with the result when it asked for one. */
    @SuppressWarnings("unchecked")
    private void back() {
        Activity done = current;
        Object[] top = below.pop();
        controller = (ActivityController<? extends Activity>) top[0];
        current = controller.get();
        System.out.println("<- " + current.getClass().getName());
        controller.pause().stop().restart().start();
        try {
            shadowOf(current).receiveResult((Intent) top[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException e) {
            // it was not started for a result
        }
        controller.resume();
    }

    /** Does what the system does for a startService: creates the service once, then hands it each start. */
    private void startService(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        Service running = services.get(name);
        if (running == null) {
            running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            services.put(name, running);
        }
        System.out.println("-> service " + name);
        running.onStartCommand(intent, 0, services.size());
    }

    private void show() {
        System.out.println("Activity: " + current.getClass().getName() + (current.isFinishing() ? " (finishing)" : ""));
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) System.out.println(roots.get(i).getClass().getName().contains("Popup") ? "Popup:" : "Dialog:");
            dump(roots.get(i), i < roots.size() - 1 ? "  " : "");
        }
        if (ShadowToast.getLatestToast() != lastToast) System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = ShadowToast.getLatestToast();
    }

    /** What a drawn frame does for the views that slide (an opening drawer): each moves on by the app's clock. */
    private static void slide(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) slide(((ViewGroup) v).getChildAt(i));
        }
    }

    /** A shown view with the id (res), or else with the text (and clickable when asked). */
    private static View search(View v, int res, String text, boolean clickable) {
        if (!v.isShown()) return null;
        if (res != 0 ? v.getId() == res : (v.isClickable() || !clickable) && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = search(((ViewGroup) v).getChildAt(i), res, text, clickable);
                if (f != null) return f;
            }
        }
        return null;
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
