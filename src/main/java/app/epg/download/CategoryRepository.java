/*
 * Keeps an in-memory list of Category entries and stores it as an XML file in app-private storage.
 * There is one file per type string, named "parentalcontol_" plus that string. save writes every
 * entry in list order. load reads the same file back and appends each parsed entry through add
 * without clearing, so callers clear first to avoid doubled entries. The lookup methods scan the
 * whole list and report the last match, with -1 or false when nothing matches.
 */
package app.epg.download;

import android.content.Context;
import android.util.Xml;

import com.valbelor.xtremeplay.pro.Models.Category;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CategoryRepository implements CategoryStore, StoreHolder {

    /**
     * This is the live list that getCategories returns; clear swaps in a new list, so a list
     * obtained earlier keeps its old contents.
     */
    List<Category> categories = new ArrayList<>();

    @Override
    public void clear() {
        categories = new ArrayList<>();
    }

    @Override
    public int size() {
        return getCategories().size();
    }

    @Override
    public boolean containsCategory(Category category) {
        boolean result = false;
        // Uses the non-short-circuit & and never breaks, so every entry is compared; the result is
        // true if any entry has the same id and type, whatever its name.
        for (Category checker : getCategories()) {
            if (((category.getCategory_id() == checker.getCategory_id()) & (category.getType() == checker.getType()))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public void save(Context context, String type) throws IOException {
        // MODE_PRIVATE replaces any earlier file for this type, so the file holds exactly the
        // current list.
        FileOutputStream out = context.getApplicationContext().openFileOutput("parentalcontol_" + type + ".xml", Context.MODE_PRIVATE);
        XmlSerializer serialize = Xml.newSerializer();
        serialize.setOutput(out, "UTF-8");
        serialize.startDocument(null, Boolean.TRUE);
        serialize.startTag(null, "root");
        // Each entry becomes a parentals element with title, id, parent_id and type children, the
        // same element names load looks for.
        for (int x = 0; x < size(); x++) {
            serialize.startTag(null, "parentals");
            serialize.startTag(null, "title");
            serialize.text(getCategory(x).getCategory_name());
            serialize.endTag(null, "title");
            serialize.startTag(null, "id");
            serialize.text(String.valueOf(getCategory(x).getCategory_id()));
            serialize.endTag(null, "id");
            serialize.startTag(null, "parent_id");
            serialize.text(String.valueOf(getCategory(x).getParent_id()));
            serialize.endTag(null, "parent_id");
            serialize.startTag(null, "type");
            serialize.text(String.valueOf(getCategory(x).getType()));
            serialize.endTag(null, "type");
            serialize.endTag(null, "parentals");
        }
        serialize.endDocument();
        serialize.flush();
        out.close();
    }

    @Override
    public void load(Context context, String type) {
        // These hold the latest parsed values across events, so a child missing from one parentals
        // element keeps the value from the previous element.
        String text = null, title = null, id = null, parent_id = null;
        int type_cat = 0;
        try (FileInputStream xml = context.getApplicationContext().openFileInput("parentalcontol_" + type + ".xml")) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(xml, null);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xpp.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        // The most recent text is kept and picked up by the next closing tag, so
                        // each child's value is assigned when its end tag arrives.
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagname.equals("title")) {
                            title = text;
                        }
                        if (tagname.equals("id")) {
                            id = text;
                        }
                        if (tagname.equals("parent_id")) {
                            parent_id = text;
                        }
                        if (tagname.equals("type")) {
                            // A type that is not a number throws outside the inner try, so the
                            // outer catch ends the whole load and keeps the entries already added.
                            type_cat = Integer.parseInt(text);
                        }
                        if (tagname.equals("parentals")) {
                            try {
                                // An entry whose id or parent_id does not parse is skipped with a
                                // printed stack trace, and parsing goes on.
                                add(new Category(Integer.parseInt(id), title, Integer.parseInt(parent_id), type_cat));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }

                eventType = xpp.next();
            }

        } catch (Exception ignored) {
        }

    }

    public Category getCategory(int index) {
        return getCategories().get(index);
    }

    @Override
    public int indexOfCategory(Category other) {
        int index = -1;
        for (int i = 0; i < size(); i++) {
            // Matches on name and type, not id; with several matches the last index wins.
            if (other.getCategory_name().equals(categories.get(i).getCategory_name()) & (other.getType() == categories.get(i).getType())) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void add(Category category) {
        categories.add(category);
    }

    public List<Category> getCategories() {
        return categories;
    }


    @Override
    public boolean containsExact(Category category) {
        boolean result = false;
        for (Category checker : getCategories()) {
            // Requires id, name and type all to be equal.
            if (((category.getCategory_id() == checker.getCategory_id()) & category.getCategory_name().equals(checker.getCategory_name())) & (category.getType() == checker.getType())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int indexOfName(String name) {
        int listId = -1;
        for (int i = 0; i < categories.size(); i++) {
            // Compares names only, across all types, and returns the last matching index or -1.
            if (name.equals(categories.get(i).getCategory_name())) {
                listId = i;
            }
        }
        return listId;
    }

    @Override
    public void removeAt(int index) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException from List.remove.
        categories.remove(index);
    }
}
