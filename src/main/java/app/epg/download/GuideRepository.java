package app.epg.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Xml;

import com.valbelor.xtremeplay.pro.Models.ChannelGuide;
import com.valbelor.xtremeplay.pro.Models.GuideProv;
import com.valbelor.xtremeplay.pro.Models.Programme;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the XMLTV guide that GuideDownloader saved, in the shared GuideStore lists.
 */
public class GuideRepository implements GuideStore {

    private long lastUpdate;

    /**
     * Parses the whole file before replacing the lists, so readers on the UI thread see the old
     * guide until the new one is complete. A missing or broken file leaves the lists empty.
     */
    @Override
    public void load(Context context, int type) {
        List<ChannelGuide> guides = new ArrayList<>();
        List<Programme> items = new ArrayList<>();
        String id = null, name = null, channel = null, start = null, stop = null, title = null;
        try (FileInputStream xml = new FileInputStream(StoreConfig.filesDir + "epg.xml")) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(xml, null);
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = xpp.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    // Only the first display-name and title count when an element repeats them.
                    if (tagname.equals("channel")) {
                        id = xpp.getAttributeValue(null, "id");
                        name = null;
                    } else if (tagname.equals("display-name") && name == null) {
                        name = xpp.nextText();
                    } else if (tagname.equals("programme")) {
                        channel = xpp.getAttributeValue(null, "channel");
                        start = xpp.getAttributeValue(null, "start");
                        stop = xpp.getAttributeValue(null, "stop");
                        title = null;
                    } else if (tagname.equals("title") && title == null) {
                        title = xpp.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (tagname.equals("channel")) {
                        guides.add(new ChannelGuide(id, name));
                    } else if (tagname.equals("programme")) {
                        items.add(new Programme(channel, start, stop, title));
                    }
                }
                eventType = xpp.next();
            }
            StoreConfig.guideLoaded = true;
        } catch (Exception e) {
            guides.clear();
            items.clear();
        }
        channelGuides.clear();
        channelGuides.addAll(guides);
        programmes.clear();
        programmes.addAll(items);
    }

    /**
     * channelId is the channel's name in the live list, matched against the guide's display
     * names; the first matching guide channel gives the programmes, in file order.
     */
    @Override
    public List<Programme> getProgrammes(String channelId) {
        List<Programme> list = new ArrayList<>();
        for (ChannelGuide guide : channelGuides) {
            if (channelId.equals(guide.getDisplayName())) {
                for (Programme programme : programmes) {
                    if (guide.getId().equals(programme.getChannel())) {
                        list.add(programme);
                    }
                }
                break;
            }
        }
        return list;
    }

    /**
     * One more than the index in getProgrammes of the programme on air now, 0 when none is.
     * Times are read as AppUtils.formatEpgTimeCompact reads them (GMT+2, the zone suffix
     * ignored), so the row's start, end and progress agree with the programme picked here.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public int getCurrentIndex(String channelId) {
        List<Programme> list = getProgrammes(channelId);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+2"));
        long now = System.currentTimeMillis();
        for (int i = 0; i < list.size(); i++) {
            try {
                long start = sdf.parse(list.get(i).getStart()).getTime();
                long stop = sdf.parse(list.get(i).getStop()).getTime();
                if (start <= now && now < stop) {
                    return i + 1;
                }
            } catch (Exception ignored) {
                // a programme whose times don't parse is never on air
            }
        }
        return 0;
    }

    @Override
    public void add(GuideProv gp) {
        guideProviders.add(gp);
    }

    /**
     * Returns the last provider with this name, or -1.
     */
    @Override
    public int indexOfProvider(String name) {
        int index = -1;
        for (int i = 0; i < guideProviders.size(); i++) {
            if (name.equals(guideProviders.get(i).getName())) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void setLastUpdate(Context context, long time) {
        lastUpdate = time;
    }
}
