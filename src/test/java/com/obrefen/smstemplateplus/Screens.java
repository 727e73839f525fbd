/*
 * Each instance starts MainActivity through created, started and resumed. open and back then move
 * between it and one other screen, keeping the intent of the last request so back can return the
 * result to it, so open must come before back. idle runs the main looper's queued work, which
 * list, dialog and menu call before reading views so posted updates have landed.
 */
package com.obrefen.smstemplateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test harness: drives the app from MainActivity as a user does, handing screens and their results
 * between activities the way Android does.
 */
class Screens {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity main = controller.get();
    private Intent request;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves templates beforehand, as an earlier run of the app would have. */
    static void seed(String... nameContactPhoneText) {
        SMSTemplates templates = new SMSTemplates(RuntimeEnvironment.getApplication());
        // Arguments come in groups of four (name, contact, phone, text); a count that is not a
        // multiple of four runs past the array end.
        for (int i = 0; i < nameContactPhoneText.length; i += 4) {
            templates.Add(nameContactPhoneText[i], nameContactPhoneText[i + 1], nameContactPhoneText[i + 2], nameContactPhoneText[i + 3]);
        }
    }

    static String text(View parent, int id) {
        return ((TextView)parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static AlertDialog dialog() {
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void menu(int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    ListView list() {
        idle();
        return (ListView)main.findViewById(R.id.lvTemplates);
    }

    View row(int position) {
        return list().getChildAt(position);
    }

    /** Long-presses a row and picks an item of its context menu. */
    void contextMenu(int position, int item) {
        // The context menu opens as a dialog on the host, so the item is clicked on the latest
        // dialog.
        list().showContextMenuForChild(row(position));
        shadowOf(dialog()).clickOnItem(item);
        idle();
    }

    /** Starts the screen that MainActivity asked for, with MainActivity going to the background. */
    <T extends Activity> T open(Class<T> screen) {
        request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // MainActivity is paused and stopped first, as when another screen covers it.
        controller.pause().stop();
        T started = Robolectric.buildActivity(screen, request).setup().windowFocusChanged(true).get();
        // The window manager shows the new screen's window; the host leaves it hidden to views.
        started.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle();
        return started;
    }

    /** The screen has finished: MainActivity comes back and receives its result. */
    void back(Activity screen) {
        assertTrue(screen.isFinishing());
        // Restart, then result, then resume: the result reaches MainActivity after it is started
        // and before it resumes, the order Android uses.
        controller.restart();
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
        idle();
    }
}
