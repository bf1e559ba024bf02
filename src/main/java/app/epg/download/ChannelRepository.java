/*
 * Manages the favourite channels list and stores it as XML in app-private storage, under the file
 * name held in StoreConfig.favoritesFile. All reads and writes go to the channels list declared in
 * ChannelStore, which is static, so every ChannelRepository instance sees the same entries. save
 * and load ignore their type argument. load appends parsed channels through add without clearing,
 * so callers clear first to avoid duplicates. Every lookup compares channel names.
 */
package app.epg.download;

import android.content.Context;
import android.util.Xml;

import com.valbelor.xtremeplay.pro.Models.Channel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ChannelRepository implements ChannelStore, StoreHolder {

    @Override
    public List<Channel> getChannels() {
        return channels;
    }

    @Override
    public void removeAt(int index) {
        channels.remove(index);
    }

    @Override
    public int indexOfChannel(Channel other) {
        int index = -1;
        for (int i = 0; i < size(); i++) {
            // Channels match by name alone; with duplicate names the last index is returned, or -1
            // if none match.
            if (other.getName().equals(channels.get(i).getName())) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public int size() {
        return getChannels().size();
    }

    @Override
    public void save(Context context, String type) throws IOException {
        // StoreConfig.favoritesFile must be assigned before saving; MODE_PRIVATE replaces the
        // earlier file.
        FileOutputStream out = context.getApplicationContext().openFileOutput(StoreConfig.favoritesFile, Context.MODE_PRIVATE);
        XmlSerializer serialize = Xml.newSerializer();
        serialize.setOutput(out, "UTF-8");
        serialize.startDocument(null, Boolean.TRUE);
        serialize.startTag(null, "root");
        // Each channel becomes a favorites element with title, id, icon and epg_id children,
        // matching the tags load reads.
        for (int x = 0; x < size(); x++) {
            serialize.startTag(null, "favorites");
            serialize.startTag(null, "title");
            serialize.text(getChannel(x).getName());
            serialize.endTag(null, "title");
            serialize.startTag(null, "id");
            serialize.text(String.valueOf(getChannel(x).getStream_id()));
            serialize.endTag(null, "id");
            serialize.startTag(null, "icon");
            serialize.text(getChannel(x).getStream_icon());
            serialize.endTag(null, "icon");
            serialize.startTag(null, "epg_id");
            serialize.text(getChannel(x).getEpg_channel_id());
            serialize.endTag(null, "epg_id");
            serialize.endTag(null, "favorites");
        }
        serialize.endDocument();
        serialize.flush();
        out.close();
    }

    public Channel getChannel(int index) {
        return getChannels().get(index);
    }

    @Override
    public void add(Channel channel) {
        channels.add(channel);
    }

    @Override
    public void clear() {
        // Empties the shared list in place, so lists obtained from getChannels are the same object
        // and become empty too.
        channels.clear();
    }

    @Override
    public void load(Context context, String type) {
        // Values carry over across elements, so a child missing from one favorites element reuses
        // the previous element's value.
        String text = null, title = null, id = null, icon = null, epg_id = null;
        try (FileInputStream xml = context.getApplicationContext().openFileInput(StoreConfig.favoritesFile)) {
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
                        // The latest text is stored and assigned to a field when the matching end
                        // tag arrives.
                        text = xpp.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagname.equals("title")) {
                            title = text;
                        }
                        if (tagname.equals("id")) {
                            id = text;
                        }
                        if (tagname.equals("icon")) {
                            icon = text;
                        }
                        if (tagname.equals("epg_id")) {
                            epg_id = text;
                        }
                        if (tagname.equals("favorites")) {
                            try {
                                // A non-numeric id skips just this channel with a printed stack
                                // trace. Any other parse or file error reaches the outer catch and
                                // stops loading, keeping the channels already added.
                                add(new Channel(title, Integer.parseInt(id), icon, epg_id));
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

    @Override
    public int indexOfName(String name) {
        int listId = -1;
        for (int i = 0; i < channels.size(); i++) {
            // Unlike indexOfChannel this takes a plain name; both return the last match.
            if (name.equals(channels.get(i).getName())) {
                listId = i;
            }
        }
        return listId;
    }

    @Override
    public boolean containsChannel(Channel channel) {
        // Returns on the first name match, unlike the category checks, which scan to the end.
        for (Channel checker : getChannels()) {
            if (channel.getName().equals(checker.getName())) {
                return true;
            }
        }
        return false;
    }
}
