/*
 * Shows a fixed menu of options in a RecyclerView grid, built from two parallel resource arrays of
 * names and icons, with one column in portrait and two in landscape. onCreateView inflates the
 * layout, and setupView builds the options, creates the adapter and applies the grid. A
 * configuration change reapplies the grid for the new orientation.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.OptionAdapter;

import com.valbelor.xtremeplay.pro.R;
import com.valbelor.xtremeplay.pro.Models.Option;

import java.util.ArrayList;

@SuppressLint("StaticFieldLeak")
public class OptionsFragment extends Fragment {

    private RecyclerView recyclerView;
    private OptionAdapter optionAdapter;

    private void setupView(View view) {
        ArrayList<Option> options = buildOptions();
        recyclerView = view.findViewById(R.id.card_recycler_view);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring.
        recyclerView.setHasFixedSize(true);
        optionAdapter = new OptionAdapter(getContext(), options);
        updateGridLayout();
    }


    /**
     * Only fills the arguments bundle, which the framework keeps across recreation.
     */
    public static OptionsFragment newInstance(int sectionNumber, int type) {
        OptionsFragment fragment = new OptionsFragment();
        Bundle args = new Bundle();
        args.putInt("position", sectionNumber);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    private ArrayList<Option> buildOptions() {
        ArrayList<Option> options = new ArrayList<>();

        String[] nameArray = getResources().getStringArray(R.array.option_arraylist);
        TypedArray imageArray = getResources().obtainTypedArray(R.array.option_icon_arraylist);
        int[] imageIdArray = new int[imageArray.length()];
        // Ids are copied out first because the TypedArray must be recycled afterwards; an entry
        // that is not a resource becomes -1.
        for (int j = 0; j < imageArray.length(); j++) {
            imageIdArray[j] = imageArray.getResourceId(j, -1);
        }
        imageArray.recycle();

        // Names and icons are paired by index, so the icon array needs at least as many entries as
        // the name array, or imageIdArray[i] throws.
        for (int i = 0; i < nameArray.length; i++) {
            Option option = new Option();
            option.setName(nameArray[i]);
            option.setImage(imageIdArray[i]);
            options.add(option);
        }
        return options;
    }

    public void updateGridLayout() {
        int span;

        int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)   {
            span = 2;
        } else  {
            span = 1;
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), span));
        // The adapter is set again with the new manager and told to redraw every item.
        recyclerView.setAdapter(optionAdapter);
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        updateGridLayout();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_options, container, false);
        setupView(view);
        return view;
    }
}
