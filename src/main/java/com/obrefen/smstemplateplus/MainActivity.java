/*
 * Main screen that lists the stored SMS templates. A tap opens SendSMSActivity, the context menu
 * edits or deletes, and the options menu adds a template, opens settings or shows the about
 * dialog. Each child screen gets a SingleTemplate copy under a request code, and onActivityResult
 * applies the returned copy by adding, updating and sorting, or sending. Settings and templates
 * are saved on every pause, and templates are reloaded on start when the settings report a
 * restore. sendSMS splits a message into parts, sends them together, and uses one broadcast
 * receiver with msgcount to report success once all parts have gone.
 */
package com.obrefen.smstemplateplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class MainActivity extends Activity {

    static final String TAG = "sms templates";
    /**
     * Matched in onActivityResult; REQUEST_SETTINGS has no case there, so any settings result is
     * ignored.
     */
    static final int REQUEST_NEW = 1, REQUEST_EDIT = 2, REQUEST_SEND = 3;
    static final int REQUEST_SETTINGS = 4;

    private final Context context = this;
    private ListView lvtemplates;
    private SMSListAdapter smslistadapter;
    private SMSTemplates smstemplates;
    /**
     * At most one receiver is registered at a time: sendSMS replaces it on each send, and
     * onDestroy unregisters the last one.
     */
    private BroadcastReceiver sentReceiver;
    private InterstitialAd interstitial;
    private TemplatesSettings settings;
    /**
     * Set to the part count before each send and lowered by one for each part reported sent;
     * reaching zero triggers the success notice.
     */
    private int msgcount = 0; // sent message count

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        settings = new TemplatesSettings(context);
        smstemplates = new SMSTemplates(context);

        lvtemplates = (ListView)findViewById(R.id.lvTemplates);
        smslistadapter = new SMSListAdapter(this, smstemplates);
        // Row edit actions in the list adapter report a position, which opens the editor for that
        // template.
        smslistadapter.setEditNotify(new AppNotify() {
            @Override
            public void callback(int itemindex) {
                showEdit(itemindex);
            }
        });
        lvtemplates.setAdapter(smslistadapter);

        // OnItemClickListener
        lvtemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list position doubles as the index into smstemplates.
                showSend(position);
            }
            });

        // register contextual menu
        registerForContextMenu(lvtemplates);

        Button btnupgrade = (Button)findViewById(R.id.btnUpgrade);
        btnupgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme needs an app that handles it; if none does, the same
                    // listing opens as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.smstemplatepluspro")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.example.smstemplatepluspro")));
                }
            }
        });

        // ADMOB code
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdView adView = (AdView) findViewById(R.id.adView);
        // One request object is used for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Both settings and templates are written on every pause, so any changes made in
        // onActivityResult are persisted when the activity next leaves the foreground.
        settings.saveSettings();
        smstemplates.Save();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (settings != null) {
            settings.loadSettings();
            // A restored flag means stored templates changed outside this screen. They are
            // reloaded once, then the flag is cleared and saved so the next start skips the
            // reload.
            if (settings.restored() && (smstemplates != null)) {
                smstemplates.Load();
                smslistadapter.notifyDataSetChanged();
                settings.restored(false);
                settings.saveSettings();
            }
        }
    }

    // Invoke displayInterstitial() when you are ready to display an interstitial.
    public void displayInterstitial() {
        // If the ad has not finished loading, nothing is shown and the back press proceeds
        // normally.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    protected void onDestroy() {
        if (sentReceiver != null) {
            unregisterReceiver(sentReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which finishes the activity.
        displayInterstitial();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void showNew() {
        SingleTemplate st = new SingleTemplate();
        // Index -1 tells EditSMSActivity this is a new template.
        st.index = -1;
        st.name = "";
        st.contact = "";
        st.phonenumber = "";
        st.text = "";
        Intent i = new Intent(context, EditSMSActivity.class);
        i.putExtra("template", st);
        startActivityForResult(i, REQUEST_NEW);
    }

    public void showEdit(int index) {
        // Copies the stored fields into a fresh object, so the stored entry changes only when
        // REQUEST_EDIT comes back with RESULT_OK.
        SingleTemplate st = new SingleTemplate();
        st.index = index;
        st.name = smstemplates.get(index).name;
        st.contact = smstemplates.get(index).contact;
        st.phonenumber = smstemplates.get(index).phonenumber;
        st.text = smstemplates.get(index).getText().toString();
        Intent i = new Intent(context, EditSMSActivity.class);
        i.putExtra("template", st);
        startActivityForResult(i, REQUEST_EDIT);
    }

    public void showSend(int index) {
        SingleTemplate st = new SingleTemplate();
        st.index = index;
        st.name = smstemplates.get(index).name;
        st.contact = smstemplates.get(index).contact;
        st.phonenumber = smstemplates.get(index).phonenumber;
        st.text = smstemplates.get(index).getText();
        Intent i = new Intent(context, SendSMSActivity.class);
        i.putExtra("template", st);
        startActivityForResult(i, REQUEST_SEND);
    }

    public void showSettings() {
        Intent i = new Intent(context, SettingsActivity.class);
        startActivityForResult(i, REQUEST_SETTINGS);
    }

    public void showAbout() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.about_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void showNotification(String NotifyMsg) {
        // With notifications enabled, each message reuses notification id 0 and replaces the
        // previous one; otherwise a short toast is shown.
        if (settings.showNotification() == true) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_notification)
                            .setTicker(NotifyMsg)
                            .setContentTitle("SMS Template+")
                            .setContentText(NotifyMsg)
                            .setAutoCancel(true);
            Intent notIntent = new Intent();

            PendingIntent pi = PendingIntent.getActivity(this, 0, notIntent, 0);
            mBuilder.setContentIntent(pi);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, mBuilder.build());
        } else {
            Toast.makeText(getBaseContext(), NotifyMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_NEW: {
                if(resultCode == RESULT_OK)
                {
                    SingleTemplate newtemplate = (SingleTemplate)data.getSerializableExtra("result");
                    // Unlike the edit branch, no Save call is made here; onPause writes the list
                    // when the activity next pauses.
                    smstemplates.Add(newtemplate.name, newtemplate.contact, newtemplate.phonenumber, newtemplate.text);
                    smslistadapter.notifyDataSetChanged();
                }
                break;
            }
            case REQUEST_EDIT: {
                if(resultCode == RESULT_OK)
                {
                    SingleTemplate newtemplate = (SingleTemplate)data.getSerializableExtra("result");
                    // The index carried through the editor picks the stored entry to overwrite.
                    // Sorting afterwards can move that entry, so the list is refreshed.
                    int index = newtemplate.index;
                    smstemplates.get(index).name = newtemplate.name;
                    smstemplates.get(index).contact = newtemplate.contact;
                    smstemplates.get(index).phonenumber = newtemplate.phonenumber;
                    smstemplates.get(index).setText(newtemplate.text);
                    smstemplates.Save();
                    smstemplates.sort();
                    smslistadapter.notifyDataSetChanged();
                }
                break;
            }
            case REQUEST_SEND: {
                if(resultCode == RESULT_OK)
                {
                    SingleTemplate sendtemplate = (SingleTemplate)data.getSerializableExtra("result");
                    // Sends the number and text returned by the send screen rather than the stored
                    // template's values.
                    sendSMS(sendtemplate.phonenumber, sendtemplate.text);
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean res = true;
        switch (id) {
            case R.id.action_settings:
                showSettings();
                break;

            case R.id.action_add:
                showNew();
                break;

            case R.id.action_about:
                showAbout();
                break;

            default: res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sms_list_menu, menu);
        menu.setHeaderTitle("SMS template");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // position is the long-pressed row; info is final so the delete listener can read it
        // later.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.menuedit:
                // Only opens the editor; the change itself is applied in onActivityResult.
                showEdit(info.position);
                smslistadapter.notifyDataSetChanged();
                break;
            case R.id.menudelete:
                // The entry is removed only if the user confirms.
                new AlertDialog.Builder(this)
                    .setTitle("Delete confirmation")
                    .setMessage("Do you really want to delete " + smstemplates.get(info.position).name + "?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            smstemplates.deleteItem(info.position);
                            smslistadapter.notifyDataSetChanged();
                        }})
                     .setNegativeButton(android.R.string.no, null).show();
                break;
            // Unhandled items return false so other handlers may process them.
            default: res = false;
        }
        return res;
    }

    private void sendSMS(String phoneNumber, String message) {

        String SENT = "SMS_SENT";
        ArrayList<PendingIntent> sentPendingIntents = new ArrayList<PendingIntent>();

        final String sentNumber = phoneNumber;
        final String sentBody = message;

        Intent sentIntent = new Intent(SENT);
        // Limits the sent-status broadcast to this app's own receiver.
        sentIntent.setPackage(getPackageName());
        sentIntent.putExtra("phonenumber", phoneNumber);
        sentIntent.putExtra("body", message);

        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused across
        // sends with its extras replaced. That one intent is also given for every part.
        PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // only one receiver may count the sent parts
        if (sentReceiver != null) {
            // Unregistering the previous receiver before registering a new one stops two receivers
            // from lowering the same msgcount.
            unregisterReceiver(sentReceiver);
        }
        sentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context t, Intent i) {
                // Runs once per part with that part's send status.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        // The count falls only on success. For a 3-part message, msgcount goes 3,
                        // 2, 1, 0 and the notice and history entry happen once at 0; any failed
                        // part keeps it above zero, so no success notice follows.
                        msgcount--;
                        if (msgcount == 0) {
                            showNotification("Message sent");
                            // add item to send history
                            if (settings.addToMsgHistory()) {
                                ContentValues values = new ContentValues();

                                // Uses the number and body captured when this send started, not
                                // the broadcast's extras.
                                values.put("address", sentNumber);
                                values.put("body", sentBody);
                                // The copy goes into the system sent-messages box only when the
                                // history setting is on.
                                getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                            }
                        }
                        break;
                    // Each known failure code gets its own notice; any other code is ignored.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        showNotification("Send failed (Generic failure)");
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        showNotification("Send failed (No service)");
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        showNotification("Send failed (Null PDU)");
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        showNotification("Send failed (No Network)");
                        break;
                }
            }};
        // Registered before sending so that no status broadcast arrives without a receiver.
        registerReceiver(sentReceiver, new IntentFilter(SENT));

        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the text into chunks that each fit one SMS; a short message yields
        // a single part.
        ArrayList<String> parts = smsManager.divideMessage(message);
        for (int j = 0; j < parts.size(); j++) {
            sentPendingIntents.add(j, sentPI);
        }
        // Set before sending so that part results arriving quickly count down from the full total.
        msgcount = parts.size();

        // No delivery intents are passed, so only the sent status of each part is tracked.
        smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentPendingIntents, null);
    }//sendSMS

}
