/*
 * Checks the first screen: two templates seeded out of order come back sorted by name. A row shows
 * "contact, number" when a contact is stored, but the number alone when the contact is empty.
 */
package com.obrefen.smstemplateplus;

import static com.obrefen.smstemplateplus.Screens.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void startListsSavedTemplatesSortedByNameWithRecipients() {
        Screens.seed("Zed", "", "555 0100", "Hi", "Amy", "Amy Pond", "5550199", "Hello [name]");
        Screens s = new Screens();
        assertEquals(2, s.list().getChildCount());
        assertEquals("Amy", text(s.row(0), R.id.txtTemplateName));
        assertEquals("Amy Pond, 5550199", text(s.row(0), R.id.txtTemplateRecipient));
        assertEquals("Zed", text(s.row(1), R.id.txtTemplateName));
        assertEquals("555 0100", text(s.row(1), R.id.txtTemplateRecipient));
    }
}
