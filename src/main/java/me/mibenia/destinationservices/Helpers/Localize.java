/*
 * Looks up a localized string in a JSON document nested as category, then group, then name, then a
 * language key. translate first reads the private file lang.json through getLang and parses it. It
 * falls back to the bundled raw resource fallback_lang only when that read returns null. The
 * language key comes from getLang() on the application object, so the application must be a
 * HOOHSingleton. Every failed step, whether a missing key, a value of the wrong type or an
 * unparseable document, ends in a null result, and callers supply their own default text.
 */
package me.mibenia.destinationservices.Helpers;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Scanner;

import me.mibenia.destinationservices.MainDelegate.HOOHSingleton;
import me.mibenia.destinationservices.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Localize {
    /**
     * Path is json[category][group][name][lang], or json[category][group][lang] when name is null.
     * For example, ("Menu", "HOOHMenu2", "menu_cell_resorts") reads
     * json["Menu"]["HOOHMenu2"]["menu_cell_resorts"][lang].
     */
    public static String translate(Context context, String category, String group, String name) {
        String jsonString = getLang(context);
        JSONObject json = null;
        // The fallback is chosen only when lang.json could not be read. A readable file that is
        // not valid JSON leaves json null here, and the method returns null without trying the raw
        // resource.
        if (jsonString != null) {
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // An empty raw resource yields "", which JSONObject rejects. The exception is printed
            // and json stays null.
            jsonString = readRawResource(context);
            if (jsonString != null) {
                try {
                    json = new JSONObject(jsonString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // Each level is checked with has() and instanceof before descending, so a string found
            // where an object is expected ends the lookup with null instead of throwing.
            if (json != null && json.has(category)) {
                Object data = json.get(category);
                JSONObject jsonData = null;
                // Translations
                if (data instanceof JSONObject) {
                    jsonData = (JSONObject) data;
                    // Group
                    if (jsonData.has(group)) {
                        data = jsonData.get(group);
                        jsonData = null;
                        if (data instanceof JSONObject) {
                            jsonData = (JSONObject) data;
                            // Name
                            if (name == null) {
                                // Throws ClassCastException if the application object is not a
                                // HOOHSingleton.
                                HOOHSingleton hoohSingleton = (HOOHSingleton) context.getApplicationContext();
                                if (jsonData.has(hoohSingleton.getLang())) {
                                    data = jsonData.get(hoohSingleton.getLang());
                                    if (data instanceof String) {
                                        return (String) data;
                                    }
                                }
                            } else {
                                if (jsonData.has(name)) {
                                    data = jsonData.get(name);
                                    jsonData = null;
                                    if (data instanceof JSONObject) {
                                        jsonData = (JSONObject) data;
                                        // Lang
                                        HOOHSingleton hoohSingleton = (HOOHSingleton) context.getApplicationContext();
                                        if (jsonData.has(hoohSingleton.getLang())) {
                                            data = jsonData.get(hoohSingleton.getLang());
                                            if (data instanceof String) {
                                                return (String) data;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the bundled fallback JSON in full. The finally block closes the stream whether or not
     * readStream succeeds.
     */
    private static String readRawResource(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.fallback_lang);
        try {
            return readStream(inputStream);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static String readStream(InputStream stream) {
        // The delimiter "\\A" matches only at the start of input, so the whole stream comes back
        // as a single token. An empty stream has no token and gives "".
        @SuppressWarnings("resource")
        Scanner scan = new Scanner(stream).useDelimiter("\\A");
        return scan.hasNext() ? scan.next() : "";
    }

    /**
     * Returns null when lang.json is absent, because openFileInput throws FileNotFoundException,
     * an IOException caught below. That null is what makes translate use the fallback resource.
     */
    private static String getLang(Context context) {
        String ret = null;
        try {
            InputStream inputStream = context.openFileInput("lang.json");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line terminators, so the lines are joined with no separator. This
                // still parses as JSON because line breaks there are only whitespace between
                // tokens.
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
