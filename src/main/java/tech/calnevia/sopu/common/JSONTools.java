/*
 * JSON array helpers. jsonArraySort copies the array's objects into a list, sorts them by one
 * string key with hyphens ignored, and builds a new array; it logs each key value before and after
 * sorting. search scans an array for the first object whose key equals a given string.
 */
package tech.calnevia.sopu.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONTools {
    /**
     * Returns a new array; the input array is not reordered.
     */
    public static JSONArray jsonArraySort(final JSONArray jsonArr, final String KEY_NAME) {
        Log.e("jsonArr", "start");
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                Log.e("jsonArr", i + ":" + jsonArr.getJSONObject(i).getString(KEY_NAME));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray sortedJsonArray = null;
        sortedJsonArray = new JSONArray();
        List<JSONObject> jsonValues = new ArrayList<JSONObject>();
        // Elements that are not JSON objects throw inside the loop and are left out of the result,
        // so the output can be shorter than the input.
        for (int i = 0; i < jsonArr.length(); i++) {
            try {
                jsonValues.add(jsonArr.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Hyphens are removed before the string comparison, so "2021-03-05" is compared as
        // "20210305". If a has no key, both values stay "". If only b lacks it, b sorts as "".
        // Collections.sort is stable, so equal values keep their input order.
        Collections.sort(jsonValues, new Comparator<JSONObject>() {

            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = new String();
                String valB = new String();
                try {
                    valA = a.getString(KEY_NAME).replaceAll("-", "");
                    valB = b.getString(KEY_NAME).replaceAll("-", "");
                }

                catch (JSONException e) {
                }
                return valA.compareTo(valB);
            }
        });

        for (int i = 0; i < jsonValues.size(); i++) {
            sortedJsonArray.put(jsonValues.get(i));
        }
        Log.e("sortedJsonArray", "end");
        for (int i = 0; i < sortedJsonArray.length(); i++) {
            try {
                Log.e("sortedJsonArray", i + ":" + sortedJsonArray.getJSONObject(i).getString(KEY_NAME));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sortedJsonArray;
    }

    /**
     * An instance method, so it needs a JSONTools object. Elements that are not objects, or that
     * lack the key, are skipped. The first object whose value equals the given string is returned,
     * or null if none matches.
     */
    public Object search(JSONArray array, String key, String value) {
        JSONObject jo = new JSONObject();
        for (int i = 0; i < array.length(); i++) {

            try {
                jo = array.getJSONObject(i);
                String title = jo.getString(key);
                if (title.equals(value)) {
                    return jo;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        //没找到返回null
        return null;
    }
}
