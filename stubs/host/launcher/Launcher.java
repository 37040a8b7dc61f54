/*
 * The start. It plays the client app's part and no more, under Robolectric as the Android host:
 * it starts the backend stand-in at mrdc.ic.basepath, registers the camera stand-in as the device's
 * camera, launches MainActivity with the extras ambiente and isHttps (system properties
 * mrdc.ambiente and mrdc.isHttps) on a device whose user is yet to be asked for the permissions,
 * and keeps the main looper running until it is stopped. As the device would, it names Android in
 * the HTTP user agent, brings up the activities the app starts (pausing the one below, creating
 * their camera surfaces) and the services it starts, plays the permission dialog as a user who
 * allows, takes finished activities away, hands a finished activity's result to the one that
 * asked for it and resumes the one below when nothing was started over it.
 *
 * Start: mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false   (see README.md)
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import camerastub.CameraStandIn;

import icstub.IcBackend;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarimex.mrdcserver.BuildConfig;
import net.drarimex.mrdcserver.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final List<ActivityController<?>> stack = new ArrayList<>();
    /** The activity that asked for a result, with its request code, by the activity started for it. */
    private static final Map<ActivityController<?>, Object[]> requests = new HashMap<>();

    @Test
    public void serve() throws Exception {
        new IcBackend(URI.create(System.getProperty("mrdc.ic.basepath")).getPort(), BuildConfig.VERSION_NAME);
        launch(System.getProperty("mrdc.ambiente", "atos"), System.getProperty("mrdc.isHttps", "false"));
        System.out.println("Serving on localhost:9060; stop with Ctrl-C");
        while (true) {
            pump();
            Thread.sleep(20);
        }
    }

    /**
     * Runs the main looper once and, as a device does, brings up the activities started, then takes
     * the finished ones away, resuming the one below only when nothing was started over it.
     */
    public static void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(component(service, Service.class), service).create().startCommand(0, 1);
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // every start is also queued with its request code, -1 for a plain start
            ShadowActivity.IntentForResult forResult = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
            boolean asked = forResult != null && forResult.requestCode >= 0;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                allow(started);
            } else if (started.getComponent() == null) {
                System.out.println("No screen here for " + started + "; left unanswered");
            } else {
                bringUp(started, asked ? stack.get(stack.size() - 1) : null, asked ? forResult.requestCode : -1);
            }
        }
        for (ActivityController<?> controller : new ArrayList<>(stack)) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                boolean onTop = activity == top();
                stack.remove(controller);
                Object[] request = requests.remove(controller);
                if (request != null) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(((ActivityController<?>) request[0]).get()).callOnActivityResult((Integer) request[1], shadow.getResultCode(), shadow.getResultIntent());
                }
                // one below the top was already paused when the next one came up
                (onTop ? controller.pause() : controller).stop().destroy();
                if (onTop && !stack.isEmpty() && !top().isFinishing()) {
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog, answered by a user who allows: grants what is asked and hands the result to the asking activity. */
    private static void allow(Intent request) {
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]); // each PERMISSION_GRANTED, 0
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    private static void bringUp(Intent intent, ActivityController<?> parent, int requestCode) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(component(intent, Activity.class), intent);
        stack.add(controller);
        if (parent != null) {
            requests.put(controller, new Object[] {parent, requestCode});
        }
        controller.create().start().postCreate(null).resume().visible();
        for (SurfaceView view : surfaces(controller.get().getWindow().getDecorView())) {
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(view.getHolder());
            }
        }
    }

    private static <T> Class<? extends T> component(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<SurfaceView> surfaces(View view) {
        List<SurfaceView> found = new ArrayList<>();
        if (view instanceof SurfaceView) {
            found.add((SurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(surfaces(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /** The activity on top, or null. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Launches MainActivity as a client app does. */
    public static void launch(String ambiente, String isHttps) {
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ambiente", ambiente).putExtra("isHttps", isHttps));
    }

    /** Launches an activity on a device with the camera stand-in and Android's HTTP user agent. */
    public static void launch(Intent intent) {
        CameraStandIn.install();
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")");
        bringUp(intent, null, -1);
    }
}
