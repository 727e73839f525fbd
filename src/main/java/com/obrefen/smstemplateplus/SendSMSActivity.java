/*
 * Lets the user fill in a template's bracketed parameters and choose a recipient, then hands the
 * finished template back to the activity that started it. onCreate reads the SingleTemplate from
 * the "template" extra and loads its text into an SMSTemplate, which extracts the parameters. It
 * then builds one EditText per parameter. Every edit runs updateText, which calls applyParameters
 * and SMSTemplate.setParameters and refreshes the preview. selectedName and selectedNumber hold a
 * contact picked from the autocomplete list and are cleared when the user types. Send copies the
 * recipient and filled text into the SingleTemplate, checks the number and returns it under
 * "result" with RESULT_OK.
 */
package com.obrefen.smstemplateplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class SendSMSActivity extends Activity {
	LinearLayout lyteditsms;
	AutoCompleteTextView recipientfield;
	TextView smstitle;
	TextView txtsendtext;
	TextView parameterslabel;
	private List<EditText> editTextList;
	/**
	 * smstemplate does the parameter extraction and substitution, while singletemplate is the
	 * serializable object received from the caller, updated on send and returned.
	 */
	private SMSTemplate smstemplate;
	private SingleTemplate singletemplate;
	/**
	 * A non-empty selectedName means a contact is chosen and selectedNumber is sent; an empty one
	 * means the recipient field's raw text is used as the number.
	 */
	String selectedName;
	String selectedNumber;
	/**
	 * Set only by numberOk when validation fails, then shown in the error dialog.
	 */
	String errMsg;
	
	public SendSMSActivity()
	{
		editTextList = new ArrayList<EditText>();
		selectedName = "";
		selectedNumber = "";
		errMsg = "";
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smstemplate = new SMSTemplate();
		final Intent intent = this.getIntent();
		singletemplate = (SingleTemplate) intent.getSerializableExtra("template");
		// setText must run before hasParameters and createTextviews, because the parameter list is
		// filled inside setText.
		smstemplate.setText(singletemplate.text);
		// Preloads the stored contact so that sending with an untouched recipient field keeps it.
		selectedName = singletemplate.contact;
		selectedNumber = singletemplate.phonenumber;
		
		setContentView(R.layout.activity_send_sms);
		// Show the Up button in the action bar.
		setupActionBar();
		
		smstitle = (TextView) findViewById(R.id.lblSMSTitle);
		smstitle.setText( singletemplate.name );

		recipientfield = (AutoCompleteTextView) findViewById(R.id.autoRecipients);
		recipientfield.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		
		ContactListAdapter contactAdapter = new ContactListAdapter(this, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		// A contact reported by the adapter is kept only while the field is applying a dropdown
		// completion; any other report clears the selection.
		contactAdapter.setContactNotify(new ContactNotify() {
			@Override
			public void callback(String name, String phonenumber) {
				if ( recipientfield.isPerformingCompletion() )
				{
					selectedName = name;
					selectedNumber = phonenumber;
				}
				else
				{
					selectedName = "";
					selectedNumber = "";				
				}
			}
		});
		
		recipientfield.setAdapter(contactAdapter);
		// The text is set before the TextWatcher below is attached, so this preset doesn't clear
		// the preloaded selection.
		recipientfield.setText(singletemplate.toDisplay());
		// Typing in the focused field drops the preloaded or picked contact, so the typed text is sent.
		recipientfield.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Changes made while unfocused or by a completion keep the selection, since the
				// adapter callback sets it during completion.
				if ( recipientfield.hasFocus() && !recipientfield.isPerformingCompletion() )
				{
					selectedName = "";
					selectedNumber = "";
				}
			}
		});

		txtsendtext = (TextView)findViewById(R.id.txtSendText);
		// The preview starts as the raw text, brackets included, until a parameter field changes.
		txtsendtext.setText(singletemplate.text);
		
		parameterslabel = (TextView) findViewById(R.id.lblParameters);
		// createTextviews reads the first created field, so it must only run when at least one
		// parameter exists.
		if ( smstemplate.hasParameters() )
		{
			parameterslabel.setVisibility(View.VISIBLE);
			this.createTextviews();
		}
		else
		{
			parameterslabel.setVisibility(View.GONE);
		}
		this.setButtonsOnClick();
	}

	private void setButtonsOnClick()
	{
		Button btnsend = (Button)findViewById(R.id.btnSend);
		btnsend.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With no chosen contact, typed text such as "+15551234" becomes phonenumber and
				// contact becomes "".
				if (selectedName.length() > 0)
				{
					singletemplate.contact = selectedName;
					singletemplate.phonenumber = selectedNumber;
				}
				else
				{
					singletemplate.contact = "";
					singletemplate.phonenumber = recipientfield.getText().toString();
				}
				// Rebuilds the filled text from the current fields. A field left empty keeps its
				// placeholder, so "Hello [name]" stays "Hello [name]".
				applyParameters();
				singletemplate.text = smstemplate.getSMSText();
				
				// singletemplate is already overwritten before this check, so after a failed check
				// the activity stays open and the next press overwrites it again.
				if (numberOk())
				{
					Intent resultIntent = new Intent();
					resultIntent.putExtra("result", singletemplate);
					setResult(Activity.RESULT_OK, resultIntent);
					finish();
				}
				else
				{
					alert("Error", errMsg);
				}
			}
		});
		
		Button btncancelsend = (Button)findViewById(R.id.btnCancelSend);
		btncancelsend.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// Cancel returns an empty intent, so the caller gets no template.
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();
			}
		});
		
		TextView sendText = (TextView)findViewById(R.id.txtSendText);
		sendText.setOnClickListener(new TextView.OnClickListener(){
			@Override
			public void onClick(View v) {
	
				copyToClipboard();
	
			}
		});
		
	
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "ServiceCast" })
	public void copyToClipboard() {
		TextView sendText = (TextView) findViewById(R.id.txtSendText);
		int sdk = android.os.Build.VERSION.SDK_INT;
		// Before Honeycomb the older android.text ClipboardManager is used; later versions store a
		// ClipData. Both copy the preview text, that is, the currently filled message.
		if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
		    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		    clipboard.setText(sendText.getText());
		} else {
		    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		    android.content.ClipData clip = android.content.ClipData.newPlainText("SMS Text",sendText.getText()); 
		    clipboard.setPrimaryClip(clip);
		}		
		Toast.makeText(getApplicationContext(), R.string.text_copied, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shares the preview text through a chooser and finishes without calling setResult, so the
	 * caller receives Android's default RESULT_CANCELED.
	 */
	public void shareText() {
		Intent resultIntent = new Intent();
		TextView sendText = (TextView) findViewById(R.id.txtSendText);
		 /* Call the share intent with the contents of the text box */ 
		 resultIntent.setAction(Intent.ACTION_SEND); 	
		 resultIntent.setType("text/plain");
		 resultIntent.putExtra(Intent.EXTRA_TEXT, sendText.getText()); 
		 startActivity(Intent.createChooser(resultIntent, "Send using")); 
		 finish();		
	}
	
	public boolean numberOk()
	{
		boolean valid = true;
	    if (!PhoneNumberUtils.isGlobalPhoneNumber(singletemplate.phonenumber))
	    {
	    	errMsg = "Invalid phone number";
	    	valid = false;
	    }
		return valid;
	}
	
	public void alert(String title, String msg)
	{
		new AlertDialog.Builder(this)
	    .setTitle(title)
	    .setMessage(msg)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(android.R.string.ok, null)
	    .show();
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {

		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_sm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the three handled items; other items defer to the superclass result.
		Boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button; navigate up one level
			// in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			break;
		case R.id.action_send_copy:
			copyToClipboard();
			break;
		case R.id.action_send_share:
			shareText();
			break;
		default : handled = super.onOptionsItemSelected(item); break;
		}
		
		return handled;
	}
	
	
	/**
	 * Appends one field per parameter in extraction order, gives the last one the Done action,
	 * focuses the first and asks for the soft keyboard.
	 */
	public void createTextviews() {
		lyteditsms = (LinearLayout) findViewById(R.id.lytSendSMS);
		List<String> smsparam = smstemplate.getParameters();

			for (int i = 0; i < smsparam.size(); i++)
			{
				// The loop index is used as the view id and matches the position in getParameters
				// and editTextList, which applyParameters relies on.
				lyteditsms.addView(editText(i, smsparam.get(i), i == smsparam.size()-1));
			}

			EditText choose = editTextList.get(0);
			choose.requestFocusFromTouch();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(choose, InputMethodManager.SHOW_IMPLICIT);
	}
	
	public void updateText()
	{
		applyParameters();
		txtsendtext.setText(smstemplate.getSMSText());
	}
	
	/**
	 * Collects the field texts in editTextList order. SMSTemplate substitutes only when this count
	 * equals its parameter count, so order and size must match. Example: "Hi [name] at [time]"
	 * with "Ann" and "" gives "Hi Ann at [time]". With no fields, both counts are 0 and the text
	 * stays unchanged.
	 */
	public void applyParameters() {

		List<String> aparams = new ArrayList<String>();
		
			for (int i = 0; i < editTextList.size(); i++)
			{
				EditText et = editTextList.get(i);

				aparams.add(et.getText().toString());
			}
		
		// and finally really apply the parameters
		smstemplate.setParameters(aparams);
	}
	
	private EditText editText(int id, String hint, boolean last) {
		LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixel values, so these margins don't scale with screen density.
		editLayoutParams.setMargins(5, 10, 5, 10);
		EditText editText = new EditText(this);
		editText.setLayoutParams(editLayoutParams);
		editText.setId(id); 
		editText.setHint(hint);
		editText.setSingleLine(true);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		if (last)
		{
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every keystroke refreshes the preview through applyParameters.
				updateText();
				
			}
		});
		// Fields are registered in creation order, which is the parameter order.
		editTextList.add(editText);
		return editText;
	}
	
}
