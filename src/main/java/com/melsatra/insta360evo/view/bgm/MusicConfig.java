package com.melsatra.insta360evo.view.bgm;

import android.content.Context;

import com.melsatra.insta360.frameworks.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The background musics the app ships: the list in assets/bgm/config.json, of the form
 * {"musics": [{"name": "Sunrise", "file": "bgm/sunrise.mp3", "duration": 60000}, ...]}, where
 * file is the music's path within the assets and duration (ms) may be left out.
 */
public class MusicConfig {

    private static final Logger sLogger = Logger.getLogger(MusicConfig.class);

    private static final String CONFIG_ASSET = "bgm/config.json";

    private final List<Music> mMusics;

    private MusicConfig(List<Music> musics) {
        mMusics = Collections.unmodifiableList(musics);
    }

    /** The app's list, or null when the app ships none or it cannot be read. */
    public static MusicConfig createFromAssets(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            JSONArray array = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("musics");
            List<Music> musics = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                musics.add(new Music(item.getString("name"), item.getString("file"), item.optLong("duration", 0)));
            }
            return new MusicConfig(musics);
        } catch (FileNotFoundException e) {
            sLogger.d("no background musics in this build");
            return null;
        } catch (IOException | JSONException e) {
            sLogger.e(CONFIG_ASSET + " unreadable: " + e);
            return null;
        }
    }

    /** In the config's order; not to be changed. */
    public List<Music> getMusics() {
        return mMusics;
    }
}
