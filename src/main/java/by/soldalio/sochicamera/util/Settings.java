/*
 * Keeps the default tag filter in memory as a single settings instance and persists it in private
 * shared preferences. init binds the context once and loads the stored value. Setters change only
 * the in-memory copy until save writes it.
 */
package by.soldalio.sochicamera.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private static Settings instance = null;

    public static Settings getInstance() {
        if (instance == null) {
            synchronized (Settings.class) {
                if (instance == null) {
                    instance = new Settings();
                }
            }
        }
        return instance;
    }

    private static class Param {
        public static final String PREF_NAME = Settings.class.getName() + "_preference";
        public static final String PARAMETER_DEFAULT_TAG_FILTER = "defaultTagFilter";
    }

    private Context context;

    private String defaultTagFilter;


    private Settings() {
    }

    /**
     * Later calls are ignored, so the first context stays bound and a restore does not overwrite
     * unsaved changes.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            restore();
        }
    }

    /**
     * Resets the filter to the empty string and persists it at once.
     */
    public void clear() {
        setDefaultTagFilter("");
        save();
    }

    public void restore() {
        SharedPreferences preferences = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
        // The empty string serves as the default when nothing has been saved.
        defaultTagFilter = preferences.getString(Param.PARAMETER_DEFAULT_TAG_FILTER, "");
    }

    public void save() {
        SharedPreferences preferences = context.getSharedPreferences(Param.PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Param.PARAMETER_DEFAULT_TAG_FILTER, defaultTagFilter);
        editor.commit();
    }

    public String getDefaultTagFilter() {
        return defaultTagFilter;
    }

    /**
     * Changes stay in memory until save is called.
     */
    public void setDefaultTagFilter(String pDefaultTagFilter) {
        defaultTagFilter = pDefaultTagFilter;
    }
}
