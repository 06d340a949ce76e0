/*
 * Shows a bottom sheet, opened fully expanded, for picking one tag from a fixed list of
 * suggestions that is filtered as the user types in a search box. Tapping a suggestion, or
 * pressing Apply with typed text, passes a single tag string to the host activity through
 * TagListner and closes the sheet. onCreateView builds the tag list before bindViews, because
 * bindViews creates the adapter from it.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.TagAdapter;

import java.util.ArrayList;

public class TagBottomFragment extends BottomSheetDialogFragment {
    public static final String TAG = "tagBottomDialog";

    TagAdapter tagAdapter;
    EditText searchView;
    ListView tagList;
    ArrayList<String> tags;
    TextView apply_btn;
    /**
     * Set from the host activity in onAttach and called from both the Apply button and the list
     * clicks.
     */
    TagListner tagListner;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        BottomSheetBehavior behavior = dialog.getBehavior();
        // Opening expanded shows the search box and the list without the user having to drag the
        // sheet up.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_tag_layout, container, false);
        // addtags must run first because bindViews passes tags to the TagAdapter constructor.
        addtags();
         bindViews(view);

        return view;
    }

    /**
     * Builds a fresh suggestion list each time the view is created, in the order the list shows
     * them before any filtering.
     */
    private void addtags() {
        tags=new ArrayList<>();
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
    }



    private void bindViews(View view) {
        searchView = view.findViewById(R.id.searchView);
        tagList = view.findViewById(R.id.tagsList);
        apply_btn = view.findViewById(R.id.apply_btn);
        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply accepts only text longer than three characters after trimming. For
                // example, "art " trims to 3 characters, so nothing happens and the sheet stays
                // open.
                if(searchView.getText().toString().trim().length()>3){
                    tagListner.onTagAdded(searchView.getText().toString().trim());
                    dismiss();
                }

            }
        });
        // Each text change sends the text to the adapter's filter. Apply is hidden while the box
        // is empty and shown otherwise, although its click handler still requires more than three
        // trimmed characters.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    tagAdapter.getFilter().filter(s);
                    if (s.length() == 0) {
                        apply_btn.setVisibility(View.GONE);
                    } else {
                        apply_btn.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tagAdapter = new TagAdapter(tags, getActivity());
        tagList.setAdapter(tagAdapter);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the adapter rather than from tags, and the string goes to
                // the host before the sheet closes.
                tagListner.onTagAdded((String) tagAdapter.getItem(position));
                dismiss();
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onAttach(Context context) {
        // A failed cast is printed and ignored, which leaves tagListner null.
        super.onAttach(context);
        try {
            tagListner = (TagListner) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity to receive one tag, either picked from the list or typed.
     */
    public interface TagListner{
        void onTagAdded(String tag);
    }
}
