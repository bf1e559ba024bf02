/*
 * Lists categories with a lock icon and lets the user lock or unlock each one in the shared
 * StoreHolder.categoryStore. A click on the icon or on the row toggles the category only when
 * AppUtils.canChangeParentalLock allows it, saves the store under the stored username and rebinds
 * that row, so the icon shows whether containsExact now finds the category.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.download.StoreHolder;

import com.valbelor.xtremeplay.pro.Models.Category;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;
import com.valbelor.xtremeplay.pro.Utils.PrefsManager;

import java.util.List;

public class ParentalCategoryAdapter extends RecyclerView.Adapter<ParentalCategoryAdapter.CategoryViewHolder> {
    private final List<Category> categories;
    private final Context context;

    public ParentalCategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    private void toggleParentalLock(Category category, int position) {
        final String username = PrefsManager.getInstance(context).getString("Username");

        // A category that is not found is added; otherwise the entry with the same category name
        // is removed.
        if(StoreHolder.categoryStore.indexOfCategory(category)  == -1){
            StoreHolder.categoryStore.add(category);
        } else {
            StoreHolder.categoryStore.removeAt(StoreHolder.categoryStore.indexOfName(category.getCategory_name()));
        }
        // Save failures are ignored, so the in-memory store keeps the change even if it was not
        // written.
        try { StoreHolder.categoryStore.save(context, username); } catch (Exception ignored) { }
        // Rebinding this row rereads the store and swaps the icon.
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder viewHolder, int position) {
        AppUtils.setFocusableForTv(context, viewHolder.itemView);
        viewHolder.title.setText(categories.get(position).getCategory_name());
        viewHolder.lockIcon.setImageResource(StoreHolder.categoryStore.containsExact(categories.get(position)) ? R.drawable.ic_parental_lock : R.drawable.ic_parental_open);
        viewHolder.lockIcon.setOnClickListener(v -> {
            if (AppUtils.canChangeParentalLock(context)) {
                toggleParentalLock(categories.get(position),position);
            }
        });
        viewHolder.itemView.setOnClickListener(v -> {
            if (AppUtils.canChangeParentalLock(context)) {
                toggleParentalLock(categories.get(position),position);
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.parental_layout, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final ImageView lockIcon;
        private final TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);
            lockIcon = itemView.findViewById(R.id.parental_icon);
            title = itemView.findViewById(R.id.parental_title);
        }
    }
}
