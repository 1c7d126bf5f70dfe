/*
 * Bridges a Flutter screen to Android ringtone listing and playback over one method channel.
 * Incoming calls are dispatched by method name. A list request runs on a background thread, which
 * builds a list of maps and posts the reply back to the UI thread. Play and stop calls run on the
 * calling thread and share one Ringtone field. The executor is created when the engine is
 * configured and shut down with any playing tone when the activity is destroyed.
 */
package com.obraVex.hijrimiladi_converter;

import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends FlutterActivity {
    private static final String CHANNEL = "com.example.app/myPlatformChannel";
    /**
     * Holds the tone from the latest play call so a later play or stop can halt it; it becomes
     * null when a play call's URI yields no ringtone.
     */
    private Ringtone activeRingtone;
    private ExecutorService executor;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // A single thread means overlapping list requests are built one after another, never in
        // parallel.
        executor = Executors.newSingleThreadExecutor();
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL).setMethodCallHandler(this::handleMethodCall);
    }

    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getRingtones")) {
            // The list is built off the calling thread and answered later from fetchRingtones, so
            // this branch returns without replying.
            executor.execute(() -> fetchRingtones(result));
        } else if (call.method.equals("playRingtone")) {
            String uriString = call.argument("uri");

            if (uriString == null || uriString.isEmpty()) {
                result.error("INVALID_URI", "No valid URI provided for ringtone", null);
                return;
            }

            Uri uri = Uri.parse(uriString);
            // Stopping before reassigning keeps the old tone from playing on with no reference
            // left to stop it.
            stopActiveRingtone();
            activeRingtone = RingtoneManager.getRingtone(getApplicationContext(), uri);
            if (activeRingtone == null) {
                result.error("INVALID_RINGTONE", "Could not create ringtone from URI", null);
                return;
            }
            // Attributes are applied before play, so this playback is tagged as ringtone usage
            // with music content.
            activeRingtone.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build()
            );
            activeRingtone.play();
            result.success(null);
        } else if (call.method.equals("stopRingtone")) {
            stopActiveRingtone();
            result.success(null);
        } else {
            result.notImplemented();
        }
    }

    /**
     * A tone that already finished is skipped, and the field is not cleared, so the reference
     * stays until the next play call replaces it.
     */
    private void stopActiveRingtone() {
        if (activeRingtone != null && activeRingtone.isPlaying()) {
            activeRingtone.stop();
        }
    }

    private void fetchRingtones(MethodChannel.Result result) {
        List<Map<String, Object>> ringtoneList = buildRingtoneList();
        // The reply is posted to the UI thread because this method runs on the executor thread.
        runOnUiThread(() -> replyWithRingtones(result, ringtoneList));
    }

    private static void replyWithRingtones(MethodChannel.Result result, List<Map<String, Object>> ringtoneList) {
        result.success(ringtoneList);
    }

    /**
     * Each entry is either a header map holding only a "header" key or a tone map holding "title"
     * and "uri" strings, so the receiver can tell them apart by key. The order is: the custom
     * header, twelve bundled tones in fixed order, the system header, then system ringtones in
     * cursor order.
     */
    private List<Map<String, Object>> buildRingtoneList() {
        List<Map<String, Object>> ringtoneList = new ArrayList<>();
        Resources resources = getResources();
        String pkg = getPackageName();

        // Custom Tones header
        Map<String, Object> customHeader = new HashMap<>();
        customHeader.put("header", "Custom Tones");
        ringtoneList.add(customHeader);

        addResourceTone(ringtoneList, resources, pkg, R.raw.dua_ibraheemi, "Dua Ibraheem");
        addResourceTone(ringtoneList, resources, pkg, R.raw.dua_by_sheihk_al_sudais, "Dua by Sheihk Al Sudais");
        addResourceTone(ringtoneList, resources, pkg, R.raw.dua_islam, "Dua Islam");

        addResourceTone(ringtoneList, resources, pkg, R.raw.azan_makkah_1, "Adhan Makkah");
        addResourceTone(ringtoneList, resources, pkg, R.raw.azan1, "Full Adhan 1");
        addResourceTone(ringtoneList, resources, pkg, R.raw.azan8, "Full Adhan 2");
        addResourceTone(ringtoneList, resources, pkg, R.raw.azan12, "Full Adhan 3");

        addResourceTone(ringtoneList, resources, pkg, R.raw.allah_akbar, "Allah Akbar");
        addResourceTone(ringtoneList, resources, pkg, R.raw.subuhan_allah_1, "Subhan Allah 1");
        addResourceTone(ringtoneList, resources, pkg, R.raw.subhan_allah_3, "Subhan Allah 2");
        addResourceTone(ringtoneList, resources, pkg, R.raw.takbir_el_eid, "Takbir El Eid");

        addResourceTone(ringtoneList, resources, pkg, R.raw.ahmed_bukhatir, "Ahmed Bukhatir");

        // System Tones header
        Map<String, Object> systemHeader = new HashMap<>();
        systemHeader.put("header", "System Tones");
        ringtoneList.add(systemHeader);

        RingtoneManager ringtoneManager = new RingtoneManager(this);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        // If the cursor or a lookup throws, the error is logged and the partly filled list is
        // still returned, keeping both headers and every bundled tone.
        try {
            for (int i = 0; i < ringtoneManager.getCursor().getCount(); i++) {
                Ringtone ringtone = ringtoneManager.getRingtone(i);
                String title = ringtone.getTitle(this);
                Uri ringtoneUri = ringtoneManager.getRingtoneUri(i);
                Map<String, Object> ringtoneInfo = new HashMap<>();
                ringtoneInfo.put("title", title);
                ringtoneInfo.put("uri", ringtoneUri.toString());
                ringtoneList.add(ringtoneInfo);
            }
        } catch (Exception e) {
            Log.e("RingtoneError", "Error fetching ringtones", e);
        }
        return ringtoneList;
    }

    private void addResourceTone(List<Map<String, Object>> list, Resources res, String pkg, int resId, String title) {
        Uri uri = Uri.parse("android.resource://" + pkg + "/" + resId);
        Map<String, Object> toneInfo = new HashMap<>();
        toneInfo.put("title", title);
        toneInfo.put("uri", uri.toString());
        list.add(toneInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping here keeps a tone from sounding after the activity is gone. Shutdown accepts no
        // new tasks but lets an already queued list build run.
        stopActiveRingtone();
        if (executor != null) {
            executor.shutdown();
        }
    }
}
