// Stand-in for the device's screen capture, which Robolectric lacks: the system's answer to an
// app's MediaProjectionManager.createScreenCaptureIntent() request (the user allowing or refusing
// capture in the system's dialog).
package device;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public final class ScreenCapture {
    private static final String EXTRA_MEDIA_PROJECTION = "android.media.projection.extra.EXTRA_MEDIA_PROJECTION";
    private static final String PROJECTION_DESCRIPTOR = "android.media.projection.IMediaProjection";

    private ScreenCapture() {
    }

    /** The user allows capture: the activity's onActivityResult gets RESULT_OK and a projection token. */
    public static void grant(Activity activity) {
        Bundle extras = new Bundle();
        extras.putBinder(EXTRA_MEDIA_PROJECTION, newProjectionToken());
        Intent data = new Intent();
        data.putExtras(extras);
        answer(activity, Activity.RESULT_OK, data);
    }

    /** The user refuses capture: the activity's onActivityResult gets RESULT_CANCELED and no data. */
    public static void refuse(Activity activity) {
        answer(activity, Activity.RESULT_CANCELED, null);
    }

    private static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        Intent captureRequest = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        // The next recorded start-for-result request is taken and must match the capture request
        // by filterEquals, or nothing is answered. The result then goes straight to
        // onActivityResult, with no dialog shown.
        if (request == null || !captureRequest.filterEquals(request.intent)) {
            throw new IllegalStateException("no screen-capture request is pending from " + activity);
        }
        shadow.receiveResult(request.intent, resultCode, data);
    }

    /** The system's projection token: a local binder whose interface is a granted IMediaProjection. */
    private static Binder newProjectionToken() {
        final Binder token = new Binder();
        final List<IMediaProjectionCallback> callbacks = new ArrayList<IMediaProjectionCallback>();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        String name = method.getName();
                        if (name.equals("asBinder")) {
                            return token;
                        } else if (name.equals("start") || name.equals("registerCallback")) {
                            callbacks.add((IMediaProjectionCallback) args[0]);
                        } else if (name.equals("unregisterCallback")) {
                            callbacks.remove(args[0]);
                        } else if (name.equals("stop")) {
                            for (IMediaProjectionCallback callback : new ArrayList<IMediaProjectionCallback>(callbacks)) {
                                callback.onStop();
                            }
                            callbacks.clear();
                        } else if (name.equals("isValid") || name.equals("canProjectVideo")) {
                            return true;
                        } else if (name.equals("applyVirtualDisplayFlags")) {
                            return args[0];
                        } else if (name.equals("getTaskId")) {
                            return -1;
                        } else if (name.equals("equals")) {
                            return proxy == args[0];
                        } else if (name.equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        } else if (name.equals("toString")) {
                            return "granted screen-capture projection";
                        }
                        // Any other interface method does nothing here and returns false, 0 or
                        // null.
                        Class<?> type = method.getReturnType();
                        if (type == boolean.class) {
                            return false;
                        } else if (type == int.class) {
                            return 0;
                        }
                        return null;
                    }
                });
        token.attachInterface(projection, PROJECTION_DESCRIPTOR);
        return token;
    }
}
