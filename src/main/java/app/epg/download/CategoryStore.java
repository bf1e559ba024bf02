package app.epg.download;

import android.content.Context;

import com.valbelor.xtremeplay.pro.Models.Category;

import java.io.IOException;
import java.util.ArrayList;

public interface CategoryStore {

    /**
     * Evaluated once, when the interface is initialized; it always yields true.
     */
    boolean initialized = initialize();

    boolean containsExact(Category category);

    void clear();

    static boolean initialize() {
        new ArrayList<>();
        return true;
    }

    int indexOfCategory(Category category);

    int indexOfName(String name);

    void removeAt(int index);

    void save(Context context, String type) throws IOException;

    void load(Context context, String type);

    void add(Category category);

    boolean containsCategory(Category category);

    int size();
}
