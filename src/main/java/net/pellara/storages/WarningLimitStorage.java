/*
 * Holds the hr, avhr, si and pars warning limits as one object persisted as a single Gson JSON
 * string in private SharedPreferences. getInstance loads or creates the single instance and sets
 * the preference handle, and every setter saves the whole object at once.
 */
package net.pellara.storages;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class WarningLimitStorage {

    private static WarningLimitStorage instance;
    private static SharedPreferences pref;
    private static final String NAME = "net.pellara.demo_" +
            WarningLimitStorage.class.getSimpleName();
    private static Gson gson = new Gson();

    //warning limits
    int hrLow       = 45;
    int hrHigh      = 150;
    int avhrLow     = 50;
    int avhrHigh    = 140;
    int siHigh      = 600;
    int parsLow     = 20;

    private WarningLimitStorage(){};

    /**
     * Reads the stored JSON only while no instance exists; later calls just rebind pref to the
     * caller's context and return the cached object.
     */
    public static synchronized WarningLimitStorage getInstance(Context context){
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        //создадим новый экземпляр, если нет в преференсе
        if (instance == null) {
            String gson_str = pref.getString(NAME, null);
            if (gson_str == null)
                instance = new WarningLimitStorage();
            else instance = gson.fromJson(gson_str, WarningLimitStorage.class);
        }
        return instance;
    }

    public void save(){

        SharedPreferences.Editor editor = pref.edit();

        //сохраняем себя в преференс
        String json = gson.toJson(instance);
        editor.putString(NAME, json);
        editor.apply();
    }

    public int getAvhrHigh() {
        return avhrHigh;
    }

    public int getAvhrLow() {
        return avhrLow;
    }

    public int getHrHigh() {
        return hrHigh;
    }

    public int getHrLow() {
        return hrLow;
    }

    public int getParsLow() {
        return parsLow;
    }

    public int getSiHigh() {
        return siHigh;
    }

    /**
     * Any int is accepted and saved at once; no ordering between a low and a high limit is
     * enforced here.
     */
    public void setAvhrHigh(int avhrHigh) {
        this.avhrHigh = avhrHigh;
        save();
    }

    public void setAvhrLow(int avhrLow) {
        this.avhrLow = avhrLow;
        save();
    }

    public void setHrHigh(int hrHigh) {
        this.hrHigh = hrHigh;
        save();
    }

    public void setHrLow(int hrLow) {
        this.hrLow = hrLow;
        save();
    }

    public void setParsLow(int parsLow) {
        this.parsLow = parsLow;
        save();
    }

    public void setSiHigh(int siHigh) {
        this.siHigh = siHigh;
        save();
    }
}
