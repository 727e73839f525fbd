/*
 * Covers the settings screen and the main screen's other menu and button actions. openSettings
 * reaches SettingsActivity through the menu, and leave finishes it with back, so each test can
 * reopen it and see what was saved. The tests check the notification and history choices against a
 * real send, backup and restore on external storage, the about dialog, the upgrade link and Up
 * navigation.
 */
package com.obrefen.smstemplateplus;

import static com.obrefen.smstemplateplus.Screens.dialog;
import static com.obrefen.smstemplateplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    static SettingsActivity openSettings(Screens s) {
        s.menu(R.id.action_settings);
        return s.open(SettingsActivity.class);
    }

    static void leave(Screens s, Activity screen) {
        screen.onBackPressed();
        s.back(screen);
    }

    static CheckBox box(Activity screen, int id) {
        return (CheckBox)screen.findViewById(id);
    }

    @Test
    public void settingsShowAndSaveBothChoicesAndSendingFollowsThem() throws Exception {
        Device.installRadio();
        Screens.seed("Late", "", "5550100", "Sorry");
        Screens s = new Screens();
        SettingsActivity settings = openSettings(s);
        // With no saved preferences both boxes start checked; the reopen after leave shows the
        // unchecked state was stored.
        assertTrue(box(settings, R.id.checkNotification).isChecked());
        assertTrue(box(settings, R.id.checkMsgHistory).isChecked());
        box(settings, R.id.checkNotification).performClick();
        box(settings, R.id.checkMsgHistory).performClick();
        leave(s, settings);
        settings = openSettings(s);
        assertFalse(box(settings, R.id.checkNotification).isChecked());
        assertFalse(box(settings, R.id.checkMsgHistory).isChecked());
        leave(s, settings);

        SendSMSActivity send = SendJobsTest.openSend(s, 0);
        send.findViewById(R.id.btnSend).performClick();
        s.back(send);
        // "Sorry" fits in one part, so reporting part 0 completes the send. With notification off
        // a toast appears instead, and with history off nothing is inserted.
        SendJobsTest.report(SendJobsTest.sent(), 0, Activity.RESULT_OK);
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertTrue(SendJobsTest.notifications().isEmpty());
        assertTrue(SendJobsTest.history().isEmpty());
    }

    @Test
    public void backupThenRestoreListsTheBackedUpTemplatesAgain() {
        // Backup and restore both need mounted storage; without this line,
        // backupNeedsMountedStorage shows backup disabled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Screens.seed("Amy", "", "5550199", "Hi Amy");
        Screens s = new Screens();
        SettingsActivity settings = openSettings(s);
        // Restore starts disabled before any backup file is written.
        assertFalse(settings.findViewById(R.id.btnSettingsRestore).isEnabled());
        settings.findViewById(R.id.btnSettingsBackup).performClick();
        assertEquals("Templates backup successful!", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.getBackupFile().exists());
        leave(s, settings);

        // Context menu item 1 plus Yes deletes the only template; with no templates left, backup
        // is disabled as well.
        s.contextMenu(0, 1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, s.list().getChildCount());
        settings = openSettings(s);
        assertFalse(settings.findViewById(R.id.btnSettingsBackup).isEnabled());
        settings.findViewById(R.id.btnSettingsRestore).performClick();
        // Restore asks first; the extra idle lets work posted after the Yes finish before the
        // toast is read.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("Templates restore successful!", ShadowToast.getTextOfLatestToast());
        leave(s, settings);
        assertEquals(1, s.list().getChildCount());
        assertEquals("Amy", text(s.row(0), R.id.txtTemplateName));
        // The default of true shows the flag was written as false by the time the main screen
        // shows the restored list.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("com.obrefen.TemplatePrefsFile", 0).getBoolean("restored", true));
    }

    @Test
    public void backupNeedsMountedStorage() {
        Screens.seed("Amy", "", "5550199", "Hi Amy");
        Screens s = new Screens();
        SettingsActivity settings = openSettings(s);
        assertFalse(settings.findViewById(R.id.btnSettingsBackup).isEnabled());
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        Screens s = new Screens();
        s.menu(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        // The dialog's content view holds the name and version as its first two TextViews.
        ViewGroup content = (ViewGroup)((ViewGroup)about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("SMS Template+", ((TextView)content.getChildAt(0)).getText().toString());
        assertEquals("Version 1.0", ((TextView)content.getChildAt(1)).getText().toString());
    }

    @Test
    public void upgradeOpensTheStorePageOrElseTheWebPage() {
        Screens s = new Screens();
        s.main.findViewById(R.id.btnUpgrade).performClick();
        // The host starts an activity without checking that it resolves, so the first click yields
        // the store link.
        assertEquals("market://details?id=com.example.smstemplatepluspro", shadowOf(s.main).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.example.smstemplatepluspro";
        // With resolution checked and only the web link resolvable, the store link fails to start
        // and the app falls back to the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        s.main.findViewById(R.id.btnUpgrade).performClick();
        assertEquals(web, shadowOf(s.main).getNextStartedActivity().getDataString());
    }

    static void assertUpLeadsToMain(Activity screen) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // Clicking home triggers Up; the parent intent comes from the screen's declared parent,
        // which must be MainActivity.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(screen).getComponent().getClassName());
    }

    @Test
    public void upFromEachScreenLeadsToMain() {
        Screens.seed("Amy", "", "5550199", "Hi Amy");
        Screens s = new Screens();
        s.menu(R.id.action_add);
        assertUpLeadsToMain(s.open(EditSMSActivity.class));
        assertUpLeadsToMain(SendJobsTest.openSend(s, 0));
        s.menu(R.id.action_settings);
        assertUpLeadsToMain(s.open(SettingsActivity.class));
    }
}
