/*
 * Operations a category list offers: membership and index lookups, removal by index, and saving
 * and loading the list under a type key through an Android Context.
 */
package app.epg.download;

import android.content.Context;

import com.valbelor.xtremeplay.pro.Models.Category;

import java.io.IOException;

public interface CategoryStore {

    boolean containsExact(Category category);

    void clear();

    int indexOfCategory(Category category);

    int indexOfName(String name);

    void removeAt(int index);

    void save(Context context, String type) throws IOException;

    void load(Context context, String type);

    void add(Category category);

    boolean containsCategory(Category category);

    int size();
}
