/*
 * Serializable template record passed between activities in intent extras, with toDisplay
 * formatting the recipient.
 */
package com.obrefen.smstemplateplus;

import java.io.Serializable;

public class SingleTemplate implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	public int id;
	public String name;
	public String text;
	public String contact;
	public String phonenumber;
	public int index;
	
	public String toDisplay()
	{
		String res="";
		// Keeps only digits and '+', so "+1 (555) 123" shows as "+1555123".
		String s = this.phonenumber.replaceAll("[^0-9\\+]", "");
	  	res+= this.contact.length() > 0 ? this.contact+", " : "";
		res+= this.phonenumber.length() > 0 ? s : "";
		
		return res;
	}
}
