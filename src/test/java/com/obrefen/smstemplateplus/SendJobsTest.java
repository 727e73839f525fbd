/*
 * Exercises the send screen end to end: a test seeds templates, opens SendSMSActivity by tapping a
 * row, fills the parameter fields and sends. It then plays the radio's part by firing the per-part
 * sent intents recorded by ShadowSmsManager. The helpers read what the app produced afterwards:
 * the last multipart send, the posted notifications, and the rows inserted through the content
 * resolver. Later tests cover an invalid number, cancel, copy and share, and contact suggestions
 * picked on the editor and on the send screen.
 */
package com.obrefen.smstemplateplus;

import static com.obrefen.smstemplateplus.Screens.dialog;
import static com.obrefen.smstemplateplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendJobsTest {
    /**
     * Appended twice, this lengthens a text past one SMS, so SmsManager splits it into the two
     * parts the tests report on one by one.
     */
    static final String PAD = " Please wait for me at the entrance of the station, next to the ticket machines, and keep your phone on.";

    @Before
    public void radio() {
        Device.installRadio();
        // Clears any send kept by the shadow, so sent() returns null until this test sends.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    static SendSMSActivity openSend(Screens s, int position) {
        // The row click asks MainActivity for the send screen; open then starts it from the
        // recorded request.
        s.list().performItemClick(s.row(position), position, position);
        return s.open(SendSMSActivity.class);
    }

    static ShadowSmsManager.TextMultipartParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** The radio reports one part as gone or failed. */
    static void report(ShadowSmsManager.TextMultipartParams sms, int part, int result) throws Exception {
        // Fires the part's sent PendingIntent with the given result code, as the radio does; idle
        // then lets the app's receiver run.
        sms.getSentIntents().get(part).send(RuntimeEnvironment.getApplication(), result, null);
        Screens.idle();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static String notice() {
        return shadowOf(notifications().get(0)).getContentText().toString();
    }

    static List<ShadowContentResolver.InsertStatement> history() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
    }

    static void fill(SendSMSActivity send, String... values) {
        LinearLayout fields = (LinearLayout)send.findViewById(R.id.lytSendSMS);
        // Fields are taken in child order, one per bracketed parameter of the template. If there
        // are more values than fields, getChildAt returns null and the setText call fails.
        for (int i = 0; i < values.length; i++) {
            ((EditText)fields.getChildAt(i)).setText(values[i]);
        }
    }

    @Test
    public void sendFillsTheTextAndReportsSentOnceEveryPartHasGone() throws Exception {
        Screens.seed("Late", "", "5550100", "Sorry [who], I am [minutes] minutes late." + PAD + PAD);
        Screens s = new Screens();
        SendSMSActivity send = openSend(s, 0);
        assertEquals("Late", text(send, R.id.lblSMSTitle));
        assertEquals("5550100", text(send, R.id.autoRecipients));
        // Two fields, one each for [who] and [minutes].
        assertEquals(2, ((LinearLayout)send.findViewById(R.id.lytSendSMS)).getChildCount());
        fill(send, "Al");
        // Filling only the first field leaves the second parameter in place.
        assertEquals("Sorry Al, I am [minutes] minutes late." + PAD + PAD, text(send, R.id.txtSendText));
        // "$5" checks that a value is inserted as literal text and not read as a group reference.
        fill(send, "Al", "$5");
        String filled = "Sorry Al, I am $5 minutes late." + PAD + PAD;
        assertEquals(filled, text(send, R.id.txtSendText));
        // Sending finishes the screen, so back returns to MainActivity before the radio reports.
        send.findViewById(R.id.btnSend).performClick();
        s.back(send);

        ShadowSmsManager.TextMultipartParams sms = sent();
        assertEquals("5550100", sms.getDestinationAddress());
        assertEquals(2, sms.getParts().size());
        assertEquals(filled, String.join("", sms.getParts()));
        // After one of two parts there is no notification yet. The notice, and the sent-box row
        // with address and body, come only once every part has reported OK.
        report(sms, 0, Activity.RESULT_OK);
        assertTrue(notifications().isEmpty());
        report(sms, 1, Activity.RESULT_OK);
        assertEquals("Message sent", notice());
        assertEquals("content://sms/sent", history().get(0).getUri().toString());
        assertEquals("5550100", history().get(0).getContentValues().getAsString("address"));
        assertEquals(filled, history().get(0).getContentValues().getAsString("body"));
    }

    @Test
    public void aFailedPartShowsItsFailureAndNeverSent() throws Exception {
        Screens.seed("Late", "", "5550100", "Sorry, late." + PAD + PAD);
        Screens s = new Screens();
        SendSMSActivity send = openSend(s, 0);
        send.findViewById(R.id.btnSend).performClick();
        s.back(send);
        // The first part fails, so the notice names the failure. The second part's later OK adds
        // no second notification and no history row.
        report(sent(), 0, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("Send failed (Generic failure)", notice());
        report(sent(), 1, Activity.RESULT_OK);
        assertEquals(1, notifications().size());
        assertTrue(history().isEmpty());
    }

    @Test
    public void anInvalidNumberKeepsTheScreenAndCancelSendsNothing() {
        Screens.seed("Late", "", "5550100", "Sorry");
        Screens s = new Screens();
        SendSMSActivity send = openSend(s, 0);
        // A name that is not a phone number makes send show an error dialog and keep the screen
        // open.
        TemplateJobsTest.type(send, R.id.autoRecipients, "Bob");
        send.findViewById(R.id.btnSend).performClick();
        assertEquals("Invalid phone number", shadowOf(dialog()).getMessage());
        assertFalse(send.isFinishing());
        send.findViewById(R.id.btnCancelSend).performClick();
        s.back(send);
        // Cancel finishes the screen without sending, so the shadow still holds no send.
        assertNull(sent());
    }

    @Test
    public void copyFromMenuAndTextTapAndShareUseTheFilledText() {
        Screens.seed("Late", "", "5550100", "Sorry [who]");
        Screens s = new Screens();
        SendSMSActivity send = openSend(s, 0);
        fill(send, "Al");
        ClipboardManager clipboard = (ClipboardManager)send.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy menu, and later a tap on the text itself, both put the currently filled text on
        // the clipboard. The second fill between them shows the copy is not stale.
        shadowOf(send).clickMenuItem(R.id.action_send_copy);
        assertEquals("Sorry Al", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(send.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        fill(send, "Bo");
        send.findViewById(R.id.txtSendText).performClick();
        assertEquals("Sorry Bo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(send).clickMenuItem(R.id.action_send_share);
        // Share starts a chooser that wraps an ACTION_SEND intent carrying the filled text.
        Intent chooser = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = (Intent)chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Sorry Bo", share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    /** Types into a recipient field and waits for the suggestions to show. */
    static AutoCompleteTextView suggest(Activity screen, int id, String typed) throws InterruptedException {
        AutoCompleteTextView field = (AutoCompleteTextView)screen.findViewById(id);
        field.requestFocus();
        field.setText(typed);
        // Suggestions are filtered off the main thread, so this waits in real time. It polls up to
        // 250 × 20 ms = 5 seconds, idling the looper each round so results can reach the field.
        for (int i = 0; i < 250 && !field.isPopupShowing(); i++) {
            Thread.sleep(20);
            Screens.idle();
        }
        assertTrue(field.isPopupShowing());
        return field;
    }

    /** Picks the first suggestion, as the keyboard's suggestion strip does. */
    static void pick(AutoCompleteTextView field) {
        // Position 0 commits the first suggestion.
        field.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    @Test
    public void contactSuggestionsFillTheEditorAndTheSendScreen() throws Exception {
        Device.installContacts();
        Screens s = new Screens();
        s.menu(R.id.action_add);
        EditSMSActivity edit = s.open(EditSMSActivity.class);
        // "ali" matches only the first contact. Its shown number is digits only, and its name
        // carries a colour span over the three matched letters, 0 to 3.
        AutoCompleteTextView field = suggest(edit, R.id.autoContacts, "ali");
        assertEquals(1, field.getAdapter().getCount());
        View suggestion = field.getAdapter().getView(0, null, (LinearLayout)field.getParent());
        assertEquals("Alice Smith", text(suggestion, R.id.txtAutoName));
        assertEquals("Mobile", text(suggestion, R.id.txtAutoType));
        assertEquals("5550100100", text(suggestion, R.id.txtAutoNumber));
        Spanned name = (Spanned)((TextView)suggestion.findViewById(R.id.txtAutoName)).getText();
        ForegroundColorSpan highlight = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, name.getSpanStart(highlight));
        assertEquals(3, name.getSpanEnd(highlight));
        pick(field);
        // Picking fills the field as "name, number", and saving stores the two apart as contact
        // and phonenumber.
        assertEquals("Alice Smith, 5550100100", field.getText().toString());
        TemplateJobsTest.type(edit, R.id.edtName, "Hi");
        TemplateJobsTest.type(edit, R.id.edtText, "Hello");
        edit.findViewById(R.id.btnSave).performClick();
        s.back(edit);
        SMSTemplate saved = TemplateJobsTest.stored(0);
        assertEquals("Alice Smith", saved.contact);
        assertEquals("5550100100", saved.phonenumber);

        SendSMSActivity send = openSend(s, 0);
        send.findViewById(R.id.autoRecipients).requestFocus();
        // A number typed over the template's recipient is the one sent to.
        TemplateJobsTest.type(send, R.id.autoRecipients, "5550123");
        send.findViewById(R.id.btnSend).performClick();
        s.back(send);
        assertEquals("5550123", sent().getDestinationAddress());
        send = openSend(s, 0);
        // "Jon" matches the second contact by name, and picking it sends to its digits-only
        // number.
        field = suggest(send, R.id.autoRecipients, "Jon");
        pick(field);
        send.findViewById(R.id.btnSend).performClick();
        s.back(send);
        assertEquals("5550199", sent().getDestinationAddress());

        s.row(0).findViewById(R.id.btnEdit).performClick();
        edit = s.open(EditSMSActivity.class);
        edit.findViewById(R.id.autoContacts).requestFocus();
        // Replacing the recipient with a bare number leaves toDisplay showing the number alone.
        TemplateJobsTest.type(edit, R.id.autoContacts, "5550123");
        edit.findViewById(R.id.btnSave).performClick();
        s.back(edit);
        assertEquals("5550123", TemplateJobsTest.stored(0).toDisplay());
    }
}
