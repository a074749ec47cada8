package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The part of the Android host that Robolectric leaves out: it creates the app's long-lived
 * services once and hands their real binders to bindService, delivers every intent the app
 * starts a service with to that service (IntentServices each get a fresh instance, as on a
 * device), and gives MediaPlayer a media-info provider. Binding goes through {@link BindShadow}
 * (robolectric.properties), as on a device: it creates the service when needed, connects the
 * binder of that service, and starts no command. Shared by the tests and the start command, with
 * the steps they take alike: opening a screen from the dashboard, waiting, clicks and menus.
 */
public final class AppHost {

    /**
     * Every data source the MediaPlayer shadow opens reports a 10-second duration and prepares in
     * 10 ms.
     */
    private static final int MEDIA_DURATION_MS = 10000;
    private static final int MEDIA_PREPARE_MS = 10;

    private final Application app;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Class<?>, IBinder> binders = new HashMap<>();
    /**
     * Shared by all started services, so each startCommand gets the next id: 1, 2, 3.
     */
    private int startId;
    /**
     * The newest host; BindShadow serves binds through it.
     */
    private static AppHost current;

    public AppHost() {
        app = RuntimeEnvironment.getApplication();
        // Set before anything binds, so BindShadow routes binds to this host.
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
            // The binder is taken once at creation and handed to every later bind.
            binders.put(type, controller.get().onBind(new Intent(app, type)));
        }
        // The cast holds because the map is keyed by the service's own class.
        return (T) controller.get();
    }

    /** Creates every long-lived service of the manifest, as binding with BIND_AUTO_CREATE would. */
    public void startAll() throws Exception {
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo serviceInfo : info.services) {
            Class<?> type = Class.forName(serviceInfo.name);
            // IntentServices are skipped; deliver gives them a fresh instance for each intent.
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
        // Idling after each delivery lets a service's posted work start more services within this
        // same loop.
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
                // Created, run once on this thread, and destroyed for each intent.
                Robolectric.buildIntentService((Class<? extends IntentService>) type, intent)
                        .create().handleIntent().destroy();
            } else {
                service(type);
                ServiceController<? extends Service> controller = services.get(type);
                // Flags are 0; the start id grows by one with each delivery.
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Idles the main looper, delivering started services, until nothing is left to do. */
    public void settle() {
        // Repeats until a pass delivers nothing, since delivered services can post work that
        // starts more.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (deliverStartedServices() > 0);
    }

    /**
     * With the stand-in server and the long-lived services running, taps dashboard row {@code row}
     * and opens the screen its intent names, which must be a {@code type}.
     */
    public <T extends Activity> ActivityController<T> openFromDashboard(int row, Class<T> type) throws Exception {
        // The server and every long-lived service run before the dashboard is built.
        loopback.LoopbackServer.start();
        startAll();
        return openRow(Robolectric.buildActivity(Dashboard.class).setup().get(), row, type);
    }

    /** Taps the dashboard's row and builds the screen that the started intent names. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> ActivityController<T> openRow(Dashboard dashboard, int row, Class<T> type)
            throws Exception {
        shadowOf(dashboard.getListView()).performItemClick(row);
        // The tap must have started an activity; the same intent builds the screen its component
        // names.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return (ActivityController<T>) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(type), intent).setup();
    }

    /** Runs the services, network tasks and looper (its clock included) until the condition holds. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        // Fails with "timed out" after 15 seconds of wall time.
        long end = System.currentTimeMillis() + 15000;
        // Each round sleeps 10 ms of real time for background threads and advances the looper's
        // clock 20 ms for delayed posts.
        for (settle(); !condition.getAsBoolean(); settle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the AudioService to reach the state, then lets the screens hear of it. */
    public void awaitState(PlaybackState state) throws InterruptedException {
        AudioService audio = service(AudioService.class);
        await(() -> audio.getState() == state);
        // One more idle so broadcasts sent on the state change reach the screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts of the actions ({@code prefix} + each name), in the order they come. */
    public List<Intent> record(String prefix, String... names) {
        List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String name : names) {
            filter.addAction(prefix + name);
        }
        // Needed to hear broadcasts that carry CATEGORY_DEFAULT, such as SetRingtoneService's.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Not exported: only broadcasts from this app are heard.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // The list fills in as broadcasts are delivered during later idles.
        return heard;
    }

    /** The text of the next started activity, which must be a share. */
    public String sharedText() {
        // Consumes the next started activity and fails unless it is ACTION_SEND.
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The looper is idled so the click's posted work has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean menu(Activity screen, int id) {
        // Reports whether the screen handled the item.
        boolean handled = shadowOf(screen).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * With repeat on ONE_TRACK and shuffle on: the repeat box moves on to ALL_TRACKS and OFF, and
     * the shuffle box turns shuffle off.
     */
    public static void assertBoxesMoveOnFromRepeatOneAndShuffle(Activity screen, SharedPreferences prefs,
            AudioService audio) {
        click(screen, R.id.indicator_repeat_box);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        click(screen, R.id.indicator_repeat_box);
        assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
        click(screen, R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
    }

    /** The view hides for the first half second and shows again for the next. */
    public static void assertBlinks(View view) {
        // Advances the looper's clock, not real time, so the blink's delayed posts run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, view.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The list measured and laid out on a 480x800 screen, so that its rows exist. */
    public static ListView laidOut(ListView list) {
        // Measured with an unspecified size, then laid out in a fixed box; without layout the list
        // has no child views.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Long-presses a row of the list and picks the item of its context menu with that title. */
    public static void contextItem(ListView list, int position, String title) {
        // position is a child index, so the row must be among those laid out.
        laidOut(list).showContextMenuForChild(list.getChildAt(position));
        // The context menu appears as the latest AlertDialog, whose list holds the MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                shadowOf(items).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing title fails the test.
        throw new AssertionError("no context item " + title);
    }

    /** bindService by component: the host's service and its binder; Robolectric's own without a host. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class BindShadow extends ShadowContextImpl {
        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            // Without a host, or with one left from another application, Robolectric's own binding
            // is used.
            if (current == null || current.app != RuntimeEnvironment.getApplication()) {
                return super.bindService(intent, connection, flags);
            }
            try {
                Class<? extends Service> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Creates the service on the first bind whatever the flags, as BIND_AUTO_CREATE
                // would.
                current.service(type);
                IBinder binder = current.binders.get(type);
                // Connected through a main-looper post, so onServiceConnected runs after
                // bindService returns, as on a device.
                new Handler(Looper.getMainLooper()).post(
                        () -> connection.onServiceConnected(intent.getComponent(), binder));
                // Always succeeds for a class that exists.
                return true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            // With a host, unbinding does nothing. The service stays, and onServiceDisconnected is
            // never called.
            if (current == null || current.app != RuntimeEnvironment.getApplication()) {
                super.unbindService(connection);
            }
        }
    }
}
