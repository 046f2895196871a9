/*
 * Acts as the system for an app run inside Robolectric. mStack plays the task's back stack and
 * mResultTo remembers who waits for a result. start builds and focuses new screens, honouring
 * CLEAR_TASK, CLEAR_TOP and singleTask. settle runs after each command: it pumps the main looper,
 * turns every pending started intent into a start call and every finishing screen into a teardown
 * plus result delivery. windows finds the dialogs and popups above the top screen so find,
 * findByText, back and shot work on the topmost window first. Besides the listed commands, command
 * also takes location LAT LON, pref KEY BOOL, tap ID and drag ID DX DY.
 */
package com.melsatra.insta360evo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: starts the app the way a home screen would (the manifest's launcher activity),
 * then runs typed commands against the screen on top, one a line or separated by ';':
 * click ID [N] (the view, or its Nth child) | clicktext TEXT | longclick ID [N] (the view, or its Nth child) | scroll ID N (a list to item N) | type ID TEXT | back | shot [NAME] | tree | wait MS | plug | unplug |
 * wifi on|off | bt on|off | joinwifi SSID | start .ACTIVITY (as `am start` would) | quit. The phone starts with Wi-Fi, Bluetooth and
 * location on and the app's permissions granted.
 * Commands come from -Dapp.script=... (through surefire) or, run by main(), from stdin.
 * Screenshots go to target/screenshots; -Dapp.log=true prints the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /** The activity stack, bottom first. */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The screens started for a result: who started each and with which request code. */
    private final java.util.Map<ActivityController<? extends Activity>, Object[]> mResultTo = new java.util.HashMap<>();
    /**
     * Numbers the screenshots, so files sort in the order taken: the first is 01-launch.png.
     */
    private int mShots;

    public static void main(String[] args) {
        // a property, not a field: Robolectric loads the test class again in its sandbox
        System.setProperty("app.stdin", "true");
        // The exit code is 0 only when the run finished without a failed assertion or uncaught
        // exception.
        System.exit(new JUnitCore().run(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // With app.log set, Robolectric's log output goes to stdout alongside the command echo.
        if (Boolean.getBoolean("app.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Phone.setUp();
        if (System.getProperty("app.model") != null) {
            // the phone's model, e.g. one the glasses-free 3D table lists
            org.robolectric.shadows.ShadowBuild.setModel(System.getProperty("app.model"));
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launcher intent names its activity, so start builds it without resolving anything.
        start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        // settle(0) makes one pass, letting a screen started at once (such as from a splash)
        // appear before the first screenshot.
        settle(0);
        shot("launch");
        // Either source stops early at quit; otherwise reading goes on to the end of stdin or of
        // the script.
        if (Boolean.getBoolean("app.stdin")) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                if (!command(line.trim())) {
                    break;
                }
            }
        } else {
            // With no script the default "" gives one empty command, which command skips, so the
            // run ends after the launch screenshot.
            for (String cmd : System.getProperty("app.script", "").split(";")) {
                if (!command(cmd.trim())) {
                    break;
                }
            }
        }
    }

    /**
     * Runs one command and then settles; it returns false only for quit, so a failing or unknown
     * command still lets the session go on.
     */
    private boolean command(String line) throws Exception {
        if (line.isEmpty()) {
            return true;
        }
        System.out.println("> " + line);
        // Splits into at most three parts: name, first argument, and the rest, so "type search
        // hello world" gives parts[2] "hello world" and "drag handle 100 0" gives parts[2] "100
        // 0".
        String[] parts = line.split("\\s+", 3);
        try {
            switch (parts[0]) {
                case "quit":
                    return false;
                case "location": {
                    // the phone's GPS gets a fix there
                    android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                    // The latitude is parts[1] and the longitude parts[2], both parsed as doubles.
                    fix.setLatitude(Double.parseDouble(parts[1]));
                    fix.setLongitude(Double.parseDouble(parts[2]));
                    fix.setTime(System.currentTimeMillis());
                    shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                            .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
                    break;
                }
                case "pref":
                    // a setting the app keeps, as an earlier run of the app left it
                    com.melsatra.insta360.frameworks.util.SharedPreferenceUtils.setBoolean(parts[1], Boolean.parseBoolean(parts[2]));
                    break;
                case "tap":
                case "drag": {
                    View view = find(parts[1]);
                    // Without a delta the finger does not move, which makes a tap; "drag ID 100 0"
                    // moves it 100 pixels right.
                    String[] delta = parts.length > 2 ? parts[2].split("\\s+") : new String[]{"0", "0"};
                    if (view == null) {
                        System.out.println("no view " + parts[1]);
                    } else {
                        touch(view, Float.parseFloat(delta[0]), Float.parseFloat(delta[1]));
                    }
                    break;
                }
                case "click": {
                    View view = find(parts[1]);
                    // With N given, the Nth child is clicked; if the view is not a ViewGroup the
                    // cast throws and the catch below prints the failure.
                    if (view != null && parts.length > 2) {
                        view = ((ViewGroup) view).getChildAt(Integer.parseInt(parts[2]));
                    }
                    if (view == null) {
                        System.out.println("no view " + parts[1]);
                    } else {
                        view.performClick();
                    }
                    break;
                }
                case "clicktext": {
                    // The text is everything after the first space, so it may contain spaces.
                    View view = findByText(line.substring(line.indexOf(' ') + 1).trim());
                    if (view == null) {
                        System.out.println("no view with text " + line.substring(line.indexOf(' ') + 1));
                    } else if (view.getParent() instanceof android.widget.AdapterView) {
                        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performClick();
                    }
                    break;
                }
                case "scroll": {
                    View view = find(parts[1]);
                    if (view instanceof android.support.v7.widget.RecyclerView) {
                        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
                        // N is clamped to the last item: asking for 50 in a list of 10 scrolls to
                        // position 9.
                        list.scrollToPosition(Math.min(Integer.parseInt(parts[2]), list.getAdapter().getItemCount() - 1));
                    } else {
                        System.out.println("no list " + parts[1]);
                    }
                    break;
                }
                case "longclick": {
                    View view = find(parts[1]);
                    if (view != null && parts.length > 2) {
                        view = ((ViewGroup) view).getChildAt(Integer.parseInt(parts[2]));
                    }
                    if (view == null) {
                        System.out.println("no view " + line.substring(line.indexOf(' ') + 1));
                    } else {
                        view.performLongClick();
                    }
                    break;
                }
                case "start": {
                    // A name starting with '.' is taken as relative to the app's package, as am
                    // start allows; any other name is used as given.
                    String cls = parts[1].startsWith(".") ? RuntimeEnvironment.getApplication().getPackageName() + parts[1] : parts[1];
                    start(new Intent().setClassName(RuntimeEnvironment.getApplication(), cls));
                    break;
                }
                case "wifi":
                    // Anything other than "on" turns it off; the same holds for bt.
                    Phone.setWifiEnabled("on".equals(parts[1]));
                    break;
                case "bt":
                    Phone.setBluetoothEnabled("on".equals(parts[1]));
                    break;
                case "joinwifi":
                    // The SSID is everything after the first space, so names with spaces work.
                    Phone.joinWifi(line.substring(line.indexOf(' ') + 1).trim());
                    break;
                case "type": {
                    View view = find(parts[1]);
                    if (view instanceof EditText) {
                        ((EditText) view).setText(parts.length > 2 ? parts[2] : "");
                    } else {
                        System.out.println("no text field " + parts[1]);
                    }
                    break;
                }
                // The back key goes to whatever is on top: a showing dialog whose window is
                // topmost, else a focusable popup, else the top activity.
                case "back": {
                    Dialog dialog = showingDialog();
                    List<View> shown = windows();
                    // Only a window above the activity's own counts; with the activity alone on
                    // screen this is null.
                    View focused = shown.size() > 1 ? shown.get(shown.size() - 1) : null;
                    // The dialog gets the key only when its window is the topmost one, so a popup
                    // shown over a dialog takes it first.
                    if (dialog != null && dialog.getWindow().getDecorView() == focused) {
                        dialog.onBackPressed();
                    } else if (focused != null && (((android.view.WindowManager.LayoutParams) focused.getLayoutParams()).flags
                            & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                        // a focusable popup on top gets the key, as on a phone
                        focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                        focused.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                    } else if (top() != null) {
                        Activity activity = top().get();
                        boolean wasFinishing = activity.isFinishing();
                        activity.onBackPressed();
                        // Robolectric's Activity.onBackPressed finishes the screen without its own
                        // finish(); a phone goes through it
                        if (!wasFinishing && activity.isFinishing() && !appDeclares(activity, "onBackPressed")
                                && appDeclares(activity, "finish")) {
                            shadowOf(activity).resetIsFinishing();
                            activity.finish();
                        }
                    }
                    break;
                }
                case "shot":
                    shot(parts.length > 1 ? parts[1] : null);
                    break;
                case "tree":
                    if (top() != null) {
                        System.out.println("activity " + top().get().getClass().getName());
                    }
                    for (View window : windows()) {
                        System.out.println("window " + ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).getTitle());
                        tree(window, "");
                    }
                    break;
                case "wait":
                    // The argument is the clock time to run in milliseconds; see settle.
                    settle(Long.parseLong(parts[1]));
                    break;
                case "plug":
                    // this::start is passed so the attach intent is resolved and started like any
                    // other.
                    UsbCamera.plug(this::start);
                    break;
                case "unplug":
                    UsbCamera.unplug();
                    break;
                default:
                    System.out.println("unknown command " + parts[0]);
            }
        } catch (Exception | LinkageError e) {
            System.out.println("command failed: " + e);
            e.printStackTrace(System.out);
        }
        // Every command, even a failed one, is followed by one settle pass.
        settle(0);
        return true;
    }

    /** Whether the app's classes (not Android's) of the activity declare that method. */
    private static boolean appDeclares(Activity activity, String method) {
        for (Class<?> c = activity.getClass(); c.getName().startsWith("com.melsatra."); c = c.getSuperclass()) {
            try {
                // getDeclaredMethod with no parameter types finds only the method taking no
                // arguments.
                c.getDeclaredMethod(method);
                return true;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return false;
    }

    private ActivityController<? extends Activity> top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** Starts the activity that the intent names, as the system would. */
    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            // An intent without a component goes to the first matching activity; any further
            // matches are ignored.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("no activity for " + intent);
                return;
            }
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        String cls = intent.getComponent().getClassName();
        // The account chooser is not built as a screen; Phone.chooseAccount answers for it and the
        // top screen stays as it was.
        if (cls.equals("android.accounts.ChooseTypeAndAccountActivity")) {
            Phone.chooseAccount(top().get(), intent);
            System.out.println("picked " + Phone.GOOGLE_ACCOUNT.name + " in the account chooser");
            return;
        }
        // Both flags must be set; NEW_TASK alone keeps the stack.
        if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
            // the task is emptied: every screen of it ends, top first, before the new one starts
            while (!mStack.isEmpty()) {
                ActivityController<? extends Activity> ended = mStack.remove(mStack.size() - 1);
                // Screens ended this way are dropped from mResultTo, so settle delivers no result
                // for them.
                mResultTo.remove(ended);
                ended.pause().stop().destroy();
                System.out.println("finished " + ended.get().getClass().getSimpleName());
            }
        }
        // With CLEAR_TOP or a singleTask screen, an instance already in the stack is searched from
        // the top; if none is found, a new one is built as usual.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || isSingleTask(cls)) {
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).get().getClass().getName().equals(cls)) {
                    while (mStack.size() > i + 1) {
                        // Screens above the reused one are destroyed top first, and it gets the
                        // intent through onNewIntent before resuming.
                        mStack.remove(mStack.size() - 1).pause().stop().destroy();
                    }
                    mStack.get(i).newIntent(intent).resume();
                    return;
                }
            }
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(cls);
            // A finishing top screen is not paused here; settle tears it down instead.
            if (top() != null && !top().get().isFinishing()) {
                top().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(clazz, intent);
            mStack.add(controller);
            // As on a device, the new window gets the focus once it shows.
            controller.setup().windowFocusChanged(true);
            // Only the bottom screen of the launcher's stack is the root of the task.
            shadowOf(controller.get()).setIsTaskRoot(mStack.size() == 1);
            System.out.println("started " + clazz.getSimpleName());
        } catch (ClassNotFoundException e) {
            System.out.println("no class " + cls);
        }
    }

    /**
     * Reads the activity's launch mode from the manifest; a class the package manager does not
     * know counts as not singleTask.
     */
    private boolean isSingleTask(String cls) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                    new android.content.ComponentName(RuntimeEnvironment.getApplication(), cls), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper for ms of clock time, starting what was started, ending what finished. */
    private void settle(long ms) throws InterruptedException {
        long step = 50;
        long waited = 0;
        do {
            // idleFor advances Robolectric's clock, while the Thread.sleep below gives real
            // background threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(step, ms)));
            boolean changed = true;
            // Repeats until a round neither starts nor ends a screen, because starting one screen
            // can finish another and ending one can start the next.
            while (changed) {
                changed = false;
                Intent next;
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    // who asked for a result, and with which request code, gets it when the screen finishes
                    Activity caller = top() == null ? null : top().get();
                    // The caller's last startActivityForResult is read here, before start runs, so
                    // it is matched to the intent being started now.
                    org.robolectric.shadows.ShadowActivity.IntentForResult forResult = caller == null ? null
                            : shadowOf(caller).getNextStartedActivityForResult();
                    int size = mStack.size();
                    start(next);
                    // A request code below 0 wants no result. The size check skips cases where
                    // start added no new screen, such as a reused CLEAR_TOP screen.
                    if (forResult != null && forResult.requestCode >= 0 && mStack.size() > size) {
                        mResultTo.put(mStack.get(mStack.size() - 1), new Object[]{caller, forResult.requestCode});
                    }
                    changed = true;
                }
                // Iterates over a copy, because finished screens are removed from mStack inside
                // the loop.
                for (ActivityController<? extends Activity> c : mStack.toArray(new ActivityController[0])) {
                    if (c.get().isFinishing()) {
                        mStack.remove(c);
                        c.pause().stop().destroy();
                        System.out.println("finished " + c.get().getClass().getSimpleName());
                        Object[] resultTo = mResultTo.remove(c);
                        // The result reaches the caller only if it is still alive; its code and
                        // intent are the ones the finished screen set.
                        if (resultTo != null && !((Activity) resultTo[0]).isDestroyed()) {
                            shadowOf((Activity) resultTo[0]).callOnActivityResult((Integer) resultTo[1],
                                    shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                        }
                        if (top() != null) {
                            // The screen now on top is restarted, resumed and refocused, as when a
                            // phone returns to it.
                            top().restart().resume().windowFocusChanged(true);
                        }
                        changed = true;
                    }
                }
                // idle runs what the starts and ends posted before the next round checks again.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (ms > 0) {
                Thread.sleep(step);
            }
            waited += step;
        } while (waited < ms);
        // Background threads that post to the main looper get their turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the most recently created dialog is looked at, and only while it is showing.
     */
    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A finger down on the view's centre, moved by (dx, dy) pixels in ten steps, then lifted. */
    private void touch(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap sends no moves at all, only down and then up 50 ms later.
        int steps = dx == 0 && dy == 0 ? 0 : 10;
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * Looks the name up as an app id first, then as an Android id such as "content". Windows are
     * searched from the top, so a popup's view wins over one with the same id below it. Returns
     * null for an unknown name or one not on screen.
     */
    private View find(String name) {
        Activity activity = top() == null ? null : top().get();
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) {
            id = res.getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            return null;
        }
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).findViewById(id) != null) {
                return windows.get(i).findViewById(id);
            }
        }
        return null;
    }

    /** The top activity's window and the windows of that screen shown above it (dialogs, popups), bottom first. */
    private List<View> windows() {
        List<View> shown = new ArrayList<>();
        if (top() == null) {
            return shown;
        }
        // WindowManagerGlobal's mViews, read by reflection, holds the root view of every window
        // added.
        View decor = top().get().getWindow().getDecorView();
        List<View> roots = org.robolectric.util.ReflectionHelpers.getField(
                android.view.WindowManagerGlobal.getInstance(), "mViews");
        // If the screen's own window is not among them, only its decor is returned.
        if (!roots.contains(decor)) {
            shown.add(decor);
            return shown;
        }
        // as on a phone, a window sits above the screen it belongs to (its token is the screen's,
        // or that of one of its windows), whether it was added before the screen's own window or after
        java.util.Set<Object> tokens = new java.util.HashSet<>();
        // Both the decor's layout token and its window token are seeded, since a child window may
        // be attached with either.
        tokens.add(((android.view.WindowManager.LayoutParams) decor.getLayoutParams()).token);
        tokens.add(decor.getWindowToken());
        shown.add(decor);
        boolean added = true;
        // Passes repeat until nothing new is found, so a popup shown from a dialog is found once
        // the dialog's token has been added.
        while (added) {
            added = false;
            for (View root : roots) {
                // Only visible, laid-out windows that carry a token are taken.
                if (!shown.contains(root) && root.getVisibility() == View.VISIBLE && root.getWidth() > 0
                        && root.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                        && ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).token != null
                        && tokens.contains(((android.view.WindowManager.LayoutParams) root.getLayoutParams()).token)) {
                    shown.add(root);
                    tokens.add(root.getWindowToken());
                    added = true;
                }
            }
        }
        // the screen's windows in the order they were added, its own first
        shown.subList(1, shown.size()).sort(java.util.Comparator.comparingInt(roots::indexOf));
        return shown;
    }

    /** The clickable view showing text (or whose child shows it), in a dialog first. */
    private View findByText(String text) {
        List<View> windows = windows();
        View found = null;
        for (int i = windows.size() - 1; i >= 0 && found == null; i--) {
            found = findByText(windows.get(i), text);
        }
        while (found != null && !found.isClickable() && found.getParent() instanceof View
                && !(found.getParent() instanceof android.widget.AdapterView)) {
            found = (View) found.getParent();
        }
        return found;
    }

    /**
     * Depth first in child order, returning the first TextView whose whole text equals the given
     * text; invisible subtrees are skipped.
     */
    private View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints one line per view: class, #id, quoted text, any GONE, INVISIBLE, selected or disabled
     * state, and its size. Children of a hidden group are not printed.
     */
    private void tree(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry name is printed as its number.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String state = (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE")
                + (view.isSelected() ? " selected" : "") + (view.isEnabled() ? "" : " disabled");
        System.out.println(indent + view.getClass().getSimpleName() + id + text + state
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tree(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Draws the top screen's decor into a bitmap of its size, then each window above it in order,
     * and writes a PNG. Nothing is written when there is no screen or it is not laid out yet.
     */
    private void shot(String name) throws Exception {
        if (top() == null) {
            System.out.println("no activity on screen");
            return;
        }
        View decor = top().get().getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            System.out.println("nothing laid out");
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        List<View> windows = windows();
        for (View window : windows.subList(1, windows.size())) {
            android.view.WindowManager.LayoutParams params = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
            if ((params.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // A window that dims behind it darkens all drawn so far by its dimAmount: 0.6
                // gives alpha 153.
                canvas.drawColor(Color.argb((int) (255 * params.dimAmount), 0, 0, 0));
            }
            android.graphics.Rect frame = new android.graphics.Rect();
            // Gravity 0 counts as top-start; the window is placed within the decor's bounds and
            // moved by its x and y offsets.
            android.view.Gravity.apply(params.gravity == 0 ? android.view.Gravity.TOP | android.view.Gravity.START : params.gravity,
                    window.getWidth(), window.getHeight(), new android.graphics.Rect(0, 0, decor.getWidth(), decor.getHeight()),
                    params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++mShots, name == null ? "shot" : name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file.getPath() + " of " + top().get().getClass().getSimpleName()
                + (windows.size() > 1 ? " + " + (windows.size() - 1) + " window(s)" : ""));
    }

    /** The camera on the USB adapter, as the system shows it to the app. */
    static class UsbCamera {

        /**
         * The device between plug and unplug; null means none is plugged, and unplug then does
         * nothing.
         */
        private static android.hardware.usb.UsbDevice sDevice;

        interface Starter {
            void start(Intent intent);
        }

        /** The device appears in the USB manager, then the system sends the attach intent. */
        static void plug(Starter starter) {
            sDevice = Phone.plugCamera();
            Intent intent = new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
            // The package is set, and start resolves this intent by its action among the app's
            // activities.
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            intent.putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, sDevice);
            // Attaching goes through an activity start, while detaching below goes out as a
            // broadcast.
            starter.start(intent);
        }

        /** The device goes from the USB manager and the system sends the detach broadcast. */
        static void unplug() {
            if (sDevice == null) {
                return;
            }
            shadowOf(usbManager()).removeUsbDevice(sDevice);
            Intent intent = new Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED);
            intent.putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, sDevice);
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
            // Cleared so a second unplug does nothing.
            sDevice = null;
        }

        private static android.hardware.usb.UsbManager usbManager() {
            return (android.hardware.usb.UsbManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.USB_SERVICE);
        }
    }
}
