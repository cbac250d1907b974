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
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import com.xiaomi.mitv.ir.IrBlaster;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the program as its host would (the README's start command): the application, each
 * declared service's binder for bindService, then each launcher activity (or only the one whose
 * name ends with -Dstart.activity) and every activity it starts in turn. Prints the text that
 * each screen shows; -Dstart.png=FILE saves the last screen.
 * Not a test of its own: surefire runs it only when named with -Dtest=ProgramStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {
    static final String TV_LINK_PACKAGE = "com.evlerio.phone.remotecontroller";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        registerServices(app);
        List<Intent> launchers = launcherIntents(app);
        if (launchers.isEmpty()) {
            System.out.println("no launcher activity declared");
            return;
        }
        String only = System.getProperty("start.activity");
        Activity last = null;
        Set<Dialog> shown = new HashSet<>();
        for (Intent launcher : launchers) {
            if (only != null && !launcher.getComponent().getClassName().endsWith(only)) {
                continue;
            }
            Intent intent = launcher;
            for (int i = 0; i < 5 && intent != null; i++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                last = Robolectric.buildActivity(cls, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("== screen: " + cls.getName() + (last.isFinishing() ? " (finished)" : ""));
                printText(last.getWindow().getDecorView(), "  ");
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing() && shown.add(dialog)) {
                    System.out.println("== dialog");
                    printText(dialog.getWindow().getDecorView(), "  ");
                }
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        String png = System.getProperty("start.png");
        if (png != null && last != null) {
            View root = last.getWindow().getDecorView();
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
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, new IrBlaster());
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        if (info.services == null) {
            return;
        }
        for (ServiceInfo s : info.services) {
            Class<? extends Service> cls = Class.forName(s.name).asSubclass(Service.class);
            Service service = Robolectric.setupService(cls);
            ComponentName name = new ComponentName(app, cls);
            IBinder binder = service.onBind(new Intent(app, cls));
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
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<Intent> intents = new ArrayList<>();
        for (ResolveInfo found : app.getPackageManager().queryIntentActivities(main, 0)) {
            intents.add(new Intent(main).setComponent(new ComponentName(app, found.activityInfo.name)));
        }
        return intents;
    }

    static void printText(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
