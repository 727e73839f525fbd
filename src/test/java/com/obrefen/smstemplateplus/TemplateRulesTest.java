/*
 * Checks template parameter parsing, parameter filling, and the saving and loading of template
 * lists, with Robolectric supplying the application whose files directory holds the saved JSON.
 * The storage test reads that file through storedList() to check its shape, and builds new
 * SMSTemplates instances to check what loads back.
 */
package com.obrefen.smstemplateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TemplateRulesTest {
    static SMSTemplate template(String text) {
        SMSTemplate t = new SMSTemplate();
        t.setText(text);
        return t;
    }

    @Test
    public void parametersAreEachNameOnceInOrderOfFirstAppearance() {
        // b repeats yet is listed once, ahead of a because it occurs first.
        assertEquals(Arrays.asList("b", "a"), template("[b] and [a], [b]").getParameters());
        assertFalse(template("no parameters").hasParameters());
    }

    @Test
    public void fillingCopiesValuesAsTypedLeavesEmptyOnesAndIgnoresACountMismatch() {
        SMSTemplate t = template("Pay [sum] to [who] by [day], [who]");
        // Values map to the distinct names sum, who and day; the empty one leaves [day] in place,
        // and $ and \ come through literally.
        t.setParameters(Arrays.asList("$5 \\ 2", "Al", ""));
        assertEquals("Pay $5 \\ 2 to Al by [day], Al", t.getSMSText());
        // Two values for three names means nothing is substituted.
        t.setParameters(Arrays.asList("$5", "Al"));
        assertEquals("Pay [sum] to [who] by [day], [who]", t.getSMSText());
    }

    static Object storedList() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), SMSTemplates.FILENAME);
        // opt yields null when the key is absent, as after Clear(); one stored template is saved
        // as a JSONObject, several as a JSONArray.
        return new JSONObject(new String(Files.readAllBytes(file.toPath()))).opt("templates");
    }

    @Test
    public void saveAndLoadZeroOneAndSeveralTemplates() throws Exception {
        SMSTemplates templates = new SMSTemplates(RuntimeEnvironment.getApplication());
        templates.Clear();
        assertEquals(null, storedList());
        assertFalse(templates.Load());
        assertEquals(0, templates.count());

        templates.Add("Only", "Al", "5550100", "Hi [who]");
        assertTrue(storedList() instanceof JSONObject);
        // A new instance reads the file itself, without a Load() call.
        templates = new SMSTemplates(RuntimeEnvironment.getApplication());
        assertEquals(1, templates.count());
        assertEquals("Al", templates.get(0).contact);
        assertEquals(Arrays.asList("who"), templates.get(0).getParameters());

        templates.Add("B", "", "5550101", "two");
        templates.Add("A", "", "5550102", "three");
        assertEquals(3, ((JSONArray)storedList()).length());
        templates = new SMSTemplates(RuntimeEnvironment.getApplication());
        // Templates come back sorted by name, not in insertion order.
        assertEquals("A", templates.get(0).name);
        assertEquals("5550101", templates.get(1).phonenumber);
        assertEquals("Only", templates.get(2).name);
    }
}
