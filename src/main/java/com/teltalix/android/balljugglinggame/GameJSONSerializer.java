package com.teltalix.android.balljugglinggame;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Serializes high scores and settings of the current application
 */
public class GameJSONSerializer {

    private static final String TAG = "JSONSerializer";
    private static final String FILENAME = "ballSettings.json";
    private static final String HIGHSCORE_PREFIX = "highscore";
    public static final String MUSIC = "music";
    public static final String REDLINE = "redline";
    public static final String SOUND = "sound";
    public static final String VIBRATE = "vibrate";

    private static GameJSONSerializer mInstance = null;
    /**
     * Keeps the first Context given. Later getInstance calls ignore their argument.
     */
    private static Context mContext;
    private static JSONObject mData;

    public static GameJSONSerializer getInstance(final Context context) {

        // If construction throws, mInstance stays null, null is returned, and the next call tries
        // loading again.
        if (mInstance == null) {
            try {
                mInstance = new GameJSONSerializer(context);
            } catch (Exception e) {}
        }

        return mInstance;
    }

    protected GameJSONSerializer(Context context) throws IOException, JSONException{

        mContext = context;
        // Stays empty when the file doesn't exist yet or can't be parsed, so every load falls back
        // to its default.
        mData = new JSONObject();

        BufferedReader reader = null;
        try {
            //open the input file
            InputStream in = mContext.openFileInput(FILENAME);

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();

            // read the whole file
            String line;
            // Joining lines without newlines is harmless for JSON, where newlines are only
            // whitespace between tokens.
            while ((line = reader.readLine()) != null) {
                // line breaks are omitted and irrelevant
                jsonString.append(line);
            }

            // parse the JSON using JSONTokener - '.nextValue()' returns an Object of unknown type, cast to JSONObject
            mData = (JSONObject) new JSONTokener(jsonString.toString()).nextValue();

        } catch (FileNotFoundException e) {
            // If file is missing for first time, it's ok... we'll just create it
        } catch (JSONException | ClassCastException e) {
            // An empty or broken file keeps the empty data, so every load falls back to its default
            Log.e(TAG, "Error reading settings file: ", e);
        } finally { // Close the file
            if (reader != null) {
                reader.close();
            }
        }

    }

    /** Closes the JSON serializer */
    public void Close() throws JSONException, IOException {

        // Save it to file
        Writer writer = null;
        try {
            // MODE_PRIVATE replaces the whole file. Values from the save methods reach disk only
            // when Close runs.
            OutputStream out = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(mData.toString());
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /** Saves a new high score */
    public void saveHighScore(int numBalls, int highscore) {

        try {
            // One key per ball count. For example, 4 balls gives "highscore4".
            mData.put(HIGHSCORE_PREFIX + numBalls, highscore);
        } catch(Exception e) {
            Log.e(TAG, "Error with JSON high score: ", e);
        }
    }

    /** Loads the current high score */
    public int loadHighScore(int numBalls) {
        int highscore = 0;
        try {
            // A missing key throws and leaves 0, so a mode with no stored score reads as 0.
            highscore = mData.getInt(HIGHSCORE_PREFIX + numBalls);
        } catch (Exception e) {
            Log.e(TAG, "Error - High score doesn't exist yet: ", e);
        }
        return highscore;
    }

    /** Saves settings in the application */
    public void saveSetting(String setting, boolean value) {
        try {
            mData.put(setting, value);
        } catch (Exception e) {
            Log.e(TAG, "Error putting settings: ", e);
        }
    }

    /** Loads settings in the application */
    public boolean loadSetting(String setting) {
        boolean defaultValue;
        // Redline defaults to off and every other setting to on, until a saved value overrides
        // them.
        if (REDLINE.equals(setting)) {
            defaultValue = false;
        } else { // All other settings are on by default, and only turned off when done so
            defaultValue = true;
        }
        try {
            defaultValue = mData.getBoolean(setting);
        } catch (Exception e) {
            Log.e(TAG, "Error getting settings: ", e);
        }

        return defaultValue;
    }

}
