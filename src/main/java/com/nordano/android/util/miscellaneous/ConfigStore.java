/*
 * Stores a flat key/value config map in nine SharedPreferences files. create returns a writer that
 * opens each file once. saveConfig then writes one batch per file with apply(). It maps config
 * keys to pref keys, mostly under the same name with a few renamed, and stores "" for any key
 * missing from the map. Which announcement keys are written, and where "m" comes from, depends on
 * the app_type string resource.
 */
package com.nordano.android.util.miscellaneous;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import res.R;

public class ConfigStore {
    /**
     * Each call builds a new writer. No state is kept between calls.
     */
    public static ConfigWriter create(Context context) {
        return new ConfigWriter(context);
    }

    public static class ConfigWriter {
        private final Context context;
        private final SharedPreferences keyPrefs,
                webPrefs,
                prePrefs,
                cdnPrefs,
                mPrefs,
                nnPrefs,
                websitePrefs,
                sPrefs,
                susPrefs;

        /**
         * Set by saveConfig before any read. getConfigValue is only reached after that assignment.
         */
        private HashMap<String, String> config;

        public ConfigWriter(Context context) {
            this.context = context;
            this.keyPrefs = context.getSharedPreferences("key", Context.MODE_PRIVATE);
            this.webPrefs = context.getSharedPreferences("web", Context.MODE_PRIVATE);
            this.prePrefs = context.getSharedPreferences("pre", Context.MODE_PRIVATE);
            this.cdnPrefs = context.getSharedPreferences("cdn", Context.MODE_PRIVATE);
            this.mPrefs = context.getSharedPreferences("m", Context.MODE_PRIVATE);
            this.nnPrefs = context.getSharedPreferences("nn", Context.MODE_PRIVATE);
            this.websitePrefs = context.getSharedPreferences("website", Context.MODE_PRIVATE);
            this.sPrefs = context.getSharedPreferences("s", Context.MODE_PRIVATE);
            this.susPrefs = context.getSharedPreferences("sus", Context.MODE_PRIVATE);
        }

        private String getConfigValue(String key) {
            // A missing key gives "". A key mapped to null returns null, and putString with null
            // removes that pref.
            return config.getOrDefault(key, "");
        }

        public void saveConfig(HashMap<String, String> config) {
            // An empty map writes nothing and keeps every previous pref. A non-empty but partial
            // map still overwrites every listed pref, with missing keys stored as "".
            if (config.isEmpty()) return;
            this.config = config;
            // The config key "referer-flix" is stored under the pref name "referer".
            webPrefs.edit()
                    .putString("search-path", getConfigValue("search-path"))
                    .putString("search-path-end", getConfigValue("search-path-end"))
                    .putString("referer", getConfigValue("referer-flix"))
                    .putString("support", getConfigValue("support"))
                    .apply();
            cdnPrefs.edit().putString("cdn", getConfigValue("cdn")).apply();
            keyPrefs.edit().putString("key", getConfigValue("key")).apply();
            websitePrefs.edit()
                    .putString("website", getConfigValue("website"))
                    .putString("gplay_link", getConfigValue("gplay_link"))
                    .putString("website_app_download", getConfigValue("website_app_download"))
                    .putString("website_check_update", getConfigValue("website_check_update"))
                    .apply();
            // The config key "a_switch" is stored under the pref name "ad". The other keys keep
            // their names.
            sPrefs.edit()
                    .putString("user_agent", getConfigValue("user_agent"))
                    .putString("acc_size_limit", getConfigValue("acc_size_limit"))
                    .putString("cwl_limit", getConfigValue("cwl_limit"))
                    .putString("anti_spam", getConfigValue("anti_spam"))
                    .putString("gc_switch", getConfigValue("gc_switch"))
                    .putString("c_switch", getConfigValue("c_switch"))
                    .putString("v_switch", getConfigValue("v_switch"))
                    .putString("a_per_min", getConfigValue("a_per_min"))
                    .putString("a_per_min_switch", getConfigValue("a_per_min_switch"))
                    .putString("a_open_switch", getConfigValue("a_open_switch"))
                    .putString("a_banner_switch", getConfigValue("a_banner_switch"))
                    .putString("a_per_info", getConfigValue("a_per_info"))
                    .putString("clear_g", getConfigValue("clear_g"))
                    .putString("play_with_nordano", getConfigValue("play_with_nordano"))
                    .putString("ad", getConfigValue("a_switch"))
                    .apply();
            // p_bol and status are reset to false and "" on every save, whatever the config holds.
            prePrefs.edit()
                    .putString("pre", getConfigValue("pre"))
                    .putBoolean("p_bol", false)
                    .putString("status", "")
                    .apply();
            susPrefs.edit()
                    .putString("sus", getConfigValue("sus"))
                    .apply();
            // The pro build always stores m = "no", which lets OpenNordaNo show update prompts.
            // Other builds take m from the config key named by a string resource and leave the
            // title and banner notice prefs unchanged. apply() updates the in-memory prefs at
            // once, so the read of "m" right after this in OpenNordaNo sees the new value.
            if (context.getString(R.string.app_type).equals("pro")) {
                mPrefs.edit()
                        .putString("m", "no")
                        .apply();
                // The _pro suffix is dropped when storing, so readers use the same pref names in
                // both build types.
                nnPrefs.edit()
                        .putString("ann_nonuser_stay", getConfigValue("ann_nonuser_stay_pro"))
                        .putString("ann_nonuser", getConfigValue("ann_nonuser_pro"))
                        .putString("ann_nonuser_title", getConfigValue("ann_nonuser_title_pro"))
                        .putString("ann_user_stay", getConfigValue("ann_user_stay_pro"))
                        .putString("ann_user", getConfigValue("ann_user_pro"))
                        .putString("ann_user_title", getConfigValue("ann_user_title_pro"))
                        .putString("banner_notice_title", getConfigValue("banner_notice_title"))
                        .putString("banner_notice_message", getConfigValue("banner_notice_message"))
                        .apply();
            } else {
                // The resource gives the name of the config key to read. If that key is absent,
                // "m" becomes "" and OpenNordaNo's "no" check fails, so no update prompt is shown.
                mPrefs.edit()
                        .putString("m", getConfigValue(context.getString(R.string.m_pref_config_key)))
                        .apply();
                // The _xm suffix is dropped the same way, into the same pref names used by the pro
                // branch.
                nnPrefs.edit()
                        .putString("ann_nonuser_stay", getConfigValue("ann_nonuser_stay_xm"))
                        .putString("ann_nonuser", getConfigValue("ann_nonuser_xm"))
                        .putString("ann_user_stay", getConfigValue("ann_user_stay_xm"))
                        .putString("ann_user", getConfigValue("ann_user_xm"))
                        .apply();
            }
        }
    }
}
