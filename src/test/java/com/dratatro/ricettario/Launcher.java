package com.dratatro.ricettario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratatro.ricettario.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a device would and prints the screen it ends on. Not a test: run it with
 * mvn -q test -Dtest=Launcher -Dricettario.api=http://127.0.0.1:8080 -Dnorrovio.endpoint=http://127.0.0.1:8080
 * It does the host's part: builds each activity the app starts, runs each service it starts
 * (an IntentService handles its intent on its own worker thread), and idles the main looper
 * so that replies posted back from the workers reach the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    private final List<Service> services = new ArrayList<>();

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user grants what the app asks for.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);

        show(Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)));
        int quiet = 0;
        for (int round = 0; round < 100 && quiet < 10; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                busy = true;
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(cls, intent).create().startCommand(0, round + 1).get());
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                busy = true;
                if (intent.getComponent() == null) {
                    System.out.println("[host] external: " + intent.getAction() + " " + intent.getData());
                    continue;
                }
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                show(Robolectric.buildActivity(cls, intent));
            }
            // A finished screen goes, and the one underneath comes back to the front.
            ActivityController<? extends Activity> top = top();
            if (top != null && stopped.remove(top)) {
                busy = true;
                top.restart().resume();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(200);
        }
        shadowOf(Looper.getMainLooper()).idle();
        print();
    }

    /** The screen in front goes to the back, as on a device, and the new one is shown. */
    private void show(ActivityController<? extends Activity> next) {
        ActivityController<? extends Activity> top = top();
        if (top != null) {
            top.pause().stop();
            stopped.add(top);
        }
        activities.add(next.setup());
    }

    private ActivityController<? extends Activity> top() {
        ActivityController<? extends Activity> top = null;
        for (ActivityController<? extends Activity> activity : activities) {
            if (!activity.get().isFinishing()) top = activity;
        }
        return top;
    }

    private void print() {
        Activity top = top() == null ? null : top().get();
        if (top == null) {
            System.out.println("[screen] no activity is shown");
            return;
        }
        System.out.println("[screen] " + top.getClass().getName());
        printTexts(top.getWindow().getDecorView(), "  ");
        if (top instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) top).getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("[dialog] " + fragment.getClass().getName());
                    printTexts(dialog.getWindow().getDecorView(), "  ");
                }
            }
        }
    }

    /** Visible texts in tree order; a list's rows are indented under it. */
    private void printTexts(View view, String indent) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = group instanceof RecyclerView && ((RecyclerView) group).getAdapter() != null;
            if (list) System.out.println(indent + "[list of " + ((RecyclerView) group).getAdapter().getItemCount() + " rows]");
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), list ? indent + "  - " : indent);
            }
        }
    }
}
