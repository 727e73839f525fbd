/*
 * Serializable settings holder whose field initializers serve as defaults before any preferences
 * load.
 */
package com.obrefen.smstemplateplus;

import java.io.Serializable;

public class SettingsClass implements Serializable {
	private static final long serialVersionUID = 1L;
	public boolean showNotification = true;
	public boolean addToMsgHistory = true;
	public boolean restored = false;
	public boolean isPremium = false;
}
