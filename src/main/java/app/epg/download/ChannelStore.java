/*
 * Channel list operations: lookups, add, removal, clearing, and saving and loading through an
 * Android Context.
 */
package app.epg.download;

import android.content.Context;

import com.valbelor.xtremeplay.pro.Models.Channel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public interface ChannelStore {
    /**
     * Interface fields are implicitly public static final, so this one list is shared by every
     * implementation and instance.
     */
    List<Channel> channels = new ArrayList<>();

    int indexOfChannel(Channel channel);

    void save(Context context, String type) throws IOException;

    boolean containsChannel(Channel channel);

    List<Channel> getChannels();

    void add(Channel channel);

    int size();

    void clear();

    void load(Context context, String type);

    int indexOfName(String name);

    void removeAt(int index);
}
