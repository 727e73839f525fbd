/*
 * Callback that receives the name and number of a chosen contact.
 */
package com.obrefen.smstemplateplus;

public interface ContactNotify {
    public abstract void callback(String name, String phonenumber);
}
