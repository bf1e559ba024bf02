/*
 * Guide data operations: loading by an int type, listing programmes for a channel id, finding a
 * provider by name and recording the last update time.
 */
package app.epg.download;

import android.content.Context;

import com.valbelor.xtremeplay.pro.Models.ChannelGuide;
import com.valbelor.xtremeplay.pro.Models.GuideProv;
import com.valbelor.xtremeplay.pro.Models.Programme;

import java.util.ArrayList;
import java.util.List;

public interface GuideStore {
    /**
     * These are implicitly static, so all three lists are shared by every GuideStore
     * implementation.
     */
    List<GuideProv> guideProviders = new ArrayList<>();
    List<ChannelGuide> channelGuides = new ArrayList<>();
    List<Programme> programmes = new ArrayList<>();

    void load(Context context, int type);

    List<Programme> getProgrammes(String channelId);

    int getCurrentIndex(String channelId);

    void add(GuideProv gp);

    int indexOfProvider(String name);

    void setLastUpdate(Context context, long time);

}
