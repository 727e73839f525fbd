/*
 * Reads and writes three flags in the shared preferences file through an in-memory SettingsClass.
 * loadSettings fills it, with notification and history on and restored off when a key is absent,
 * and saveSettings writes all three back. The getters and the restored setter touch only the
 * memory copy, so a change persists only once saveSettings runs.
 */
package com.obrefen.smstemplateplus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * MainActivity's view of the settings: the same preferences file and keys that SettingsActivity
 * loads and saves, held in a SettingsClass.
 */
public class TemplatesSettings {
	private SettingsClass settings;
	private SharedPreferences sharedsettings;

	public TemplatesSettings(Context context) {
		settings = new SettingsClass();
		sharedsettings = context.getSharedPreferences("com.obrefen.TemplatePrefsFile", Context.MODE_PRIVATE);
	}

	public void loadSettings() {
		settings.showNotification = sharedsettings.getBoolean("notification", true);
		settings.addToMsgHistory = sharedsettings.getBoolean("addhistory", true);
		settings.restored = sharedsettings.getBoolean("restored", false);
	}

	public void saveSettings() {
		SharedPreferences.Editor editor = sharedsettings.edit();
		editor.putBoolean("notification", settings.showNotification);
		editor.putBoolean("addhistory", settings.addToMsgHistory);
		editor.putBoolean("restored", settings.restored);
		// commit writes synchronously, so the values are on disk when saveSettings returns.
		editor.commit();
	}

	public boolean showNotification() {
		return settings.showNotification;
	}

	public boolean addToMsgHistory() {
		return settings.addToMsgHistory;
	}

	public boolean restored() {
		return settings.restored;
	}

	public void restored(boolean value) {
		settings.restored = value;
	}
}
