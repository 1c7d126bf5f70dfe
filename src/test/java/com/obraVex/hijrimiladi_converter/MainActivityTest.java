/*
 * Tests drive MainActivity through its method channel under Robolectric, sending each call through
 * the engine's binary messenger as the Dart side would. The test class itself is the Result, so it
 * records each reply and the thread that gave it. send() waits for that reply by running the main
 * looper, which also covers handlers that work on another thread and post their answer back.
 * ringtones() checks the shape of the list reply, and play() starts a tone and returns the
 * Ringtone kept in the activity's activeRingtone field.
 */
package com.obraVex.hijrimiladi_converter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.ContentValues;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.provider.MediaStore.Audio.Media;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/** Each channel method called as the Dart side calls it, on MainActivity opened by its host. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest implements MethodChannel.Result {
    private static final String PREFIX = "android.resource://com.obraVex.hijrimiladi_converter/";
    private static final String TONE = PREFIX + R.raw.azan1;

    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly created and
     * resumed activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();
    private Object answer;
    private Thread answeredOn;

    /**
     * The thread is kept so ringtones() can check that the list reply arrives on the main looper's
     * thread.
     */
    public void success(Object result) { answer = result; answeredOn = Thread.currentThread(); }
    /**
     * Only the error code is kept, so tests compare the reply against codes such as INVALID_URI.
     */
    public void error(String code, String message, Object details) { answer = code; }
    public void notImplemented() { answer = "notImplemented"; }

    private Object send(String method, Object arguments) {
        // The instance itself marks "no reply yet", because null is a real reply, as playRingtone
        // and stopRingtone answer with null.
        answer = this;
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("com.example.app/myPlatformChannel", new MethodCall(method, arguments), this);
        // Each idle runs the tasks posted to the main looper, and the loop stops after five
        // seconds even if no reply has come.
        for (long end = System.nanoTime() + 5_000_000_000L; answer == this && System.nanoTime() < end; ) {
            shadowOf(getMainLooper()).idle();
        }
        assertNotSame(this, answer);
        return answer;
    }

    /**
     * The list holds a header at 0, custom tones at 1 to 12 and a system header at 13, so a size
     * of 14 means no system tone was listed.
     */
    private List<?> ringtones(int size) {
        List<?> list = (List<?>) send("getRingtones", null);
        assertSame(getMainLooper().getThread(), answeredOn);
        assertEquals(size, list.size());
        assertEquals(Map.of("header", "Custom Tones"), list.get(0));
        assertEquals(Map.of("title", "Dua Ibraheem", "uri", PREFIX + R.raw.dua_ibraheemi), list.get(1));
        assertEquals(Map.of("title", "Ahmed Bukhatir", "uri", PREFIX + R.raw.ahmed_bukhatir), list.get(12));
        assertEquals(Map.of("header", "System Tones"), list.get(13));
        return list;
    }

    private void addDeviceRingtone(String title) {
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, title);
        values.put(Media.TITLE_KEY, title);
        values.put(Media.IS_RINGTONE, 1);
        activity.getContentResolver().insert(Media.INTERNAL_CONTENT_URI, values);
    }

    /**
     * This gives every media source a 1000 ms duration, so the shadow player can open any tone.
     * Without it a tone can't be read, as in the tests at 102 and 121.
     */
    private static void readEveryTone() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private Ringtone play() {
        readEveryTone();
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        assertNull(send("playRingtone", Map.of("uri", TONE)));
        // The private field is read by reflection.
        Ringtone ringtone = getField(activity, "activeRingtone");
        assertTrue(ringtone.isPlaying());
        return ringtone;
    }

    @Test
    public void startAnswersOnTheChannelFromTheWorker() {
        ringtones(14);
    }

    @Test
    public void getRingtonesListsCustomThenDeviceTones() {
        addDeviceRingtone("Ring A");
        addDeviceRingtone("Ring B");
        readEveryTone();
        // With two readable device tones, the list grows from 14 to 18 entries, and the tones sit
        // at 14 and 16.
        List<?> list = ringtones(18);
        assertEquals(Map.of("title", "Ring A", "uri", "content://media/internal/audio/media/1"), list.get(14));
        assertEquals(Map.of("title", "Ring B", "uri", "content://media/internal/audio/media/2"), list.get(16));
    }

    @Test
    public void getRingtonesAnswersWhenSystemTonesFail() {
        addDeviceRingtone("Unreadable");
        ringtones(14);
    }

    @Test
    public void playRingtonePlaysWithRingtoneAttributes() {
        Ringtone first = play();
        AudioAttributes attributes = play().getAudioAttributes();
        // Starting a second tone stops the first.
        assertFalse(first.isPlaying());
        assertEquals(AudioAttributes.USAGE_NOTIFICATION_RINGTONE, attributes.getUsage());
        assertEquals(AudioAttributes.CONTENT_TYPE_MUSIC, attributes.getContentType());
    }

    @Test
    public void playRingtoneRejectsMissingAndUnknownUris() {
        assertEquals("INVALID_URI", send("playRingtone", Map.of("uri", "")));
        assertEquals("INVALID_URI", send("playRingtone", Map.of()));
        assertEquals("INVALID_RINGTONE", send("playRingtone", Map.of("uri", TONE)));
    }

    @Test
    public void stopRingtoneStopsToneAndAnswersWhenNothingPlays() {
        Ringtone ringtone = play();
        assertNull(send("stopRingtone", null));
        assertFalse(ringtone.isPlaying());
        // A stop with nothing playing still answers null.
        assertNull(send("stopRingtone", null));
    }

    @Test
    public void otherMethodIsNotImplemented() {
        assertEquals("notImplemented", send("deleteRingtone", null));
    }

    @Test
    public void closingStopsToneAndWorker() {
        Ringtone ringtone = play();
        // Running the activity through its closing lifecycle must stop the tone and shut down the
        // worker executor.
        controller.pause().stop().destroy();
        assertFalse(ringtone.isPlaying());
        assertTrue(getField(activity, "executor") instanceof ExecutorService e && e.isShutdown());
    }
}
