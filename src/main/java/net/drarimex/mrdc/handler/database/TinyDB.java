package net.drarimex.mrdc.handler.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Keeps lists of objects in the app's default SharedPreferences, each item as JSON.
 */
public class TinyDB {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * @return the objects stored under key as mClass, an empty list when nothing is stored.
     */
    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        ArrayList<Object> objects = new ArrayList<>();
        String[] items = gson.fromJson(preferences.getString(key, "[]"), String[].class);
        for (String item : items) {
            objects.add(gson.fromJson(item, mClass));
        }
        return objects;
    }

    public void putListObject(String key, ArrayList<Object> objArray) {
        ArrayList<String> items = new ArrayList<>();
        for (Object obj : objArray) {
            items.add(gson.toJson(obj));
        }
        preferences.edit().putString(key, gson.toJson(items)).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
