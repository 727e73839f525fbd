/*
 * Callback that reports which list item index was acted on.
 */
package com.obrefen.smstemplateplus;

public interface AppNotify {
    public abstract void callback(int itemindex);
}
