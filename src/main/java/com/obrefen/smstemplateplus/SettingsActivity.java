/*
 * Settings screen whose two checkboxes are written to SharedPreferences as soon as they change,
 * plus backup and restore of the template file. Backup and restore copy between the app's private
 * templates.json and a fixed file at the root of external storage. settings mirrors the stored
 * preferences: loadSettings fills it at start, and each saveSettings writes all three flags from
 * it. Button enabled states come from canBackup and canRestore when the screen is created. Restore
 * runs only after a confirmation dialog and then records the restored flag.
 */
package com.obrefen.smstemplateplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SettingsActivity extends Activity {
	/**
	 * saveSettings writes every field, so loadSettings must fill them before any listener can
	 * save.
	 */
	private SettingsClass settings;
	private SharedPreferences sharedsettings;
	private final String BACKUP_FILENAME = "smstemplateplus.backup";
	/**
	 * Holds the activity so the dialog builder inside the anonymous click listener can use it,
	 * since this there refers to the listener.
	 */
	private Context context = this;
	// UI Element definitions
	private CheckBox addhistory;
	private Button btnBackup;
	private Button btnRestore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Show the Up button in the action bar.
		setupActionBar();
		
		settings = new SettingsClass();
		// MODE_PRIVATE keeps the preferences file private to the app.
		sharedsettings = getSharedPreferences("com.obrefen.TemplatePrefsFile", MODE_PRIVATE);
		// Loading happens before setChecked, and each setChecked comes before its listener is
		// attached, so setting the initial state doesn't trigger a save.
		loadSettings();

		final CheckBox shownotification = (CheckBox) findViewById(R.id.checkNotification);
		shownotification.setChecked(this.settings.showNotification);
		shownotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.showNotification = isChecked;
				saveSettings();
			}
		});
    	
		this.addhistory = (CheckBox) findViewById(R.id.checkMsgHistory);
		this.addhistory.setChecked(this.settings.addToMsgHistory);
		this.addhistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.addToMsgHistory = isChecked;
				saveSettings();
			}
		});
		
		this.btnBackup = (Button) findViewById(R.id.btnSettingsBackup);
		// Both buttons' enabled states are evaluated only here, when the screen is created.
		this.btnBackup.setEnabled(canBackup());
		this.btnBackup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performBackup();
            }
		});
		
		this.btnRestore = (Button) findViewById(R.id.btnSettingsRestore);
		this.btnRestore.setEnabled(canRestore());
		this.btnRestore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Verify restore action
				new AlertDialog.Builder(context)
			    .setTitle("Restore confirmation")
			    .setMessage("This action will overwrite current templates, are you sure?")
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setPositiveButton("Yes",  new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int whichButton) {
						// The restore runs only on "Yes"; "No" just closes the dialog.
						performRestore();
			        }
			    })
			    .setNegativeButton("No", null)
			    .show();
            }
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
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
	public boolean onOptionsItemSelected(MenuItem item) {
		Boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button; navigate up one level
			// in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			break;
		default : handled = super.onOptionsItemSelected(item); break;
		}
		return handled;
	}

	public void loadSettings() {
		// These defaults (true, true, false) match SettingsClass's field initializers.
		settings.showNotification = sharedsettings.getBoolean("notification", true);
		settings.addToMsgHistory = sharedsettings.getBoolean("addhistory", true);
		settings.restored = sharedsettings.getBoolean("restored", false);
	}
	
	public void saveSettings() {
		// We need an Editor object to make preference changes.
		SharedPreferences.Editor editor = sharedsettings.edit();
		editor.putBoolean("notification", this.settings.showNotification);
		editor.putBoolean("addhistory", this.settings.addToMsgHistory);
		editor.putBoolean("restored", this.settings.restored);
		// Commit the edits!
		editor.commit();
	}
	
	
	/**
	 * Requires MEDIA_MOUNTED (read-only media fails) and at least one stored template.
	 */
	public boolean canBackup() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
	
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		{
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		}
		// Building SMSTemplates loads templates.json to count templates and replaces its static
		// list, which other SMSTemplates users share.
		SMSTemplates templates = new SMSTemplates(this);
		return mExternalStorageAvailable && mExternalStorageWriteable && templates.hasData();
	}

	public File getBackupFile() {
		return new File(Environment.getExternalStorageDirectory() + File.separator + BACKUP_FILENAME);
	}
	
	public File getDataFile() {
		// Context.openFileInput, used by SMSTemplates.Load, reads from getFilesDir, so this is the
		// same file.
		return new File(this.getFilesDir(), SMSTemplates.FILENAME);
	}

	public boolean canRestore() {
		File file = getBackupFile();
		boolean exist = false;
		if (file != null) {
			exist = file.exists();
		}
		return exist;
	}
	
	public void performBackup() {
		// Checked again because storage state or template count may have changed since the button
		// was enabled.
		if (canBackup())
		{
			File toFile = getBackupFile();
			File fromFile = getDataFile();
			try {
				copyFile(fromFile, toFile);
				Toast.makeText(getBaseContext(), "Templates backup successful!", Toast.LENGTH_SHORT).show();

			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Templates backup failed!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void performRestore() {
		if (canRestore())
		{
			File fromFile = getBackupFile();
			File toFile = getDataFile();
			try {
				copyFile(fromFile, toFile);
				Toast.makeText(getBaseContext(), "Templates restore successful!", Toast.LENGTH_SHORT).show();
				// The restored flag is set and saved only after the copy succeeds.
				this.settings.restored = true;
				this.saveSettings();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "Templates restore failed!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Copies the whole source from position 0. FileOutputStream truncates dst, so the old content
	 * is replaced. If opening the output throws, the finally block still closes the input channel.
	 */
	void copyFile(File src, File dst) throws IOException {
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    try
	    {
	        outChannel = new FileOutputStream(dst).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	    finally
	    {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}

}
