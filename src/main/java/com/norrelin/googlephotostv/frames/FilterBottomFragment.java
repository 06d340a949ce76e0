/*
 * A bottom sheet in which the user picks one filter, which is passed as a list to a FilterListner.
 * Three preset buttons each send a fixed one-word list. Tapping a tag marks it in TagAdapter and
 * then clicks the apply button, which builds the list from the selected tag. The sheet opens fully
 * expanded and closes after every choice. Its listener comes from the host in onAttach or from
 * setFilterListner.
 */
package com.norrelin.googlephotostv.frames;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.TagAdapter;

import java.util.ArrayList;

public class FilterBottomFragment extends BottomSheetDialogFragment {
    public static final String TAG = "filterBottomDialog";
    TextView apply_btn;
    EditText searchView;
    ListView tagList;
    TagAdapter tagAdapter;
    ArrayList<String> tags;
    /**
     * Holds one flag per entry in tags, built in addtags with the same length.
     */
    ArrayList<Boolean> selectedItems;

    /**
     * Replaced with a new one-item list on every choice rather than added to.
     */
    ArrayList<String> filters;
    FilterListner filterListner;

    TextView popularBtn,latestBtn,followingBtn;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        BottomSheetBehavior<?> behavior = dialog.getBehavior();
        // The sheet opens fully expanded, so the tag list shows without the user dragging it up.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_tag_layout, container, false);
        // addtags must run first because bindViews builds TagAdapter from tags.
        addtags();
        bindViews(view);
        return view;
    }

    private void addtags() {
        tags = new ArrayList<>();
        // The order of this list fixes the positions TagAdapter reports, and getAvailableFilters
        // maps a selected position back to its text by that index.
        tags.add("General");
        tags.add("Beauty");
        tags.add("Love");
        tags.add("PicoftheDay");
        tags.add("Sunset");
        tags.add("Sunrise");
        tags.add("Birthday");
        tags.add("Wedding");
        tags.add("Tourism");
        tags.add("Business");
        tags.add("Creativity");
        tags.add("Art");
        tags.add("Design");
        tags.add("Night");
        tags.add("Mood");
        tags.add("Day");
        tags.add("Light");
        tags.add("Gym");
        tags.add("Health");
        tags.add("Cofee");
        tags.add("Tea");
        tags.add("Morning");
        tags.add("Interior");
        tags.add("Graphic");
        tags.add("Color");
        tags.add("Dress");
        tags.add("Brand");
        tags.add("Hardware");
        tags.add("Laptop");
        tags.add("Mobile");
        tags.add("Bedtime");
        tags.add("Furniture");
        tags.add("Sea");
        tags.add("River");
        tags.add("Plant");
        tags.add("Building");
        tags.add("followme");
        tags.add("like4like");
        tags.add("travel");
        tags.add("repost");
        tags.add("Summer");
        tags.add("friends");
        tags.add("fitness");
        tags.add("smile");
        tags.add("family");
        tags.add("makeup");
        tags.add("amazing");
        tags.add("beach");
        tags.add("motivation");
        tags.add("followforfollow");
        tags.add("success");
        tags.add("onlineshop");
        tags.add("marketingdigital");
        tags.add("innovation");
        tags.add("ecommerce");
        tags.add("retail");
        tags.add("onlinemarketing");
        tags.add("startups");
        tags.add("marketingstrategy");
        tags.add("businesstips");
        tags.add("businesstips");
        tags.add("b2bsales");
        tags.add("b2b");

        // Every tag starts unselected, one false per tag.
        selectedItems = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            selectedItems.add(false);
        }
    }

    private void bindViews(View view) {
        searchView = view.findViewById(R.id.searchView);
        tagList = view.findViewById(R.id.tagsList);
        apply_btn = view.findViewById(R.id.apply_btn);
        popularBtn = view.findViewById(R.id.popularBtn);
        latestBtn = view.findViewById(R.id.lastestBtn);
        followingBtn = view.findViewById(R.id.followingBtn);

        popularBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset replaces any earlier choice with a one-item list and closes the
                // sheet. filterListner must be set before any click.
                filters = new ArrayList<>();
                filters.add("popular");
                filterListner.onFiltersChosen(filters);
                dismiss();
            }
        });

        latestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters = new ArrayList<>();
                filters.add("latest");
                filterListner.onFiltersChosen(filters);
                dismiss();
            }
        });
        followingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters = new ArrayList<>();
                filters.add("following");
                filterListner.onFiltersChosen(filters);
                dismiss();
            }
        });
        // The filter sent here is the tag at the adapter's selected position, read by
        // getAvailableFilters just before.
        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAvailableFilters();
                filterListner.onFiltersChosen(filters);
                dismiss();
            }
        });

        // The search field is hidden, but its watcher stays attached, so any text set in it still
        // filters the adapter; exceptions from filtering are printed and ignored.
        searchView.setVisibility(View.GONE);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    tagAdapter.getFilter().filter(charSequence);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tagAdapter = new TagAdapter(tags, getActivity());
        tagList.setAdapter(tagAdapter);

        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marking the item before performClick makes getAvailableFilters read this
                // position. A single tap therefore sends the tag and closes the sheet.
                tagAdapter.setSelected(position);
                tagAdapter.notifyDataSetChanged();
                apply_btn.performClick();
            }
        });
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * Builds a one-item list from the tag at the index TagAdapter stores as selected. That index
     * must lie within tags.
     */
    private void getAvailableFilters() {

        filters = new ArrayList<>();
        filters.add(tags.get(tagAdapter.getSelected()));
    }

    /**
     * Lets a caller supply the listener; onAttach overwrites it when the host itself implements
     * FilterListner.
     */
    public void setFilterListner(FilterListner filterListner) {
        this.filterListner = filterListner;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that implements FilterListner becomes the listener. Otherwise the failed cast is
        // caught and any listener given through setFilterListner is kept.
        try {
            filterListner = (FilterListner) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On every path in this sheet the list passed holds exactly one entry: a preset name or one
     * tag.
     */
    public interface FilterListner {
        void onFiltersChosen(ArrayList<String> chosenFilters);
    }
}
