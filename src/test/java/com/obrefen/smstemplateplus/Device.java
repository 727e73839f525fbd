/*
 * Gives the Robolectric host a fake SMS service and a contacts provider. installRadio registers a
 * proxy under the "isms" name so SmsManager can split and send texts. installContacts registers
 * Contacts under the contacts authority so the app's phone lookups get answers. Each test calls
 * whichever it needs before building screens.
 */
package com.obrefen.smstemplateplus;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Test-side stand-ins for device parts that the Robolectric host lacks: the SMS radio (an "isms"
 * service, so that SmsManager splits and sends texts; Robolectric's ShadowSmsManager records what
 * is sent) and the contacts provider.
 */
class Device {
    static void installRadio() {
        final Binder binder = new Binder();
        ISms radio = (ISms)Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) return binder;
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    return type == long.class ? (Object)0L : null;
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, radio);
    }

    static void installContacts() {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /** Phone entries, answered for the app's query: name or number contains the typed text. */
    public static class Contacts extends ContentProvider {
        static final Object[][] PHONES = {
                {1L, "Alice Smith", Phone.TYPE_MOBILE, "(555) 010-0100"},
                {2L, "Bob Jones", Phone.TYPE_WORK, "555-0199"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The typed text arrives with % wildcards, which are stripped, and it is upper-cased
            // so the name test ignores case, while the number test compares raw text. Example:
            // "ali" becomes "ALI" and matches only the first row; "Jon" becomes "JON" and matches
            // the second through its name.
            String typed = args[0].replace("%", "").toUpperCase(Locale.US);
            for (Object[] phone : PHONES) {
                if (((String)phone[1]).toUpperCase(Locale.US).contains(typed) || ((String)phone[3]).contains(typed)) {
                    // addRow fills the requested columns by position, so the query must ask for
                    // exactly four columns in id, name, type, number order, or MatrixCursor
                    // rejects the row.
                    cursor.addRow(phone);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
