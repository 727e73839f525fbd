/*
 * Supplies contact suggestions to an auto-complete field. runQueryOnBackgroundThread turns the
 * typed text into a contacts query and records that text, newView and bindView build each row with
 * its name, a phone type label and a digits-only number, and colorIt highlights the typed text in
 * the name and number. When a suggestion is turned into field text, convertToString returns "name,
 * number" and passes both to the ContactNotify listener. The listener decides from the field's
 * state whether that counts as a real pick.
 */
package com.obrefen.smstemplateplus;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactListAdapter extends CursorAdapter  {

    /**
     * Queries run against the phone-number rows of the contacts provider, where each stored number
     * is its own row, so a contact with two numbers appears twice.
     */
    private Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    /**
     * _ID is included because CursorAdapter needs an _id column; the other three columns are read
     * by bindView and convertToString.
     */
    private String[] projection = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };
    /**
     * Upper-cased text of the last filter constraint. runQueryOnBackgroundThread writes it on the
     * filter's worker thread, and bindView reads it on the UI thread for highlighting. It stays
     * empty until the first query.
     */
    private String searchtext = "";
    private TextView mName, mType, mNumber;
    private ContentResolver mContent;
    ContactListAdapter contactsAdapter;

    public ContactListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);

        mContent = context.getContentResolver();

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        int nameIdx = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int typeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        int numberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

        String name = cursor.getString(nameIdx);
        int type = cursor.getInt(typeIdx);
        String number = cursor.getString(numberIdx);

        mName = (TextView)view.findViewById(R.id.txtAutoName);
        mType = (TextView)view.findViewById(R.id.txtAutoType);
        mNumber = (TextView)view.findViewById(R.id.txtAutoNumber);

        mName.setText(colorIt(name, searchtext));
        // Only the home, mobile and work types get their own label; every other type, custom ones
        // included, shows as Other.
        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
            mType.setText("Home");
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
            mType.setText("Mobile");
        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
            mType.setText("Work");
        } else {
            mType.setText("Other");
        }
        // Keeps only digits and plus signs, e.g. "+1 (23) 4-5" becomes "+12345", so the shown and
        // highlighted number has the same form that convertToString returns.
        number = number.replaceAll("[^0-9\\+]", "");
        mNumber.setText(colorIt(number, searchtext));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.auto_complete, null);
    }

    /**
     * Runs when a suggestion becomes the field text. It reports the name and the stripped number
     * to the listener as a side effect, and the listener checks isPerformingCompletion to tell a
     * user pick from other conversions.
     */
    @Override
    public String convertToString(Cursor cursor) {
        int nameCol = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int numberCol = cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
        String name = cursor.getString(nameCol);
        String number = cursor.getString(numberCol);
        number = number.replaceAll("[^0-9\\+]", "");

        contactSelected(name, number);

        return name + ", " + number;
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        Cursor cursor = null;
        // A provider set with setFilterQueryProvider takes over the whole query; in that case
        // searchtext is not updated and highlighting keeps the previous text.
        if (getFilterQueryProvider() != null) {
            cursor = getFilterQueryProvider().runQuery(constraint);
        } else {
            // Recorded for highlighting before the constraint is rewritten below.
            searchtext = constraint.toString().toUpperCase(Locale.US);

            constraint = constraint.toString().replaceAll("[+]", "[+]");
            StringBuilder buffer = null;
            String[] args = null;
            if (constraint != null) {
                buffer = new StringBuilder();
                // Keeps rows that have both a name and a number and where either one contains the
                // constraint. For "ann", both placeholders are bound to "%ann%" as arguments
                // rather than being spliced into the selection text.
                buffer.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                buffer.append(" IS NOT NULL");
                buffer.append(" AND ");
                buffer.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
                buffer.append(" IS NOT NULL");
                buffer.append(" AND ");
                buffer.append( "(UPPER(");
                buffer.append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                buffer.append(") LIKE ? ");
                buffer.append("OR UPPER(");
                buffer.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
                buffer.append(") LIKE ?) ");
                args = new String[] {"%" + constraint.toString() + "%", "%" + constraint.toString() + "%"};
            }
            // Rows are sorted by display name with the provider's localized collation;
            // CursorAdapter's filter swaps the returned cursor in as the adapter's data.
            cursor = mContent.query(uri,
                    projection,
                    buffer == null ? null : buffer.toString(),
                    args,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME+" COLLATE LOCALIZED ASC");

        }
        return cursor;
    }

    // color findings
    private SpannableStringBuilder colorIt(String sentence, String aword) {

        Pattern p = Pattern.compile(Pattern.quote(aword), Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(sentence);
        SpannableStringBuilder spannable = new SpannableStringBuilder(sentence);

        // loop through all found
        while (matcher.find()) {

            ForegroundColorSpan cs = new ForegroundColorSpan(Color.rgb(100, 120, 255));
            spannable.setSpan(cs, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Optional listener; while it is null, contactSelected does nothing.
     */
    private ContactNotify contactNotify;
    public void setContactNotify(ContactNotify c) {
        contactNotify = c;
    }
    private void contactSelected(String name, String phonenumber) {
        if (contactNotify != null) {
            contactNotify.callback(name, phonenumber);
        }
    }

}
