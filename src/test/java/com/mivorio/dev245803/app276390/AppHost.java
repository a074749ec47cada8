package com.mivorio.dev245803.app276390;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The part of the Android host that Robolectric leaves out: it creates the app's long-lived
 * services once and hands their real binders to bindService, delivers every intent the app
 * starts a service with to that service (IntentServices each get a fresh instance, as on a
 * device), and gives MediaPlayer a media-info provider. Binding goes through {@link BindShadow}
 * (robolectric.properties), as on a device: it creates the service when needed, connects the
 * binder of that service, and starts no command. Shared by the tests and the start command.
 */
public final class AppHost {

    private static final int MEDIA_DURATION_MS = 10000;
    private static final int MEDIA_PREPARE_MS = 10;

    private final Application app;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Class<?>, IBinder> binders = new HashMap<>();
    private int startId;
    private static AppHost current;

    public AppHost() {
        app = RuntimeEnvironment.getApplication();
        current = this;
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, MEDIA_PREPARE_MS));
    }

    /** Creates the service once and registers its binder for bindService. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type, controller);
            binders.put(type, controller.get().onBind(new Intent(app, type)));
        }
        return (T) controller.get();
    }

    /** Creates every long-lived service of the manifest, as binding with BIND_AUTO_CREATE would. */
    public void startAll() throws Exception {
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services) {
            Class<?> type = Class.forName(serviceInfo.name);
            if (!IntentService.class.isAssignableFrom(type)) {
                service(type.asSubclass(Service.class));
            }
        }
    }

    /**
     * Delivers the started-service intents, and those the services start in turn, until none is
     * left; returns how many were delivered.
     */
    public int deliverStartedServices() {
        int delivered = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
            delivered++;
            shadowOf(Looper.getMainLooper()).idle();
        }
        return delivered;
    }

    @SuppressWarnings("unchecked")
    private void deliver(Intent intent) {
        try {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent)
                        .create().handleIntent().destroy();
            } else {
                service(type);
                ServiceController<? extends Service> controller = services.get(type);
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper, delivering started services, until nothing is left to do. */
    public void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (deliverStartedServices() > 0);
    }

    /** bindService by component: the host's service and its binder; Robolectric's own without a host. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class BindShadow extends ShadowContextImpl {
        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (current == null || current.app != RuntimeEnvironment.getApplication()) {
                return super.bindService(intent, connection, flags);
            }
            try {
                Class<? extends Service> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                current.service(type);
                IBinder binder = current.binders.get(type);
                new Handler(Looper.getMainLooper()).post(
                        () -> connection.onServiceConnected(intent.getComponent(), binder));
                return true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            if (current == null || current.app != RuntimeEnvironment.getApplication()) {
                super.unbindService(connection);
            }
        }
    }
}
