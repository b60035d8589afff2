/*
 * Drives the app from a script, playing the host's part: run loads the settings through Harness,
 * opens OriginActivity, then reads each script line and hands it to the command switch. After
 * every command it pumps the main looper and prints what the foreground screen shows. Pumping also
 * calls follow, which keeps the activities list in step with the app: it starts what the app
 * started, tears down what finished, and rebuilds everything after a process kill. The activities
 * list is kept in launch order, so its newest unfinished entry is the foreground. The requests and
 * requesters maps tie each activity opened for a result to the activity that asked, so the result
 * can be handed back.
 */
package com.ke51.displayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ke51.displayer.activity.OriginActivity;
import com.ke51.displayer.stubs.CashRegisterStub;
import com.ke51.displayer.stubs.ScaleStub;
import com.ke51.displayer.util.ShopInfoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: plays the host's part for the app as a device would, with the stand-ins, and
 * runs a script of what a person and the devices do (see README). Not part of the test run:
 * mvn test -Dtest=Launcher -Dscript=stubs/example.script
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class Launcher {

    /**
     * Controllers in launch order, so the foreground is found from the end; emptied on a process
     * restart and when the script ends.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Keyed by the started activity: the request its requester made, whose intent goes back with
     * the result.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new HashMap<>();
    /**
     * Keyed by the started activity: the activity that asked for its result; an entry is removed
     * once the result is delivered.
     */
    private final Map<Activity, Activity> requesters = new HashMap<>();
    private CashRegisterStub register;
    private ScaleStub scale;
    /**
     * How many scale messages print has already shown, so each print lists only the new ones.
     */
    private int scaleShown;
    /**
     * How many spoken texts print has already shown, counted the same way as scaleShown.
     */
    private int spokenShown;

    @Test
    public void run() throws Exception {
        // a display in use has the serial number its merchant registered with the back end
        ShadowSystemProperties.override("ro.serialno", "DISP-0001");
        // A null device code stores no "sn" setting.
        Harness.prepare(null);
        register = new CashRegisterStub("00:11:22:33:44:55", "收银机");
        scale = new ScaleStub("AA:BB:CC:DD:EE:01", "F1电子秤");
        // Nothing asked for this first screen, so it has no requester.
        launch(new Intent(App.getAppContext(), OriginActivity.class), null);
        // Gives OriginActivity's start-up time to run and lets follow open any screen it starts.
        pump(Duration.ofMillis(500));
        // The script path comes from the system property "script", falling back to the example;
        // the whole file is read at once as UTF-8.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "stubs/example.script")), StandardCharsets.UTF_8)) {
            // Only a "#" in the first column marks a comment; "  # x" is not skipped and fails as
            // the unknown command "".
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String command = line.split(" ", 2)[0];
            // The argument is everything after the first space, inner spaces kept: "tap 确定 按钮"
            // gives command "tap" and argument "确定 按钮".
            String argument = line.contains(" ") ? line.substring(command.length() + 1) : "";
            System.out.println("\n> " + line);
            run(command, argument);
            pump(Duration.ofMillis(500));
            // With no activity left, foreground would index past the empty list, so print cannot
            // run.
            if (activities.isEmpty()) {
                System.out.println("the app has no screen left; the rest of the script is skipped");
                break;
            }
            print();
        }
        // Closes the script's own screens before Harness.finish waits for the running tasks.
        for (ActivityController<?> controller : activities) controller.pause().stop().destroy();
        activities.clear();
        Harness.finish();
    }

    private void run(String command, String argument) throws Exception {
        switch (command) {
            case "register":
                register.send(argument);
                break;
            case "scale":
                // The reading gets a CRLF line end appended before it is sent.
                scale.notify(argument + "\r\n", 20);
                break;
            case "push":
                // The message is addressed by the merchant id that ShopInfoUtils holds at that
                // moment.
                Harness.server().push(ShopInfoUtils.get().getMerchantInfo().id, "push", argument);
                break;
            case "tap":
                tap(find(argument));
                break;
            case "longtap":
                // Unlike tap, a long tap does not look for an enclosing list row.
                find(argument).performLongClick();
                break;
            case "type":
                View field = null;
                // Only dialogs are searched, topmost first, and the first EditText found wins; if
                // no dialog holds one, field stays null and the next line throws.
                for (View dialog : dialogViews()) if (field == null) field = find(EditText.class, dialog);
                ((EditText) field).setText(argument);
                break;
            case "wait":
                // Seconds may be fractional: "1.5" becomes 1500 ms.
                pump(Duration.ofMillis((long) (Double.parseDouble(argument) * 1000)));
                break;
            case "png":
                // Draws the foreground window at its laid-out size; the native graphics mode
                // renders real pixels.
                View screen = foreground().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(argument)) {
                    // PNG is lossless, so the quality value of 100 has no effect on the pixels
                    // written.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                // A mistyped command stops the whole run.
                throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /**
     * Pumps the main looper in real time, starts each activity the app starts, and returns the
     * results of finished ones to the activity that asked.
     */
    private void pump(Duration duration) {
        // do-while runs at least one tick, so "wait 0" still lets follow act.
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            // Each tick moves looper time 10 ms, then sleeps 10 ms of real time so background
            // threads advance at about the same pace as the looper clock.
            Harness.idle(Duration.ofMillis(10));
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private void follow() {
        // Checked first, because after a kill every open controller belongs to the dead process.
        if (ShadowProcess.wasKilled(Process.myPid())) {
            // App.reStartApp: a new process starts at the activity it asked for
            Intent restart = shadowOf((App) App.getAppContext()).getNextStartedActivity();
            for (ActivityController<?> controller : activities) controller.pause().stop().destroy();
            activities.clear();
            Harness.restartApp();
            launch(restart, null);
            // Nothing else is followed in this tick; the next pump tick resumes normally.
            return;
        }
        // Iterates over a copy, since finished controllers are removed inside the loop.
        for (ActivityController<?> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (!activity.isFinishing()) continue;
            controller.pause().stop().destroy();
            activities.remove(controller);
            // Hands the finished activity's result code and data to its requester, with the intent
            // that requester originally sent.
            Activity requester = requesters.remove(activity);
            if (requester != null) {
                shadowOf(requester).receiveResult(requests.remove(activity).intent,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
        // Takes the foreground's pending for-result request; at most one is checked per tick.
        ShadowActivity.IntentForResult forResult = activities.isEmpty() ? null
                : shadowOf(foreground()).getNextStartedActivityForResult();
        Activity requester = forResult == null ? null : foreground();
        Intent next;
        while ((next = shadowOf((App) App.getAppContext()).getNextStartedActivity()) != null) {
            // An intent with no component, such as an implicit one, has no class to build, so it
            // is only reported.
            if (next.getComponent() == null) {
                System.out.println("(not an activity of the app: " + next + ")");
                continue;
            }
            // filterEquals compares action, data, type, component and categories but not extras,
            // so the matching launch is the one tied to the request.
            boolean asked = forResult != null && next.filterEquals(forResult.intent);
            Activity started = launch(next, asked ? requester : null);
            if (asked) requests.put(started, forResult);
        }
    }

    private Activity launch(Intent intent, Activity requester) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume until it is visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            if (requester != null) requesters.put(controller.get(), requester);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Newest activity that is not finishing; if all are finishing, the newest one. Throws on an
     * empty list.
     */
    private Activity foreground() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) return activities.get(i).get();
        }
        return activities.get(activities.size() - 1).get();
    }

    /**
     * The shown dialogs of the foreground activity, the last shown first. A destroyed activity's
     * dialogs are gone with its window, as on a device.
     */
    private List<View> dialogViews() {
        List<View> views = new ArrayList<>();
        // Robolectric keeps every dialog ever shown, so the isShowing test below drops dismissed
        // ones.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
            View view = dialogs.get(i).getWindow().getDecorView();
            // The contains test keeps a dialog shown twice from appearing twice.
            if (dialogs.get(i).isShowing() && context == foreground() && !views.contains(view)) views.add(view);
        }
        return views;
    }

    /**
     * A shown view of an open dialog, else of the foreground activity, by id name or shown text.
     */
    private View find(String target) {
        List<View> roots = dialogViews();
        roots.add(foreground().getWindow().getDecorView());
        for (View root : roots) {
            // getIdentifier returns 0 for a name that is no id, so only the text search is tried.
            int id = root.getResources().getIdentifier(target, "id", App.getAppContext().getPackageName());
            View byId = id == 0 ? null : root.findViewById(id);
            // An id match counts only while shown; otherwise the same root is searched by text
            // before the next root, so dialog text beats an activity id.
            if (byId != null && byId.isShown()) return byId;
            View byText = findText(root, target);
            if (byText != null) return byText;
        }
        throw new IllegalArgumentException("no view " + target + " on " + foreground().getClass().getSimpleName());
    }

    private static View findText(View view, String text) {
        // A hidden view cuts off its whole subtree; the first depth-first TextView containing the
        // text wins.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Unlike findText, this search ignores visibility.
     */
    private static View find(Class<?> type, View view) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A row of a list is tapped as an item of its list.
     */
    private static void tap(View view) {
        // Climbs until the parent is an AdapterView, so child is the row itself, the form
        // getPositionForView needs.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // A view outside any list gets a plain click.
        view.performClick();
    }

    private void print() {
        Activity activity = foreground();
        System.out.println("activity: " + activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        for (View dialog : dialogViews()) collectTexts(dialog, texts);
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("shows: " + texts);
        // The copy fixes one snapshot, so the stored count matches exactly what was printed.
        List<String> received = new ArrayList<>(scale.received);
        System.out.println("scale received: " + String.join("", received.subList(scaleShown, received.size())).replace("\r\n", "⏎"));
        scaleShown = received.size();
        List<String> spoken = Harness.spoken();
        System.out.println("spoken: " + spoken.subList(spokenShown, spoken.size()));
        spokenShown = spoken.size();
    }

    private static void collectTexts(View view, List<String> texts) {
        // getGlobalVisibleRect is false for a view off screen or hidden, and its subtree is
        // skipped.
        if (view == null || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace("\n", " "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
