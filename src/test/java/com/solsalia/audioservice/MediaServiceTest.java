/*
 * Checks how `MediaService` answers its background-check command. A service with nothing playing
 * stops itself, while one kept in the foreground by playback survives the check after its screen
 * unbinds. Once that playback finishes and no screen is bound, the service stops itself.
 * Robolectric's shadow media player and main looper drive playback time, so completion is reached
 * by advancing the looper rather than by waiting.
 */
package com.solsalia.audioservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    /**
     * Sends the command through the service's own static helper and asserts that it targets
     * `MediaService`. It then builds a service that is created but not yet started from that
     * intent, so each caller decides when `onStartCommand` runs and with which start id.
     */
    private ServiceController<MediaService> backgroundCheck() {
        Application app = RuntimeEnvironment.getApplication();
        MediaService.sendCommand(app, MediaService.ACTION_BACKGROUND_CHECK);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MediaService.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(MediaService.class, intent).create();
    }

    @Test
    public void backgroundCheckStopsIdleServiceAndKeepsPlayingOne() {
        // With no player active, handling the check must make the service stop itself.
        MediaService idle = backgroundCheck().startCommand(0, 1).get();
        assertTrue(shadowOf(idle).isStoppedBySelf());

        String path = "/tmp/service-test.amr";
        // Registers 5000 ms of fake media for the path, so the shadow player can prepare and later
        // complete.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ServiceController<MediaService> controller = backgroundCheck();
        MediaService service = controller.get();
        ServicePlayer player = ((MediaService.LocalBinder) service.onBind(new Intent())).getPlayer();
        player.setDataSource(path);
        player.play();
        assertTrue(player.isPlaying());
        // Starting playback must put the service in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // Unbinding before the second check means no screen keeps the service alive; only the
        // active playback can.
        service.onUnbind(new Intent());
        controller.startCommand(0, 2);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertFalse(shadowOf(service).isForegroundStopped());

        // Playback that ends while no screen is bound stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        // Advancing the looper 6 s passes the 5000 ms media length, so playback has completed.
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
