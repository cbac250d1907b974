/*
 * Runs the app inside Robolectric the way a launcher and a user would, printing each screen's text
 * rather than asserting anything. start reads its settings from system properties, can bring up
 * the TV classes with Wi-Fi reported as connected, and binds the app's services through
 * registerServices. It then follows each launcher activity's chain: each started activity is built
 * and set up, its text and any new dialog are printed, and nextStarted picks the following one.
 * While nothing new has started, taps are spent one by one on the top dialog or screen, and a
 * screen that finishes hands control back to the one under it on the below stack. The other tests'
 * setUp also calls registerServices.
 */
package com.xiaomi.mitv.phone.remotecontroller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.IConsumerIrService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

import com.evlerio.tv.TvAppStandIn;
import com.evlerio.tv.TvMediaStandIn;
import com.evlerio.tv.TvStandIn;
import com.xiaomi.mitv.ir.IrBlaster;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the program as its host would (the README's start command): the application, each
 * declared service's binder for bindService, then each launcher activity (or only the one whose
 * name ends with -Dstart.activity) and every activity it starts in turn. Prints the text that
 * each screen shows; -Dstart.png=FILE saves the last screen. -Dstart.tv=NAME puts a TV of that
 * name on the network (the TV stand-in, with the phone on Wi-Fi); -Dstart.taps="A,B" taps, as a
 * user does, the view that shows the text A, then B, on the screen or dialog showing ("id/NAME" taps
 * a key that shows no word by its view id). A screen that closes gives the one below it back, with
 * the result it was waiting for.
 * Not a test of its own: surefire runs it only when named with -Dtest=ProgramStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    /**
     * A further package name under which every declared service action is registered for
     * bindService.
     */
    static final String TV_LINK_PACKAGE = "com.evlerio.phone.remotecontroller";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String tvName = System.getProperty("start.tv");
        if (tvName != null) {
            TvStandIn tv = new TvStandIn(tvName, "aa:bb:cc:dd:ee:01").start(app);
            new TvAppStandIn().start(tv);
            new TvMediaStandIn().start(tv, app);
            // The connectivity shadow reports an active, connected Wi-Fi network, so the app sees
            // the phone on Wi-Fi while the TV classes run.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
        }
        registerServices(app);
        List<String> taps = new ArrayList<>();
        // Blank items are dropped, so "A, ,B" gives the taps A and B, and an unset property gives
        // none.
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (!tap.trim().isEmpty()) {
                taps.add(tap.trim());
            }
        }
        List<Intent> launchers = launcherIntents(app);
        if (launchers.isEmpty()) {
            System.out.println("no launcher activity declared");
            return;
        }
        String only = System.getProperty("start.activity");
        // last, shown and below live across all launchers. The last screen of one chain sits under
        // the first screen of the next unless it finished, and a dialog printed once is not
        // printed again.
        Activity last = null;
        Set<Dialog> shown = new HashSet<>();
        Deque<Activity> below = new ArrayDeque<>();
        for (Intent launcher : launchers) {
            if (only != null && !launcher.getComponent().getClassName().endsWith(only)) {
                continue;
            }
            Intent intent = launcher;
            // At most 20 screens per launcher, so two activities that keep starting each other
            // still end the chain; it also ends once nothing further is started.
            for (int i = 0; i < 20 && intent != null; i++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // Only a screen still open goes onto the stack, so one that finished during setup,
                // such as a forwarding launcher, is never returned to.
                if (last != null && !last.isFinishing()) {
                    below.push(last);
                }
                last = Robolectric.buildActivity(cls, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== screen: " + cls.getName() + (last.isFinishing() ? " (finished)" : ""));
                printText(last.getWindow().getDecorView(), "  ");
                Dialog dialog = ShadowDialog.getLatestDialog();
                // shown.add is false for a dialog already printed, so a dialog that stays the
                // latest across screens is printed only once.
                if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
                    System.out.println("== dialog");
                    printText(dialog.getWindow().getDecorView(), "  ");
                }
                intent = nextStarted(app);
                // Taps are spent only while nothing new has started; an activity started by a tap
                // ends this loop, and the outer one builds it next.
                while (intent == null && !taps.isEmpty()) {
                    settle();
                    dialog = ShadowDialog.getLatestDialog();
                    View window = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                            : last.getWindow().getDecorView();
                    String text = taps.remove(0);
                    ShadowActivity.PermissionsRequest asked = shadowOf(last).getLastRequestedPermission();
                    View tapped = find(window, text);
                    // "Allow" is taken as the system's permission dialog only when the screen has
                    // a request pending; otherwise it is looked up like any other text.
                    if (text.equals("Allow") && asked != null) {
                        // The system's permission dialog: the user allows what the screen asked for.
                        shadowOf(app).grantPermissions(asked.requestedPermissions);
                        // A new int array is all zeros, which equals
                        // PackageManager.PERMISSION_GRANTED, so every requested permission is
                        // reported granted.
                        int[] granted = new int[asked.requestedPermissions.length];
                        last.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                    } else if (tapped == null) {
                        System.out.println("== nothing to tap shows that text");
                        // An unmatched tap ends tapping on this screen. intent is still null, so
                        // the chain stops, and the remaining taps are left for the next launcher,
                        // if any.
                        break;
                    } else {
                        // The matched view is often a label inside a clickable row or button, so
                        // the walk climbs to the first clickable ancestor. It stops below an
                        // AdapterView, whose rows take item clicks, and at the root.
                        while (!tapped.isClickable() && !(tapped.getParent() instanceof AdapterView)
                                && tapped.getParent() instanceof View) {
                            tapped = (View) tapped.getParent();
                        }
                        // A view that is neither clickable nor a list row gets no event at all,
                        // but the tap is still spent.
                        if (tapped.isClickable()) {
                            // A finger's touch, down and up on the view's middle.
                            long now = SystemClock.uptimeMillis();
                            // Both events share one down time, and their coordinates are local to
                            // the view, so a 200×80 view is touched at 100,40.
                            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                                tapped.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                                        tapped.getWidth() / 2f, tapped.getHeight() / 2f, 0));
                            }
                        } else if (tapped.getParent() instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) tapped.getParent();
                            int position = list.getPositionForView(tapped);
                            // performItemClick is what the list does for a tap on a row; the
                            // position and id come from the adapter for the view found.
                            list.performItemClick(tapped, position, list.getItemIdAtPosition(position));
                        }
                    }
                    settle();
                    intent = nextStarted(app);
                    // A screen that closed without starting another gives way to the one below,
                    // which receives its result as onActivityResult would. This repeats while each
                    // uncovered screen has also finished.
                    while (intent == null && last.isFinishing() && !below.isEmpty()) {
                        Activity closed = last;
                        last = below.pop();
                        try {
                            shadowOf(last).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                                    shadowOf(closed).getResultIntent());
                        } catch (RuntimeException notForResult) {
                            // started without asking for a result
                        }
                        settle();
                        intent = nextStarted(app);
                        System.out.println("== back to: " + last.getClass().getName());
                    }
                    dialog = ShadowDialog.getLatestDialog();
                    // With nothing new started, the text after the tap is printed from the showing
                    // dialog, else from the screen; a started activity is printed by the outer
                    // loop instead.
                    if (intent == null) {
                        System.out.println("== screen: " + last.getClass().getName() + " after a tap");
                        printText(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                                : last.getWindow().getDecorView(), "  ");
                    }
                }
            }
        }
        String png = System.getProperty("start.png");
        if (png != null && last != null) {
            View root = last.getWindow().getDecorView();
            // createBitmap rejects a zero width or height, so a window that was never laid out
            // still gives a 1×1 image; NATIVE graphics mode makes draw really render.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("saved " + png);
        }
    }

    /**
     * Robolectric creates no service on bindService: the host's part is to hand each binder over, for
     * the service's component and for each action its intent filters declare. The phone's IR blaster
     * (a device) is the stand-in that records what it sends.
     */
    public static void registerServices(Application app) throws Exception {
        // getSystemService(CONSUMER_IR_SERVICE) is answered by this IrBlaster binder.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IrBlaster());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo s : info.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            // setupService creates the service and runs onCreate. onBind runs once, and the same
            // binder goes to every matching bind, so all binds of a service share one instance.
            Service service = Robolectric.setupService(cls);
            ComponentName name = new ComponentName(app, cls);
            IBinder binder = service.onBind(new Intent(app, cls));
            // A bind finds a binder only when its intent matches one registered here. So the
            // explicit component is listed, and each action with no package, with this package and
            // with TV_LINK_PACKAGE; two actions give 1 + 2 × 3 = 7 intents.
            List<Intent> intents = new ArrayList<>();
            intents.add(new Intent().setComponent(name));
            for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                for (int i = 0; i < filter.countActions(); i++) {
                    intents.add(new Intent(filter.getAction(i)));
                    intents.add(new Intent(filter.getAction(i)).setPackage(app.getPackageName()));
                    // The TV-link code binds its services under their own package name; here they are in this APK.
                    intents.add(new Intent(filter.getAction(i)).setPackage(TV_LINK_PACKAGE));
                }
            }
            for (Intent intent : intents) {
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
            }
        }
    }

    static List<Intent> launcherIntents(Application app) {
        // The package is set so only this app's launcher activities are found; each becomes an
        // explicit MAIN/LAUNCHER intent, in the package manager's order.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo found : app.getPackageManager().queryIntentActivities(main, 0)) {
            intents.add(new Intent(main).setComponent(new ComponentName(app, found.activityInfo.name)));
        }
        return intents;
    }

    /** The next activity the app started, its own or one it names by action; others are only printed. */
    static Intent nextStarted(Application app) {
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null;
                intent = shadowOf(app).getNextStartedActivity()) {
            ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
            // An explicit intent is returned as it is. An implicit one that resolves gets the
            // resolved class set on it so the caller can load it by name. The queue is drained
            // until one of these turns up.
            if (intent.getComponent() != null || found != null) {
                return intent.getComponent() != null ? intent : intent.setClassName(app, found.activityInfo.name);
            }
            System.out.println("== outside the app: " + intent);
        }
        return null;
    }

    /** A few seconds for the work of the screen, on the network too, to show, as a user waits. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // 20 rounds of 200 ms move the main looper clock on by 4 s, and the 50 ms sleeps give
            // background threads about 1 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    /** The visible view that shows the text (or has it as its description). */
    static View find(View view, String text) {
        // A hidden view and everything under it are skipped, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The search is depth-first with each parent checked before its children, so the first
        // match in layout order wins. Only ids above 0xFFFFFF are looked up by entry name:
        // View.NO_ID (-1) and ids from View.generateViewId are at or below it, and
        // getResourceEntryName would throw for them.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                || text.equals(String.valueOf(view.getContentDescription()))
                || view.getId() > 0xFFFFFF && text.equals("id/" + view.getResources().getResourceEntryName(view.getId()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void printText(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text prints nothing, and every line gets the same indent, so the output is flat
        // rather than nested.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i), indent);
            }
        }
    }
}
