/*
 * Covers adding, editing and deleting templates through the editor and the main list. type sets a
 * field's text directly, and stored reads a template back through a fresh SMSTemplates, so
 * assertions see what was saved, not what the screen shows. Seeded lists come back sorted by name,
 * so positions in the list and in storage match.
 */
package com.obrefen.smstemplateplus;

import static com.obrefen.smstemplateplus.Screens.dialog;
import static com.obrefen.smstemplateplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateJobsTest {
    static void type(Activity screen, int id, String value) {
        ((TextView)screen.findViewById(id)).setText(value);
    }

    static SMSTemplate stored(int index) {
        // A new SMSTemplates is built on each call, so it reads the store as it stands now.
        return new SMSTemplates(RuntimeEnvironment.getApplication()).get(index);
    }

    @Test
    public void addFromMenuWithParameterListsAndStoresTheTemplate() {
        Screens s = new Screens();
        s.menu(R.id.action_add);
        EditSMSActivity edit = s.open(EditSMSActivity.class);
        assertEquals("", text(edit, R.id.edtName) + text(edit, R.id.autoContacts) + text(edit, R.id.edtText));
        type(edit, R.id.edtName, "Late");
        type(edit, R.id.autoContacts, "5550100");
        EditText body = (EditText)edit.findViewById(R.id.edtText);
        body.setText("Sorry, ");
        // The caret goes to the end, so the parameter dialog's entry is inserted there; the result
        // is the name in brackets followed by a space.
        body.setSelection(body.length());
        edit.findViewById(R.id.btnParam).performClick();
        AlertDialog param = dialog();
        ((EditText)shadowOf(param).getView()).setText("minutes");
        param.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("Sorry, [minutes] ", body.getText().toString());
        edit.findViewById(R.id.btnSave).performClick();
        s.back(edit);
        assertEquals(1, s.list().getChildCount());
        assertEquals("Late", text(s.row(0), R.id.txtTemplateName));
        assertEquals("5550100", text(s.row(0), R.id.txtTemplateRecipient));
        assertEquals("Sorry, [minutes] ", stored(0).getText());
    }

    @Test
    public void saveWithEmptyFieldsNamesEachAndKeepsTheEditorOpen() {
        Screens s = new Screens();
        s.menu(R.id.action_add);
        EditSMSActivity edit = s.open(EditSMSActivity.class);
        edit.findViewById(R.id.btnSave).performClick();
        // Each empty field gets its own dash line in one message. Once the name is filled, only
        // the text line remains, and the editor stays open.
        assertEquals("- Invalid template name\n- Invalid SMS text\n", shadowOf(dialog()).getMessage());
        type(edit, R.id.edtName, "Late");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("- Invalid SMS text\n", shadowOf(dialog()).getMessage());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void cancelAddsNothing() {
        Screens s = new Screens();
        s.menu(R.id.action_add);
        EditSMSActivity edit = s.open(EditSMSActivity.class);
        type(edit, R.id.edtName, "Late");
        type(edit, R.id.edtText, "Sorry");
        edit.findViewById(R.id.btnCancel).performClick();
        s.back(edit);
        // Cancel leaves both the list and storage empty.
        assertEquals(0, s.list().getChildCount());
        assertEquals(0, new SMSTemplates(RuntimeEnvironment.getApplication()).count());
    }

    @Test
    public void editFromContextMenuChangesTheSameEntryAndResorts() {
        Screens.seed("Amy", "", "5550199", "Hi Amy", "Zed", "", "5550100", "Hi Zed");
        Screens s = new Screens();
        // Context menu item 0 on row 1 edits Zed. Renaming it Abe moves it to the front while the
        // stored text is unchanged, showing the same entry was updated rather than a new one
        // added.
        s.contextMenu(1, 0);
        EditSMSActivity edit = s.open(EditSMSActivity.class);
        assertEquals("Zed", text(edit, R.id.edtName));
        assertEquals("5550100", text(edit, R.id.autoContacts));
        assertEquals("Hi Zed", text(edit, R.id.edtText));
        type(edit, R.id.edtName, "Abe");
        edit.findViewById(R.id.btnSave).performClick();
        s.back(edit);
        assertEquals(2, s.list().getChildCount());
        assertEquals("Abe", text(s.row(0), R.id.txtTemplateName));
        assertEquals("Abe", stored(0).name);
        assertEquals("Hi Zed", stored(0).getText());
        assertEquals("Amy", stored(1).name);
    }

    @Test
    public void editFromRowControlOpensThatRowPrefilled() {
        Screens.seed("Amy", "", "5550199", "Hi Amy", "Zed", "", "5550100", "Hi Zed");
        Screens s = new Screens();
        // The edit control on row 0 reports position 0 through the adapter, opening Amy's
        // template.
        s.row(0).findViewById(R.id.btnEdit).performClick();
        EditSMSActivity edit = s.open(EditSMSActivity.class);
        assertEquals("Amy", text(edit, R.id.edtName));
        type(edit, R.id.edtText, "Hello [name]");
        edit.findViewById(R.id.btnSave).performClick();
        s.back(edit);
        // Only the first entry changes; the second stays Zed.
        assertEquals("Hello [name]", stored(0).getText());
        assertEquals("Zed", stored(1).name);
    }

    @Test
    public void deleteAsksNamingTheTemplateAndOnlyYesRemovesIt() {
        Screens.seed("Amy", "", "5550199", "Hi Amy", "Zed", "", "5550100", "Hi Zed");
        Screens s = new Screens();
        s.contextMenu(1, 1);
        AlertDialog ask = dialog();
        // The question names the template at that row. No leaves both rows, while Yes removes Zed
        // from the list and from storage.
        assertEquals("Do you really want to delete Zed?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, s.list().getChildCount());
        s.contextMenu(1, 1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, s.list().getChildCount());
        assertEquals("Amy", text(s.row(0), R.id.txtTemplateName));
        assertEquals(1, new SMSTemplates(RuntimeEnvironment.getApplication()).count());
    }
}
