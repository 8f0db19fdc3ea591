/*
 * Tests the live wallpaper screen. The number of files in Pictures/Amazing Wallpapers sets its
 * message and which buttons are enabled; the chosen interval becomes a repeating RTC_WAKEUP alarm
 * whose broadcast makes Receiver set one of those files as the wallpaper; stop cancels that alarm;
 * and without storage permission the screen asks for it before counting. The wallpapers helper
 * writes real 8 by 8 images so Receiver can decode them.
 */
package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldelia.kucingapes.simplewallpaper.PreferencesTest.storage;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import taldelia.kucingapes.simplewallpaper.activity.LiveActivity;
import taldelia.kucingapes.simplewallpaper.services.Receiver;

public class LiveWallpaperTest extends AppTest {
    private ActivityController<LiveActivity> live;

    /**
     * Writes files named p00_full.jpg, p01_full.jpg and so on; BitmapFactory decodes them by
     * content, so the PNG data inside is read despite the .jpg name.
     */
    private static void wallpapers(int count) throws IOException {
        File folder = storage("Pictures/Amazing Wallpapers");
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "p0" + i + "_full.jpg"))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private TextView view(int id) {
        return live.get().findViewById(id);
    }

    private void start() {
        // Each call builds a new activity, so the folder is counted afresh.
        live = Robolectric.buildActivity(LiveActivity.class).setup();
    }

    @Test
    public void countsTheDownloadedWallpapers() throws IOException {
        grantStorage();
        start();
        // With no files the message says there is nothing to mix and start is disabled.
        assertEquals("You do not have wallpapers to mixed", view(R.id.desc_live_mixing).getText().toString());
        assertFalse(view(R.id.live_btn_start).isEnabled());
        wallpapers(2);
        start();
        // Two files are below the minimum of 3, so neither button is enabled.
        assertEquals("You must have 3 or more wallpaper", view(R.id.desc_live_mixing).getText().toString());
        assertFalse(view(R.id.live_btn_stop).isEnabled());
        // wallpapers(3) after wallpapers(2) rewrites p00 and p01 and adds p02, so the folder holds
        // exactly 3 files.
        wallpapers(3);
        start();
        assertEquals("3 wallpapers will be mixed", view(R.id.desc_live_mixing).getText().toString());
    }

    @Test
    public void startSchedulesTheChosenIntervalItsAlarmSetsAWallpaperAndStopCancelsIt() throws Exception {
        grantStorage();
        wallpapers(3);
        start();
        view(R.id.live_btn_start).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) dialog.findViewById(R.id.five_minute)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.one_hour)).setChecked(true);
        // Checking one_hour after five_minute, the 60 * 60 * 1000 = 3,600,000 ms interval below
        // shows the later choice is the one scheduled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main thread before the alarm is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent targets Receiver, so sending it below runs Receiver.onReceive.
        assertEquals(Receiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(View.VISIBLE, view(R.id.live_btn_stop).getVisibility());
        assertEquals("1 hour interval", view(R.id.interval_text).getText().toString());

        // Idling after the send lets Receiver run; all three files are 8 pixels wide, so any
        // random pick gives an 8-wide wallpaper.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap set = shadowOf(WallpaperManager.getInstance(live.get())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(8, set.getWidth());

        view(R.id.live_btn_stop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means stop cancelled the alarm that start scheduled.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(View.VISIBLE, view(R.id.live_btn_start).getVisibility());

        // Started again with OK and no interval chosen: nothing is scheduled.
        view(R.id.live_btn_start).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void asksForStorageAndCountsOnceGranted() throws IOException {
        wallpapers(3);
        start();
        // Without the grant the screen requests a permission and leaves the message empty instead
        // of counting.
        assertTrue(shadowOf(live.get()).getLastRequestedPermission() != null);
        assertEquals("", view(R.id.desc_live_mixing).getText().toString());
        grantStorage();
        // Robolectric does not answer permission requests itself, so the granted result is
        // delivered by hand with request code 1, after which the screen counts the 3 files.
        live.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("3 wallpapers will be mixed", view(R.id.desc_live_mixing).getText().toString());
    }
}
