package com.mivorio.dev245803.app276390;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;

/**
 * The part of the Android host that Robolectric leaves out: it creates the app's long-lived
 * services once and hands their real binders to bindService, delivers every intent the app
 * starts a service with to that service (IntentServices each get a fresh instance, as on a
 * device), and gives MediaPlayer a media-info provider. Shared by the tests and the start command.
 */
public final class AppHost {

    public static final int MEDIA_DURATION_MS = 10000;
    public static final int MEDIA_PREPARE_MS = 10;

    private final Application app;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public AppHost() {
        app = RuntimeEnvironment.getApplication();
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
            Intent intent = new Intent(app, type);
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName(app, type), controller.get().onBind(intent));
        }
        return (T) controller.get();
    }

    /** Creates every long-lived service of the manifest, as binding with BIND_AUTO_CREATE would. */
    public void startAll() throws Exception {
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services) {
            Class<?> type;
            try {
                type = Class.forName(serviceInfo.name);
            } catch (ClassNotFoundException notYetInTheBuild) {
                continue;
            }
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
}
