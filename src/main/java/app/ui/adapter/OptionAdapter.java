/*
 * Lists menu options, each with a name and icon, and opens a screen chosen by the row's position
 * when it is clicked. Positions 0 to 4 start their activities with a slide through ActivityHelper,
 * position 5 opens the login screen and finishes the current activity, and any other position does
 * nothing, so the order of the options list has to match these indices. The context field is set
 * in the constructor and overwritten by every view holder with its item view's context, and the
 * click handlers use whichever value it holds at that time.
 */
package app.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.valbelor.xtremeplay.pro.Activity.AboutUsActivity;
import com.valbelor.xtremeplay.pro.Activity.HelpActivity;
import com.valbelor.xtremeplay.pro.Activity.LoginActivity;
import com.valbelor.xtremeplay.pro.Activity.ParentalControlActivity;
import com.valbelor.xtremeplay.pro.Activity.SettingsActivity;
import com.valbelor.xtremeplay.pro.Activity.SpeedTestActivity;
import com.valbelor.xtremeplay.pro.Models.Option;
import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Utils.ActivityHelper;
import com.valbelor.xtremeplay.pro.Utils.AppUtils;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {
    private final ArrayList<Option> options;
    /**
     * An inner, non-static holder, which lets its constructor write the adapter's context field.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder {
        TextView optionName;
        ImageView optionIcon;
        public OptionViewHolder(View view) {
            super(view);
            context = itemView.getContext();
            optionName = view.findViewById(R.id.option_name);
            optionIcon = view.findViewById(R.id.option_icon);
        }
    }

    public OptionAdapter(Context context, ArrayList<Option> options){
        this.context = context;
        this.options = options;
    }

    private Context context;

    @Override
    public OptionAdapter.OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.option_layout,parent,false);
        return new OptionViewHolder(view);
    }

    private void launchLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        // The cast needs the context to be an AppCompatActivity, otherwise it throws
        // ClassCastException; finishing it after starting the login screen takes the current
        // screen off the back stack.
        Activity compatActivity = (AppCompatActivity) context;
        ActivityHelper.startActivityWithSlide(compatActivity, intent);
        compatActivity.finish();
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(OptionAdapter.OptionViewHolder holder, final int position) {
        AppUtils.setFocusableForTv(context, holder.itemView);
        holder.optionName.setText(options.get(position).getName());
        holder.optionIcon.setImageResource(options.get(position).getImage());
        holder.itemView.setOnClickListener(v -> {
            if (position == 0){
                Intent intent = new Intent(context, SettingsActivity.class);
                ActivityHelper.startActivityWithSlide(context, intent);
            }
            if (position == 1){
                Intent intent = new Intent(context, SpeedTestActivity.class);
                ActivityHelper.startActivityWithSlide(context, intent);
            }
            if (position == 2){
                Intent intent = new Intent(context, ParentalControlActivity.class);
                ActivityHelper.startActivityWithSlide(context, intent);
            }
            if (position == 3){
                Intent intent = new Intent(context, HelpActivity.class);
                ActivityHelper.startActivityWithSlide(context, intent);
            }

            if (position == 4){
                Intent intent = new Intent(context, AboutUsActivity.class);
                ActivityHelper.startActivityWithSlide(context, intent);
            }

            // Only this position leaves the current screen, since launchLogin finishes the
            // activity.
            if (position == 5) launchLogin();
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
