package com.valbelor.xtremeplay.pro.Utils;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the saved-logins JSON in the app preferences and copies it to and from an XML backup
 * file, where it is the text of a single past element.
 */
public class BackupManager {
    private final PrefsManager prefs;

    public BackupManager(Context context) {
        prefs = PrefsManager.getInstance(context);
    }

    public void saveData(String data) {
        prefs.putString("PastList", data);
    }

    /**
     * "" when nothing was saved yet.
     */
    public String loadData() {
        return prefs.getString("PastList");
    }

    public boolean backupFile(File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "past");
            serializer.text(loadData());
            serializer.endTag(null, "past");
            serializer.endDocument();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the saved data only when the file's root element is past.
     */
    public boolean restoreFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "past");
            saveData(parser.nextText());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
