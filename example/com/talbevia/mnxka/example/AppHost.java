/*
 * Drives the app under Robolectric from a line-by-line script, acting as the device, the Unity
 * side and the user. run starts the StandInServer, registers an accelerometer and launches the
 * launcher activity; each script line then goes through perform, which calls step, settle and
 * report in that order. step either acts on the screen (keys, taps, typing, permission answers,
 * ball touches, sensor events, links, time) or, for any other verb, calls the game activity by
 * reflection. The activities list is the shared back stack: start and finishActivity keep it in
 * order, settle drives them, and topActivity, callUnity and answerPermission read it. report
 * prints only what arrived since the previous line, using three running counters.
 */
package com.talbevia.mnxka.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.cs.mellevia.MelleViaManager;
import com.cs.unitysdk.utility;
import com.mellevia.sdk.moduel.floatview.FloatView;
import com.mellevia.standin.StandInServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The example host: it plays the parts of the device, Unity and the person at the screen, and
 * nothing else. It starts the stand-in server, launches the app from its launcher the way a
 * device does (under Robolectric), then follows a script, one line at a time:
 * <pre>
 *   Login | Initialize | SwitchAccount | ExitGame | CloseDialog | IsXiaoLuInstalled | IsDisplayCutout
 *   StartPay {json} | UpdateLevel {json} | Share {json} | RequestPermission {json} | IsGrant permission
 *   back                       the back key
 *   click id_name [n]          a tap on the n-th (from 0) view with that id on the screen on top
 *                              (or with that text, for views built without an id)
 *   type id_name text          text typed into that field
 *   allow | deny               the answer to the system's permission prompt
 *   ball                       a tap on the float ball
 *   drag x y                   the float ball held, moved to that screen point and released
 *   shake                      the device shaken
 *   link url                   the web page on top follows a link (a relative one from the page's URL)
 *   wait ms                    time passing on the device
 *   # ...                      a comment
 * </pre>
 * After each line it prints what Unity received, the game's log lines, the toasts and the screen
 * on top. Run it with the script file as its argument, or feed the lines on standard input (see
 * README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * The back stack in start order, with the last entry on top; settle removes an entry once its
     * activity is finishing.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * unitySeen, toastSeen and logSeen count the Unity messages, toasts and log lines already
     * printed, so each report shows only what is new.
     */
    private int unitySeen;
    private int toastSeen;
    private int logSeen;
    /**
     * The last permission request already answered; Robolectric keeps returning the latest
     * request, so this keeps one prompt from being answered twice.
     */
    private Object answered;
    /** What the last Unity call returned (null for a void one). */
    public Object returned;

    /**
     * Entry point outside a test runner: the optional first argument becomes the example.script
     * property that run reads, JUnit runs the class so RobolectricTestRunner sets up Android, each
     * failure's trace is printed, and the exit status is 0 only when every test passed.
     */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("example.script", args[0]);
        }
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Started before the launch and stopped in the finally block, so it is up for every step
        // and goes down even when run throws.
        StandInServer server = StandInServer.start(0);
        server.setUrlProperties();
        try {
            // An unset or empty property means the script comes from standard input; otherwise it
            // is read from the named file.
            String script = System.getProperty("example.script", "");
            BufferedReader in = new BufferedReader(script.isEmpty()
                    ? new InputStreamReader(System.in, "UTF-8") : new FileReader(script));
            SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
            // Registered before launch so the sensor exists from the first activity on; shake
            // finds it again through getDefaultSensor.
            Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
            launch();
            String line;
            // Reading stops at end of input or as soon as the app has killed its own process;
            // lines blank after trimming or starting with # are skipped.
            while (!ended() && (line = in.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    perform(line);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** One line of a script: it is done, the device settles, and what happened is printed. */
    public void perform(String line) {
        System.out.println("> " + line);
        try {
            step(line);
        } catch (Exception e) {
            // A failed step is printed and the script goes on; for a reflective call the cause is
            // the exception the app itself threw, which Method.invoke wraps.
            System.out.println("  (" + (e.getCause() != null ? e.getCause() : e) + ")");
        }
        // Settling and reporting also follow a failed step, since it may have changed things
        // before failing.
        settle();
        report();
    }

    /** Whether the app's process has ended (killed by the app itself). */
    public boolean ended() {
        // Robolectric records a kill of the current pid; run and report both stop on it.
        return ShadowProcess.wasKilled(android.os.Process.myPid());
    }

    /** Taps the launcher icon: the application is already created, its launcher activity opens. */
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent a launcher uses, naming the activity with the main launcher filter.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("> launch " + intent.getComponent().getClassName());
        start(intent);
        settle();
        report();
    }

    private void step(String line) throws Exception {
        // At most three words: the verb, a first argument, and the remainder with its inner spaces
        // kept, so type field hello world sets the text to hello world. rest is everything after
        // the verb, used by link, wait and the Unity calls.
        String[] words = line.split("\\s+", 3);
        String verb = words[0];
        String rest = line.substring(verb.length()).trim();
        switch (verb) {
            case "back":
                // Windows flagged not focusable are skipped, so the key goes to the newest window
                // that can take focus; down then up, as a real key press.
                View root = topWindow(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return;
            case "click":
                // The optional third word picks the n-th match in tree order, counting from 0;
                // find throws when there are fewer.
                tap(find(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0));
                return;
            case "type":
                ((TextView) find(words[1], 0)).setText(words.length > 2 ? words[2] : "");
                return;
            case "allow":
            case "deny":
                answerPermission("allow".equals(verb));
                return;
            case "ball":
                touchBall();
                return;
            case "drag":
                // Both coordinates are screen points; touch turns them into the ball window's own.
                touchBall(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                return;
            case "shake":
                SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
                Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accelerometer == null) {
                    throw new IllegalStateException("the device has no accelerometer");
                }
                // One reading with fixed values is delivered, once, to every listener registered
                // for the sensor.
                Shadows.shadowOf(sensors).sendSensorEventToListeners(
                        SensorEventBuilder.newBuilder(accelerometer, new float[]{25, 12, 9.8f}).build());
                return;
            case "link":
                WebView web = page(topWindow());
                if (web == null) {
                    throw new IllegalStateException("no web page on the screen");
                }
                // A rest containing a colon is taken as a full URL; otherwise it replaces the last
                // path segment of the page's URL, so for a page at x/y/pay.html, link done.html
                // gives x/y/done.html.
                String url = rest.contains(":") ? rest : web.getUrl().substring(0, web.getUrl().lastIndexOf('/') + 1) + rest;
                // The app's WebViewClient gets the first say, as with a tapped link; the page
                // loads the URL itself only when the client does not take it over.
                if (!Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
                    web.loadUrl(url);
                }
                return;
            case "wait":
                // Moves the main looper's clock forward that many milliseconds, running whatever
                // falls due.
                ShadowLooper.idleMainLooper(Long.parseLong(rest), TimeUnit.MILLISECONDS);
                return;
            default:
                // Any other verb is a call into the game, with rest as its string argument, or
                // none when rest is empty.
                callUnity(verb, rest);
        }
    }

    /**
     * Unity calls the game activity's public methods (and utility's) by name, with a string when
     * they take one.
     */
    private void callUnity(String name, String arg) throws Exception {
        // The loop goes on after a match, so the newest MelleViaManager on the stack is the one
        // called.
        Activity game = null;
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() instanceof MelleViaManager) {
                game = c.get();
            }
        }
        if (game == null) {
            throw new IllegalStateException("the game activity is not open");
        }
        // The game's public methods, inherited ones included, come before utility's, so the game's
        // method wins when both share a name.
        List<Method> methods = new ArrayList<>(Arrays.asList(game.getClass().getMethods()));
        methods.addAll(Arrays.asList(utility.class.getMethods()));
        for (Method m : methods) {
            // A method matches by name and by taking no parameter when no argument was given, or
            // exactly one otherwise; the first match is called, and for a static method the
            // receiver passed is ignored.
            if (m.getName().equals(name) && m.getParameterCount() == (arg.isEmpty() ? 0 : 1)) {
                // Public so a caller driving perform can read the result afterwards; it stays null
                // for void methods.
                Object result = returned = arg.isEmpty() ? m.invoke(game) : m.invoke(game, arg);
                if (m.getReturnType() != void.class) {
                    System.out.println("  returns " + result);
                }
                return;
            }
        }
        // Also thrown when the name exists only with another parameter count.
        throw new NoSuchMethodException(name);
    }

    private void answerPermission(boolean allow) {
        // Searched from the bottom of the stack; the first activity with an unanswered request
        // receives the answer.
        for (ActivityController<? extends Activity> c : activities) {
            Activity a = c.get();
            org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                    Shadows.shadowOf(a).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // results runs parallel to requestedPermissions, and every permission of the
                // request gets the same answer.
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    if (allow) {
                        // Granting on the application shadow makes later permission checks see the
                        // permission as held, as a real grant would.
                        Shadows.shadowOf(RuntimeEnvironment.getApplication())
                                .grantPermissions(request.requestedPermissions[i]);
                    }
                    results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                // The answer comes back the way the system's prompt returns it, which also ends the
                // activity's pending request.
                Intent answer = new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                // receiveResult pairs the answer with the intent the activity sent, so that intent
                // is rebuilt from the same permission names.
                Shadows.shadowOf(a).receiveResult(a.getPackageManager()
                        .buildRequestPermissionsIntent(request.requestedPermissions), Activity.RESULT_OK, answer);
                return;
            }
        }
        // Reached when no activity has a request, or only ones already answered.
        throw new IllegalStateException("no permission prompt");
    }

    /** The float ball (a window of its own), or null when it is not on the screen. */
    public FloatView ball() {
        // Every root view added through the window manager is listed; the first attached FloatView
        // is returned.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root instanceof FloatView && root.isAttachedToWindow()) {
                return (FloatView) root;
            }
        }
        return null;
    }

    /** A finger put on the ball, moved through the screen points (x, y, ...) given, then lifted. */
    private void touchBall(float... points) {
        if (ball() == null) {
            throw new IllegalStateException("no float ball on the screen");
        }
        int[] at = new int[2];
        ball().getLocationOnScreen(at);
        // The finger lands five pixels in from the ball's top-left corner. With no points it lifts
        // where it landed, a plain tap; otherwise it lifts at the last point. Example: a ball at
        // (100, 200) and drag 300 400 give down at (105, 205), then move and up at (300, 400).
        float x = at[0] + 5;
        float y = at[1] + 5;
        touch(MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < points.length; i += 2) {
            x = points[i];
            y = points[i + 1];
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** The ball gets the event in its window's coordinates, as the device delivers it. */
    private void touch(int action, float x, float y) {
        int[] at = new int[2];
        // Read again for every event because a drag may already have moved the ball's window; a
        // screen point (300, 400) over a ball at (100, 200) arrives as (200, 200).
        ball().getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.offsetLocation(-at[0], -at[1]);
        ball().dispatchTouchEvent(event);
        event.recycle();
        // Whatever the ball posted for this event runs before the next event is sent.
        ShadowLooper.idleMainLooper();
    }

    /** A tap goes to the view, or to the nearest one around it that takes taps. */
    private void tap(View view) {
        if (!view.isEnabled()) {
            System.out.println("  (not enabled)");
            return;
        }
        // Walks from the view up through its parents until one takes the tap; when none does, the
        // tap has no effect.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // The list check comes first at each level: a row is tapped as a list item, and the
            // row's own click listener, if any, takes priority over the list's item click.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                if (v.hasOnClickListeners()) {
                    v.performClick();
                } else {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            // A view takes taps if it is clickable or has a click listener set.
            if (v.hasOnClickListeners() || v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    public View find(String idName, int index) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 when the app has no id of that name; collect then matches
        // TextViews whose text equals the word exactly.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> found = new ArrayList<>();
        // Only the window on top is searched, and matches are numbered depth-first, parents before
        // children.
        collect(topWindow(), id, idName, found);
        if (index >= found.size()) {
            throw new IllegalArgumentException("no view " + idName + (index > 0 ? " #" + index : "") + " on the screen");
        }
        return found.get(index);
    }

    private static void collect(View view, int id, String text, List<View> found) {
        // A view that is not visible hides its whole subtree from the search.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, text, found);
            }
        }
    }

    /** The web page among the view and its children, or null. */
    private static WebView page(View view) {
        // The first WebView found depth-first; visibility is not checked here.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView web = page(group.getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }

    /** The window on top: the last one added that is still shown. */
    public View topWindow() {
        // Flags 0 exclude no window.
        return topWindow(0);
    }

    /** The window on top of those without any of these flags (keys go to one that takes focus). */
    private View topWindow(int notFlags) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Walked from the last root added, so the newest window that is visible, attached and has
        // none of notFlags wins.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = windows.getRootView(names[i]);
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()
                    && (((WindowManager.LayoutParams) root.getLayoutParams()).flags & notFlags) == 0) {
                return root;
            }
        }
        // Thrown when no window qualifies; report turns it into screen: nothing.
        throw new IllegalStateException("nothing on the screen");
    }

    public Activity topActivity() {
        // Null once every activity has left the stack.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /**
     * Lets the device run until it is quiet: the main thread's queue, the SDK's background work and
     * the replies of the stand-in server, and the activities that were started or finished.
     */
    private void settle() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        int quiet = 0;
        // Each round moves the main clock 50 ms, opens and closes activities, then checks for
        // quiet; it ends after 12 quiet rounds in a row, at least 600 ms of device time, or after
        // 400 rounds, at most 20 s.
        for (int round = 0; round < 400 && quiet < 12; round++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            boolean changed = false;
            Intent next;
            // Every intent the app started since the last round opens as a new activity on the
            // stack.
            while ((next = shadowApp.getNextStartedActivity()) != null) {
                changed = true;
                start(next);
            }
            // Walked from the top down so a removal does not shift entries still to be checked.
            for (int i = activities.size() - 1; i >= 0; i--) {
                if (activities.get(i).get().isFinishing()) {
                    // Arguments are evaluated left to right, so the size is read after the
                    // removal: i equals the new size only when the removed activity was on top,
                    // e.g. index 2 of three.
                    finishActivity(activities.remove(i), i == activities.size());
                    changed = true;
                }
            }
            // Quiet means the main looper has nothing due and no other thread is running SDK code;
            // any change or activity resets the count to 0.
            boolean idle = Shadows.shadowOf(Looper.getMainLooper()).isIdle() && !backgroundBusy();
            quiet = changed || !idle ? 0 : quiet + 1;
            try {
                // Real time passes too, so background threads and the server's replies can
                // progress between rounds.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The app's background work: a thread that is running the SDK's or its libraries' code. */
    private static boolean backgroundBusy() {
        // A thread is busy when any frame anywhere on its stack belongs to one of these package
        // prefixes; the settling thread itself is skipped.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                String c = frame.getClassName();
                if (c.startsWith("com.mellevia.sdk.") || c.startsWith("com.lidroid.") || c.startsWith("com.taptap.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A started activity opens over the one on top, which pauses and stops. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        // An intent with no explicit component is only printed; nothing opens.
        if (intent.getComponent() == null) {
            System.out.println("  (the system would open " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> below = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            // Pause before the new activity is set up and stop after it, as Android does when one
            // activity opens over another; a finishing activity below is left for settle.
            if (below != null && !below.get().isFinishing()) {
                below.pause();
            }
            // setup takes the new activity through create, start, resume and visible.
            activities.add(Robolectric.buildActivity(type, intent).setup());
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            // The component names a class this process cannot load; the step goes on.
            System.out.println("  (no activity " + intent.getComponent() + ")");
        }
    }

    /** A finished activity goes away; the one below it, if it was on top, comes back. */
    private void finishActivity(ActivityController<? extends Activity> finished, boolean wasTop) {
        try {
            // Lifecycle errors are printed rather than thrown, so settle keeps going.
            finished.pause().stop().destroy();
        } catch (Exception e) {
            System.out.println("  (" + e + ")");
        }
        if (wasTop && !activities.isEmpty()) {
            // Only when the top one left does the new top come back, through restart, start and
            // resume.
            activities.get(activities.size() - 1).restart().start().resume();
        }
    }

    /**
     * Prints what Unity received, the game activity's log lines (tag mellevia_Test) and the toasts
     * since the last line, then the screen on top.
     */
    private void report() {
        synchronized (UnityPlayer.messages) {
            // Each counter indexes the first item not yet printed and advances as items are
            // printed.
            for (; unitySeen < UnityPlayer.messages.size(); unitySeen++) {
                System.out.println("  unity: " + UnityPlayer.messages.get(unitySeen));
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("mellevia_Test");
        for (; logSeen < logs.size(); logSeen++) {
            ShadowLog.LogItem item = logs.get(logSeen);
            // The level becomes one letter by its distance from Log.VERBOSE: Log.WARN (5) minus
            // Log.VERBOSE (2) gives index 3, W.
            System.out.println("  log: " + "VDIWEA".charAt(item.type - Log.VERBOSE) + "/" + item.tag + ": " + item.msg);
        }
        // Only the latest toast is printed, even if several appeared since the last report; the
        // counter jumps to the total.
        if (ShadowToast.shownToastCount() > toastSeen) {
            toastSeen = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            // A toast with a custom view prints the texts of all its TextViews run together.
            System.out.println("  toast: " + (toast.getView() != null ? texts(toast.getView()) : ShadowToast.getTextOfLatestToast()));
        }
        // After the process has ended nothing is printed about activities or windows.
        if (ended()) {
            System.out.println("  (the process has ended)");
            return;
        }
        Activity top = topActivity();
        System.out.println("  activity: " + (top == null ? "none" : top.getClass().getSimpleName()));
        try {
            View root = topWindow();
            // Activity and dialog windows have a DecorView root and print no name; other roots,
            // such as the float ball, print their class.
            System.out.println("  screen: " + (root.getClass().getSimpleName().equals("DecorView") ? "" : root.getClass().getSimpleName()));
            print(root, "    ");
        } catch (IllegalStateException e) {
            System.out.println("  screen: nothing");
        }
    }

    /**
     * Depth-first concatenation with no separator; hidden views are included.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(texts(group.getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = null;
        // Only ids in the app's own package are named; framework ids and lookup errors leave the
        // name null.
        if (view.getId() != View.NO_ID) {
            try {
                String full = view.getResources().getResourceName(view.getId());
                if (full.startsWith(view.getContext().getPackageName() + ":")) {
                    // A resource name has the form package:type/entry, so pkg:id/ok yields ok.
                    name = full.substring(full.indexOf('/') + 1);
                }
            } catch (Exception ignored) {
            }
        }
        // A WebView shows its current URL as its text.
        String text = view instanceof TextView ? ((TextView) view).getText().toString()
                : view instanceof WebView ? ((WebView) view).getUrl() : null;
        if (view instanceof android.widget.CompoundButton) {
            text = (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text;
        }
        // Views with neither an app id nor text are not printed, but their children still are;
        // every line has the same indent, so the output is a flat list in tree order.
        if (name != null || (text != null && !text.isEmpty())) {
            System.out.println(indent + view.getClass().getSimpleName()
                    + (name != null ? " " + name : "")
                    + (text != null ? " \"" + text.replace("\n", "\\n") + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
