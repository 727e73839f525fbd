/*
 * Binds the template store to the main list: getCount and getItem read SMSTemplates by position,
 * and getView fills a row with the template's name and its toDisplay text. The owner hands in an
 * AppNotify through setEditNotify. A tap on a row's edit control calls it with that row's
 * position, so the list index must match the store's index.
 */
package com.obrefen.smstemplateplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the main list: each template's name and recipient, and an edit control that reports
 * the row's position through AppNotify.
 */
public class SMSListAdapter extends BaseAdapter {

    private Context context;
    private SMSTemplates smstemplates;
    private AppNotify editNotify;

    public SMSListAdapter(Context context, SMSTemplates smstemplates) {
        this.context = context;
        this.smstemplates = smstemplates;
    }

    public void setEditNotify(AppNotify a) {
        editNotify = a;
    }

    @Override
    public int getCount() {
        return smstemplates.count();
    }

    @Override
    public Object getItem(int position) {
        return smstemplates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.sms_list_item, parent, false);
        }
        SMSTemplate template = smstemplates.get(position);
        ((TextView)row.findViewById(R.id.txtTemplateName)).setText(template.name);
        ((TextView)row.findViewById(R.id.txtTemplateRecipient)).setText(template.toDisplay());
        // The listener is set on every call, recycled rows included, so a reused row reports its
        // current position and not the one it was first built for. When editNotify is null, the
        // tap does nothing.
        row.findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editNotify != null) {
                    editNotify.callback(position);
                }
            }
        });
        return row;
    }
}
