/*
 * Edits one SMS template that arrives as the "template" extra and returns it as the "result" extra
 * with RESULT_OK. An index of -1 means a new template, so the fields start empty. The recipient
 * field autocompletes contacts through ContactListAdapter. selectedName and selectedNumber record
 * whether the recipient is a picked contact: the adapter callback sets them during a completion,
 * and manual typing clears them. On save, a picked contact stores its name and number; otherwise
 * the raw field text becomes the number with an empty contact. Validation must pass before the
 * result is returned.
 */
package com.obrefen.smstemplateplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;

public class EditSMSActivity extends Activity {

    /**
     * -1 marks a new template; any other value is the position of the stored entry that
     * MainActivity updates.
     */
    private int templateindex = -1;
    private TextView tname;
    private AutoCompleteTextView trecipient;
    private EditText ttext;
    private SingleTemplate singletemplate;
    /**
     * Seeded from the incoming template in onCreate, so an existing contact survives a save when
     * the recipient field is left untouched.
     */
    private String selectedName = "";
    private String selectedNumber = "";
    /**
     * Rebuilt by each inputsOK call and shown by the save handler when validation fails.
     */
    private String errMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        singletemplate = (SingleTemplate)i.getSerializableExtra("template");

        selectedName = singletemplate.contact;
        selectedNumber = singletemplate.phonenumber;

        setContentView(R.layout.activity_edit_sms);

        // Show the Up button in the action bar.
        setupActionBar();

        tname = (TextView)findViewById(R.id.edtName);
        trecipient = (AutoCompleteTextView)findViewById(R.id.autoContacts);
        ttext = (EditText)findViewById(R.id.edtText);
        // Starts with no cursor; each cursor comes from filtering as the user types.
        ContactListAdapter contactAdapter = new ContactListAdapter(this, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        contactAdapter.setContactNotify(new ContactNotify() {

            @Override
            public void callback(String name, String phonenumber) {
                // convertToString can run outside a user pick; only a completion in progress
                // counts, and any other call clears the selection so the typed text is used
                // instead.
                if (trecipient.isPerformingCompletion()) {
                    selectedName = name;
                    selectedNumber = phonenumber;
                } else {
                    selectedName = "";
                    selectedNumber = "";
                }
            }
        });
        trecipient.setAdapter(contactAdapter);
        setOnClickHandlers();

        templateindex = singletemplate.index;
        if (templateindex != -1) {
            tname.setText(singletemplate.name);
            // The text watcher is attached only after this fill, so setting the field here does
            // not clear the contact copied from the template.
            trecipient.setText(singletemplate.toDisplay());
            ttext.setText(singletemplate.text);
        }
        // Typing in the focused field drops the picked contact, so the typed text is saved.
        trecipient.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A completion also changes the text, so the isPerformingCompletion check keeps
                // the contact that was just picked. The focus check lets changes made while the
                // field is unfocused keep the selection.
                if (trecipient.hasFocus() && !trecipient.isPerformingCompletion()) {
                    selectedName = "";
                    selectedNumber = "";
                }
            }
        });

    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {

        getActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_sm, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. Use NavUtils to
                // navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    private void setOnClickHandlers() {
        // onclick handler for save button
        Button btnsave = (Button)findViewById(R.id.btnSave);
        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Writes the edits into the same object that is returned; the kept index tells
                // MainActivity which stored entry to replace.
                singletemplate.index = templateindex;
                singletemplate.name = tname.getText().toString();
                // With a picked contact, the field's "name, number" text is ignored in favor of
                // the stored pair. With nothing picked, typing "12345" saves contact "" and number
                // "12345".
                if (selectedName.length() > 0) {
                    singletemplate.contact = selectedName;
                    singletemplate.phonenumber = selectedNumber;
                } else {
                    singletemplate.contact = "";
                    singletemplate.phonenumber = trecipient.getText().toString();
                }
                singletemplate.text = ttext.getText().toString();
                // On failure the screen stays open with the error dialog, and no result is set.
                if (inputsOK()) {
                    Intent intent = new Intent();
                    intent.putExtra("result", singletemplate);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    alert("Error", errMsg);
                }
            }
        });

        // onclick handler for cancel button
        Button btncancel = (Button)findViewById(R.id.btnCancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Cancel returns an empty intent, which MainActivity ignores because it acts only
                // on RESULT_OK.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

        // onclick handler for param button
        Button btnparam = (Button)findViewById(R.id.btnParam);
        btnparam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParam();
            }
        });
    }

    /**
     * Checks only the name and text; the recipient is not validated. With both fields empty,
     * errMsg becomes "- Invalid template name\n- Invalid SMS text\n" and the result is false.
     */
    public boolean inputsOK() {
        boolean res = true;
        String errName = "- Invalid template name";
        String errText = "- Invalid SMS text";
        errMsg = "";
        if (singletemplate.name.length() == 0) {
            errMsg += (errName + "\n");
            res = false;
        }
        if (singletemplate.text.length() == 0) {
            errMsg += (errText + "\n");
            res = false;
        }
        return res;
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    public void alert(String title, String msg) {
        (new AlertDialog.Builder(this))
            .setTitle(title)
            .setMessage(msg)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * Asks for a parameter hint and inserts it at the SMS text cursor wrapped in brackets with a
     * trailing space; the hint "date" inserts "[date] ", and an empty hint inserts "[] ".
     */
    private void getParam() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Insert parameter");
        alert.setMessage("Enter parameter hint");
        // input control
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog,int whichButton){
                Editable value = input.getText();
                // insert the parameter placeholder at the caret
                int caretpos = ttext.getSelectionStart();
                Editable e = ttext.getText();
                String p = "[" + value.toString() + "] ";
                e.insert(caretpos, p);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int whichButton){
                // canceled
            }
        });
        alert.show();
    }
}
