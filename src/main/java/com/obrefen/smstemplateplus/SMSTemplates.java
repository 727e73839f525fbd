package com.obrefen.smstemplateplus;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SMSTemplates {
	// the arraylist containing all sms messages found
	static ArrayList<SMSTemplate> SMSTemplateList;
	// the context to retrieve message items
	private Context context;
	// templates filename
	public static final String FILENAME = "templates.json";
	// Tag definitions
	private final String TAG_SMS_LIST = "templates";
	private final String TAG_SMS_ID = "id";
	private final String TAG_SMS_NAME = "name";
	private final String TAG_SMS_CONTACT = "contact";
	private final String TAG_SMS_PHONE = "phone";
	private final String TAG_SMS_TEXT = "text";
	
	/**
	 * Constructor, creates an arraylist containing all sms messages found
	 * and loads json templates
	 * @param context Application context
	 */
	public SMSTemplates(Context context)
	{
		// create the arraylist
		SMSTemplateList = new ArrayList<SMSTemplate>();
		this.context = context;
		Load();
		sort();
	}
	
	/**
	 * True if templates were loaded.
	 * @return Returns true is templates are loaded. 
	 */
	public boolean hasData()
	{
		return count() > 0;
	}
	
	/**
	 * Sort the template array.
	 */
	public void sort()
	{
		Collections.sort(SMSTemplateList);  
	}
	
	/**
	 * Load the default templates.json file
	 * @return Returns true if loading file was successful.
	 */
	public boolean Load()
	{

		return Load(FILENAME);
	}
	
	/**
	 * Load a specified file
	 * @param filename The filename to load
	 * @return Returns true if loading file was successful.
	 */
	public boolean Load(String filename)
	{
		boolean retVal = false;
	    StringBuilder sb = new StringBuilder();
		try {
			// A missing file throws an IOException, so Load returns false and leaves the list as
			// it was.
			InputStream input = context.openFileInput(filename);

			if ( input != null )
			{
				InputStreamReader streamReader = new InputStreamReader(input);
				BufferedReader reader = new BufferedReader(streamReader);
				String line;
				
	            while ((line = reader.readLine()) != null) { 
	                // Lines are joined without breaks; JSON does not need them, since breaks
	                // inside strings are escaped.
	                sb.append(line); 
	            } 
	            // close streams
	            reader.close();
	            streamReader.close();
	            
	            
				try
				{
					JSONObject json = new JSONObject(sb.toString());
					JSONArray JSONItemList;
					// Cleared only after the file parses, so an unreadable file keeps the current
					// list.
					SMSTemplateList.clear();

					try 
					{
						Object templates = json.get(TAG_SMS_LIST);
						// Save uses accumulate, which stores a lone item as is and turns two or
						// more into an array. With no templates the key is absent, get throws, and
						// the cleared list stays empty.
						if (templates instanceof JSONObject) { 
							// a single template is stored as an object, not an array
							JSONObject jsonitem = (JSONObject)templates; 
							SMSTemplateList.add(parseJSONItem(jsonitem));
						}
						else {
							JSONItemList = (JSONArray)templates;
							for(int i = 0; i < JSONItemList.length(); i++)
							{
								JSONObject jsonitem = JSONItemList.getJSONObject(i);
								// A malformed item ends the loop, keeping the items before it, and
								// Load returns false.
								SMSTemplateList.add(parseJSONItem(jsonitem));
							}
						}
						retVal = SMSTemplateList.size() > 0;
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				catch (JSONException e) 
				{
					Log.e("json error reading data", e.toString());
				}

			}
		}
		catch (IOException e)
		{
			Log.e("File reading error", e.toString());
		}
		sort();
		return retVal;
	}
	
	public SMSTemplate parseJSONItem(JSONObject jsonitem) throws JSONException
	{
		SMSTemplate template = new SMSTemplate();
		template.id = jsonitem.getInt(TAG_SMS_ID);
		template.name = jsonitem.getString(TAG_SMS_NAME);
		template.contact = jsonitem.getString(TAG_SMS_CONTACT);
		template.phonenumber = jsonitem.getString(TAG_SMS_PHONE);
		template.setText(jsonitem.getString(TAG_SMS_TEXT));
		return template;
	}
	
	/**
	 * Save the sms templates to the default json file.
	 * @return  Returns true if successful.
	 */
	public boolean Save()
	{
		
		return Save(FILENAME);
	}
	
	/**
	 * Save the sms templates to the specified json file.
	 * @param filename The json filename to save.
	 * @return  Returns true if successful.
	 */
	public boolean Save(String filename)
	{
		boolean retVal = true;
		JSONObject json = new JSONObject();
		try {
			// Load does not read this key.
			json.put("version", 1.0);
			  for(int i = 0; i < SMSTemplateList.size(); i++)
		      {
				      JSONObject jsonitem = new JSONObject();
					  jsonitem.put(TAG_SMS_ID, SMSTemplateList.get(i).id);
					  jsonitem.put(TAG_SMS_NAME, SMSTemplateList.get(i).name);
					  jsonitem.put(TAG_SMS_CONTACT, SMSTemplateList.get(i).contact);
					  jsonitem.put(TAG_SMS_PHONE, SMSTemplateList.get(i).phonenumber);
					  jsonitem.put(TAG_SMS_TEXT, SMSTemplateList.get(i).getText());
					  json.accumulate(TAG_SMS_LIST,  jsonitem);
			  }
			
		} catch (JSONException e) {
			Log.e("JSON Error", e.toString());
			retVal = false;
		}

		try {
		// MODE_PRIVATE keeps the file private to the app; the file is replaced, not appended to.
		OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
		out.write(json.toString());
		out.close();

		} catch (IOException e) {
		   Log.e("File creation error", e.toString());
		   retVal = false;
		}
		
		return retVal;
	}
	
	/**
	 * Clear all sms templates and save clear templates.json
	 */
	public void Clear()
	{
		SMSTemplateList.clear();
		// With no templates the saved file lacks the list key, so a later Load returns false.
		this.Save();
	}
	
	/**
	 * Add a new sms template to the list
	 * @param name the "short name" used to track templates.
	 * @param contact the contact name of the recipient
	 * @param phonenumber the phone number of the recipient
	 * @param text the sms text to send
	 * @return the number of templates
	 */
	public int Add(String name, String contact, String phonenumber, String text)
	{
		SMSTemplate newitem = new SMSTemplate();
		// Id is the highest id in the list plus one, so it stays unique after a delete.
		newitem.id = 1;
		for(SMSTemplate item : SMSTemplateList)
			newitem.id = Math.max(newitem.id, item.id + 1);
		newitem.name = name;
		newitem.contact = contact;
		newitem.phonenumber = phonenumber;
		newitem.setText(text);
		SMSTemplateList.add(newitem);
		// Saved before sorting; Load sorts again, so file order does not matter.
		this.Save();
		sort();
		return SMSTemplateList.size();
	}

	/**
	 * Get the count of templates
	 * @return The number of templates
	 */
	public int count()
	{
		  return SMSTemplateList.size();
	}
	
	/**
	 * Delete the specified template item
	 * @param index Index of the item to remove
	 */
	public void deleteItem(int index)
	{
		// Index refers to the sorted order used by get.
		SMSTemplateList.remove(index);
		this.Save();
	}
	
	/**
	 * Access the specified item from the template list
	 * @param index The template index to retrieve
	 * @return The requested template
	 */
	public SMSTemplate get(int index)
	{
		return SMSTemplateList.get(index);
	}
	
	/**
	 * Placeholder string for the specified template.
	 * @param index The template index to convert to string
	 * @return a fixed placeholder string
	 */
	public String toString(int index)
	{
		return "todo";
	}

}
