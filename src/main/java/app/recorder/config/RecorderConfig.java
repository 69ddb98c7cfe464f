/*
 * Holds the recorder's limits and timing as static fields with built-in defaults, which a JSON
 * object can override. applyConfig reads the container_config, filesize_config and
 * recording_config sections, each in its own try. A missing or malformed section therefore leaves
 * only its own fields unchanged. Afterwards applyConfig recomputes the frame counts that depend on
 * fps and durations. The get helpers fall back to a given default when a key is absent or
 * unreadable, so a partial config changes only the keys it names.
 */
package app.recorder.config;

import org.json.JSONException;
import org.json.JSONObject;

public class RecorderConfig {
    public static int maxSkeletonCount;
    public static int maxFontCount;
    public static int maxBitmapCount;
    public static int maxDecopolyMoving;
    public static long maxUploadBytes;
    public static long maxRecorderBytesPerFile;
    public static long maxRecordingBytesPerSession;
    public static long maxMemoryBufferBytes;
    public static int maxHistorySessions;
    public static int maxEventCount;
    public static int recordingFps;
    public static int recordingBufferDuration;
    public static int uploadTimeThresholdSeconds;
    public static int workerDelayMs;
    /**
     * Game frames per recorded frame, assuming 60 per second: 60/30 gives 2.
     */
    public static int frameStep;
    public static String uploadUrl;
    public static boolean syncFlushOnFocusLoss;
    public static int viewIdGameplay;
    public static int viewIdPlayback;
    /**
     * Recorded frames held in the buffer, duration times fps: 30*30 = 900 by default.
     */
    public static int bufferFrames;
    public static int paintOrderNormal;
    /**
     * Defaults to 20% of bufferFrames: 900*0.2 = 180.
     */
    public static int autoFlushFrames;

    static {
        maxSkeletonCount = 50;
        maxFontCount = 50;
        maxBitmapCount = 30;
        maxDecopolyMoving = 20;
        maxUploadBytes = 5_000_000;
        maxRecorderBytesPerFile = 500_000;
        maxRecordingBytesPerSession = 5_000_000;
        maxMemoryBufferBytes = 3_000_000;
        maxHistorySessions = 5;
        maxEventCount = 1000;
        recordingFps = 30;
        recordingBufferDuration = 30;
        uploadTimeThresholdSeconds = 20;
        workerDelayMs = 5000;
        uploadUrl = "https://upload.example/recorder.php";
        syncFlushOnFocusLoss = false;
        viewIdGameplay = 500;
        viewIdPlayback = 600;
        paintOrderNormal = 1;
        // Derived values are set last so they use the defaults above.
        bufferFrames = recordingBufferDuration * recordingFps;
        autoFlushFrames = (int)(bufferFrames * 0.2f);
        // The cast truncates: at 45 fps, 60/45 = 1.33 becomes 1.
        frameStep = (int)(60f / recordingFps);
    }

    /**
     * Returns true only when enabled parses as true and no unexpected error escapes the sections;
     * a missing enabled key throws, and the exception is printed, giving false with no field
     * changed.
     */
    public static boolean applyConfig(JSONObject redisValue){
        try{
            // The value is read as a string and passed to Boolean.parseBoolean, so only true, in
            // any letter case, enables the config.
            boolean isEnabled = Boolean.parseBoolean(redisValue.getString("enabled"));
            // A disabled config returns before any field is touched.
            if(!isEnabled) return  false;

            try {
                JSONObject container_config = redisValue.getJSONObject("container_config");

                maxSkeletonCount = getInt(container_config, "max_skeleton", maxSkeletonCount);
                maxFontCount = getInt(container_config, "max_fonts", maxFontCount);
                maxBitmapCount = getInt(container_config, "max_bitmaps", maxBitmapCount);
                maxDecopolyMoving = getInt(container_config, "max_decopoly_moving", maxDecopolyMoving);
                maxHistorySessions = getInt(container_config, "max_history_sessions", maxHistorySessions);
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                JSONObject filesize_config = redisValue.getJSONObject("filesize_config");

                maxUploadBytes = getLong(filesize_config, "max_upload_bytes", maxUploadBytes);
                maxRecorderBytesPerFile = getLong(filesize_config, "max_recorder_bytes_per_file", maxRecorderBytesPerFile);
                maxRecordingBytesPerSession = getLong(filesize_config, "max_recording_bytes_per_session", maxRecordingBytesPerSession);
                maxMemoryBufferBytes = getLong(filesize_config, "max_memory_buffer_bytes", maxMemoryBufferBytes);
            }catch (Exception e){
                e.printStackTrace();
            }

            // The default auto-flush duration comes from the buffer duration before
            // recording_config can change it: 30*0.2 gives 6 seconds.
            int autoFlushDuration = (int)(recordingBufferDuration * 0.2f);
            try {

                JSONObject recording_config = redisValue.getJSONObject("recording_config");

                uploadUrl = getString(recording_config, "url", uploadUrl);
                uploadTimeThresholdSeconds = getInt(recording_config, "upload_time_threshold_in_seconds", uploadTimeThresholdSeconds);
                workerDelayMs = getInt(recording_config, "worker_delay_ms_for_post_req", workerDelayMs);
                recordingFps = getInt(recording_config, "recording_fps", recordingFps);
                recordingBufferDuration = getInt(recording_config, "recording_buffer_duration", recordingBufferDuration);
                autoFlushDuration = getInt(recording_config, "auto_flush_duration", autoFlushDuration);
                // Unlike the other keys, this one falls back to false rather than to the current
                // value.
                syncFlushOnFocusLoss = getBoolean(recording_config, "sync_flush_on_focus_loss", false);
                viewIdGameplay = getInt(recording_config, "view_id_gameplay_", viewIdGameplay);
                viewIdPlayback = getInt(recording_config, "view_id_playback", viewIdPlayback);
                paintOrderNormal = getInt(recording_config, "paint_order_normal", paintOrderNormal);

            }catch (Exception e){
                e.printStackTrace();
            }

            //set dependent properties
            autoFlushFrames = autoFlushDuration * recordingFps;
            // These are recomputed even when recording_config failed, using whatever values
            // survived; with defaults, bufferFrames is 900, frameStep is 2 and autoFlushFrames
            // above is 6*30 = 180.
            bufferFrames = recordingBufferDuration * recordingFps;
            // A recording_fps of 0 makes 60f/0 infinite, and the cast turns that into
            // Integer.MAX_VALUE.
            frameStep = (int)(60f / recordingFps);

            return true;

        }catch (Exception e){
            e.printStackTrace();
        }
        
        return false;
    }

    /**
     * An absent key returns defaultVal; a present value that cannot be read throws JSONException,
     * which is printed and also gives defaultVal.
     */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultVal) {
        try{
            return json.has(key) ? json.getBoolean(key) : defaultVal;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Uses the same fallback rule as getBoolean, for int values.
     */
    public static int getInt(JSONObject json, String key, int defaultVal) {
        try{
            return json.has(key) ? json.getInt(key) : defaultVal;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return defaultVal;
    }

    public static long getLong(JSONObject json, String key, long defaultVal) {
        try{
            // The value is read through getInt and widened to long.
            return json.has(key) ? json.getInt(key) : defaultVal;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return defaultVal;
    }

    /**
     * Uses the same fallback rule, for string values.
     */
    public static String getString(JSONObject json, String key, String defaultVal) {
        try{
            return json.has(key) ? json.getString(key) : defaultVal;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return defaultVal;
    }
}
