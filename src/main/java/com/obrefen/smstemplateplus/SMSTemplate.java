package com.obrefen.smstemplateplus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSTemplate implements Comparable<Object>{
	public String name; // template name
	public String contact; // Contact to insert (empty if only manual phone)
	public String phonenumber; // The phone number
	public int id; // the template unique id
	private String smstext; // text (with all user inputed data)
	private String text; // original text
	
	List<String> parameters;
	List<String> paramvalues;
	
	/**
	 * Class constructor
	 * 
	 */
	public SMSTemplate()
	{
		parameters = new ArrayList<String>();
	}
	
	/**
	 * get the sms text to send
	 * @return returns the sms text
	 */
	public String getSMSText()
	{
		return smstext;
	}
	
	/**
	 * get the original text
	 * @return the text to send
	 */
	public String getText() 
	{
		return text;
	}
	
	/**
	 * set the text message, text must contain parameters if needed using the [ ] to enclose them, example:
	 * "Hello [name]" > name: John > Hello John. A parameter without a submitted value stays as is in the output. 
	 * @param value The text message with parameters
	 */
	public void setText(String value)
	{
		this.text = value;
		this.smstext = this.text;
		// we reset parameter list because a new text with parameter is now pending.
		parameters.clear();
		// and now extract the new parameters
		Pattern pattern = Pattern.compile("\\[(.*?)\\]");
		Matcher vars = pattern.matcher(text);
		while( vars.find())
		{
			// Each name is kept once, in order of first appearance: "[x] [y] [x]" gives x, y.
			if (!parameters.contains(vars.group(1)))
			{
				parameters.add(vars.group(1));
			}
		}
	}
	/**
	 * Returns a list of parameters found in the sms text.
	 * @return Return the parameter list.
	 */
	public List<String> getParameters()
	{
		return parameters;
	}
	
	/**
	 * Check if the sms text contains parameters.
	 * @return Return true if parameters exist
	 */
	public boolean hasParameters()
	{
		return parameters.size() > 0;
	}
	/**
	 * Set the parameter list, must match the found parameters from text!
	 * @param params The parameter values to replace.
	 */
	public void setParameters(List<String> params)
	{
		paramvalues = params;
		this.applyParameters();
	}
	
	private void applyParameters()
	{
		
		smstext = text;
		// Values are used only if their count equals the parameter count; otherwise the text stays
		// unfilled.
		if (paramvalues.size() == parameters.size())
		{
			for(int i=0; i < parameters.size(); i++)
			{
				if (paramvalues.get(i).length() > 0)
				{
					// Quoting makes names and values literal, so "$" or "\" in either is copied as
					// typed; empty values leave the placeholder.
					smstext = smstext.replaceAll("\\[" + Pattern.quote(parameters.get(i)) + "\\]", Matcher.quoteReplacement(paramvalues.get(i)));
				}
			}
		}
			
	}
	
	public String toDisplay()
	{
		String res="";
		
	  	res+= contact.length() > 0 ? contact+", " : "";
		res+= phonenumber.length() > 0 ? phonenumber : "";
		
		return res;
	}
	@Override
	public int compareTo(Object obj) {
		// Orders by name, case-sensitive; throws if obj is not an SMSTemplate.
		return this.name.compareTo(((SMSTemplate) obj).name);
	}
}
