/*
 * Opens HelpActivity, clicks a topic, builds HelpViewActivity from the intent the click starts and
 * compares its text with the English file for that index under src/main/assets/help/en. The German
 * run expects the English text too, and a view started for a file that doesn't exist shows empty
 * text.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valbelor.xtremeplay.pro.Activity.HelpActivity;
import com.valbelor.xtremeplay.pro.Activity.HelpViewActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void eachTopicOpensItsText() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("Version 2.7beta", ((TextView) help.findViewById(R.id.versionTextView)).getText().toString());
        String[] titles = help.getResources().getStringArray(R.array.help_arraylist);
        ListView list = help.findViewById(R.id.helpListView);
        // The list holds one row per title in help_arraylist, and row i opens topic file i.
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            HelpViewActivity view = open(help, list, i);
            assertEquals(titles[i], view.getTitle().toString());
            assertEquals(english(i), text(view));
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void aLanguageWithoutTopicsGetsTheEnglishText() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Topic 4 under the de qualifier is expected to fall back to the English file.
        HelpViewActivity view = open(help, help.findViewById(R.id.helpListView), 4);
        assertEquals(english(4), text(view));
        assertTrue(text(view).startsWith("Parental control"));

        // A topic with no file at all shows no text.
        Intent missing = new Intent(help, HelpViewActivity.class).putExtra("Title", "x").putExtra("FilePath", "99.help");
        assertEquals("", text(Robolectric.buildActivity(HelpViewActivity.class, missing).setup().get()));
    }

    private static HelpViewActivity open(HelpActivity help, ListView list, int position) {
        // performItemClick needs a row view, so one is built from the adapter; the id passed is 0.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(HelpViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(HelpViewActivity.class, started).setup().get();
    }

    private static String text(HelpViewActivity view) {
        return ((TextView) view.findViewById(R.id.helpTextView)).getText().toString();
    }

    private static String english(int topic) throws Exception {
        // Reads the file from the source tree, so the expected text is the asset itself, decoded
        // as UTF-8.
        return new String(Files.readAllBytes(Paths.get("src/main/assets/help/en/" + topic + ".help")), StandardCharsets.UTF_8);
    }
}
