/*
 * Keeps the app's user settings as one process-wide object, stored as a single Gson JSON string in
 * private SharedPreferences. The class-derived NAME serves as both the file name and the key.
 * getInstance must run first: it sets the shared pref handle and loads the object from JSON once,
 * or builds one with the field defaults. Every setter, and incCountSessionToday, changes a field
 * and then calls save, which rewrites the whole object, so each change is persisted on its own.
 */
package net.pellara.storages;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.GregorianCalendar;

import net.pellara.export.DateFormatter;

public class SettingsStorage {

    private static SettingsStorage instance;
    /**
     * Static, like gson, so Gson leaves it out of the stored JSON; only the instance fields are
     * written.
     */
    private static SharedPreferences pref;
    private static final String NAME = "net.pellara.demo_" +
            SettingsStorage.class.getSimpleName();
    private static Gson gson = new Gson();

    String dateToday;                   //дата последней сессии
    int countSessionToday = 0;          //количество сессий за сегодня

    int dataSource;                     //каким датчиком записывали
    int age;                            //возраст
    int sex;                            //пол
    int timeSession = 120;              //длительность сессии
    boolean isFirstLaunch = true;       //true, если запускаем первый раз

    //connection
    private String deviceName;
    private String deviceAddress;

    //reminder
    boolean isUseReminder             = true;   //использовать напоминание
    int     hourReminder              = 8;
    int     minReminder               = 0;

    //warning
    boolean isUseWarning              = false; //использовать предупреждения
    boolean isWarningSound            = true;   //использовать звуковое
    boolean isWarningVibration        = true;   //использовать вибрацию
    boolean isWarningNotification     = true;   //использовать уведомления


    private SettingsStorage(){};

    /**
     * The pref handle is refreshed from each caller's context, but the instance is read from
     * storage only on the first call; later calls return the same object even if the stored string
     * has changed since. Synchronized so that two concurrent first calls cannot each build an
     * instance.
     */
    public static synchronized SettingsStorage getInstance(Context context){
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        //создадим новый экземпляр, если нет в преференсе
        if (instance == null) {
            String gson_str = pref.getString(NAME, null);
            if (gson_str == null)
                instance = new SettingsStorage();
            else instance = gson.fromJson(gson_str, SettingsStorage.class);
        }
        return instance;
    }

    public void save(){

        // Relies on pref having been set by getInstance. It serializes the static instance, which
        // is the object every caller holds, and apply writes the change asynchronously.
        SharedPreferences.Editor editor = pref.edit();

        //сохраняем себя в преференс
        String json = gson.toJson(instance);
        editor.putString(NAME, json);
        editor.apply();
    }

    public int getAge() {
        return age;
    }

    /**
     * Sessions counted today; 0 when the last counted session was on another day.
     */
    public int getCountSessionToday() {
        // Compares today's formatted date with the stored one but does not reset the count. For
        // example, if the stored day is yesterday with count 3, this returns 0 while the field
        // still holds 3 until incCountSessionToday runs.
        String date = DateFormatter.formatDate(new GregorianCalendar().getTimeInMillis());
        return date.equals(dateToday) ? countSessionToday : 0;
    }

    public int getDataSource() {
        return dataSource;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getHourReminder() {
        return hourReminder;
    }

    public int getMinReminder() {
        return minReminder;
    }

    public int getSex() {
        return sex;
    }

    public int getTimeSession() {
        return timeSession;
    }

    public void incCountSessionToday() {
        long currentTime = new GregorianCalendar().getTimeInMillis();
        String date = DateFormatter.formatDate(currentTime);

        // Example: stored date is yesterday and count is 3; the count drops to 0, becomes 1 below,
        // dateToday moves to today, and the result is saved.
        if (!date.equals(dateToday)) {  //первая сессия сегодня
            countSessionToday = 0;
        }

        dateToday = date;
        countSessionToday += 1;

        save();
    }

    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public boolean isUseReminder() {
        return isUseReminder;
    }

    public boolean isUseWarning() {
        return isUseWarning;
    }

    public boolean isWarningNotification() {
        return isWarningNotification;
    }

    public boolean isWarningSound() {
        return isWarningSound;
    }

    public boolean isWarningVibration() {
        return isWarningVibration;
    }

    /**
     * Each setter stores the value as given, with no range check, and saves the whole object right
     * away.
     */
    public void setAge(int age) {
        this.age = age;
        save();
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
        save();
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
        save();
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        save();
    }

    public void setFirstLaunch(boolean firstLaunch) {
        isFirstLaunch = firstLaunch;
        save();
    }

    public void setHourReminder(int hourReminder) {
        this.hourReminder = hourReminder;
        save();
    }

    public void setMinReminder(int minReminder) {
        this.minReminder = minReminder;
        save();
    }

    public void setSex(int sex) {
        this.sex = sex;
        save();
    }

    public void setTimeSession(int timeSession) {
        this.timeSession = timeSession;
        save();
    }

    public void setUseReminder(boolean useReminder) {
        isUseReminder = useReminder;
        save();
    }

    public void setUseWarning(boolean useWarning) {
        isUseWarning = useWarning;
        save();
    }

    public void setWarningNotification(boolean warningNotification) {
        isWarningNotification = warningNotification;
        save();
    }

    public void setWarningSound(boolean warningSound) {
        isWarningSound = warningSound;
        save();
    }

    public void setWarningVibration(boolean warningVibration) {
        isWarningVibration = warningVibration;
        save();
    }
}
