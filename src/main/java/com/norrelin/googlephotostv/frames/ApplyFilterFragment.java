/*
 * Shows a bottom sheet where the user picks a media type, any number of content categories and a
 * start and end year and month, then hands the choice to the host activity. bindViews finds the
 * views, wires the media-type and button listeners, and calls populateContentList, which builds
 * the category and date lists and their horizontal adapters. Clicks only change state on this
 * fragment: mediaType, the four year and month strings, and each ContentFilter's applied flag.
 * Nothing leaves the sheet until Apply reads that state, builds four strings and passes them in a
 * Bundle to the FilterListner taken from the host in onAttach.
 */
package com.norrelin.googlephotostv.frames;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norrelin.googlephotostv.R;
import com.norrelin.googlephotostv.adapter.ContentFilterAdapter;
import com.norrelin.googlephotostv.adapter.DatePickerAdapter;
import com.norrelin.googlephotostv.adapter.GalleryPhotoAdapter;
import com.norrelin.googlephotostv.model.ContentFilter;
import com.norrelin.googlephotostv.utils.FilterStep;

import java.util.ArrayList;

public class ApplyFilterFragment extends BottomSheetDialogFragment {
    public static final String TAG = "ApplyFilterFragment";
    RecyclerView contentList;
    TextView apply_btn,cancel_btn;
    TextView all_media,photo_media,video_media;
    TextView start_date_txt,end_date_txt;
    RecyclerView month_list;
    RecyclerView year_list;
    RecyclerView end_month_list;
    RecyclerView end_year_list;
    GridView photoList;
    FilterListner filterListner;
    /**
     * Category rows in display order. Their applied flags are the selection Apply reads, and the
     * content list's click handler toggles them.
     */
    ArrayList<ContentFilter> filters;
    /**
     * Start years. They are separate objects from end_dates, so updateDates can clear one list's
     * marks without touching the other's.
     */
    ArrayList<ContentFilter> dates;
    ArrayList<ContentFilter> end_dates;
    ArrayList<ContentFilter> months;
    ArrayList<ContentFilter> end_months;
    ArrayList<String> names;
    ContentFilterAdapter contentFilterAdapter;
    ContentFilterAdapter dateFilterAdapter;
    DatePickerAdapter monthAdapter;
    DatePickerAdapter yearAdapter;
    DatePickerAdapter end_monthAdapter;
    DatePickerAdapter end_yearAdapter;
    GalleryPhotoAdapter galleryPhotoAdapter;
    TextView next_btn;


    FilterStep filterStep = FilterStep.START_DATE;

    /**
     * Shared by the three media-type labels. It casts the clicked view to TextView, so it must
     * only be set on TextViews.
     */
    View.OnClickListener OnClickListner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enableFilter((TextView) v);
        }
    };
    /**
     * mediaType starts as ALL_MEDIA, matching the all_media choice, so Apply always has a media
     * type. Apply clears contentType and datesChosen and rebuilds them on each press.
     */
    String mediaType = "ALL_MEDIA",contentType="",datesChosen="",filterJson = "";
    boolean isStart = true;
    /**
     * Range Apply uses until a picker row is clicked. Only updateDates writes the start and end
     * labels, so before any pick they keep the layout's text. start_month and end_month feed only
     * those labels.
     */
    String start_year = "2021",start_month="Jan",end_year="2023",end_month = "Dec";

    public ApplyFilterFragment() {

    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Opens the sheet in the expanded state rather than at its collapsed peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container, because the dialog adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.activity_apply_filter_screen, container, false);
        bindViews(view);
        return view;
    }

    /**
     * The views must be found before populateContentList runs, because it attaches adapters to
     * contentList and the four picker lists.
     */
    private void bindViews(View view) {
        contentList = view.findViewById(R.id.contentTypeList);
        apply_btn = view.findViewById(R.id.apply_btn);
        cancel_btn = view.findViewById(R.id.cancel_btn);
        all_media = view.findViewById(R.id.all_media);
        video_media = view.findViewById(R.id.video_media);
        photo_media = view.findViewById(R.id.photo_media);
        start_date_txt = view.findViewById(R.id.start_date);
        end_date_txt = view.findViewById(R.id.end_date);
        month_list = view.findViewById(R.id.month_selector_list);
        year_list = view.findViewById(R.id.year_selector_list);
        end_month_list = view.findViewById(R.id.end_month_selector_list);
        end_year_list = view.findViewById(R.id.end_year_selector_list);
        photo_media.setOnClickListener(OnClickListner);
        all_media.setOnClickListener(OnClickListner);
        video_media.setOnClickListener(OnClickListner);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Apply turns the current fields into four strings and hands them over. It resets
        // datesChosen and contentType first, so pressing it again rebuilds the strings instead of
        // appending to the earlier ones.
        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datesChosen  = "";
                contentType  = "";
                // The summary starts from the media type. With WEDDINGS and PETS applied and the
                // default range, it becomes "ALL_MEDIA, WEDDINGS, PETS Between 2021 and 2023".
                String filterText = mediaType;
                int catCount = filters.size();

                for (int i = 0; i<catCount;i++){
                    if (filters.get(i).isApplied()){
                        if (!filterText.equalsIgnoreCase("")){
                            filterText = filterText + ", " + filters.get(i).getFilterName();
                        }else {
                            filterText = filters.get(i).getFilterName();
                        }

                        // The first applied name gets only a closing quote, and each later name is
                        // comma-led and fully quoted. So WEDDINGS then PETS gives
                        // WEDDINGS","PETS".
                        if (contentType.equalsIgnoreCase("")){
                            contentType = filters.get(i).getFilterName() + "\"";
                        }else {
                            contentType = contentType + ",\"" + filters.get(i).getFilterName() + "\"";
                        }
                    }
                }
                // JSON fragment describing the chosen year range
                datesChosen = "\"startDate\": {\n" +
                        "            \"year\": "+start_year+",\n" +
                        "            \"month\": 1,\n" +
                        "            \"day\": 1\n" +
                        "          },\n" +
                        "          \"endDate\": {\n" +
                        "            \"year\": "+end_year+",\n" +
                        "            \"month\": 12,\n" +
                        "            \"day\": 31\n" +
                        "          }";
                // Only the years reach datesChosen. The JSON always runs from month 1, day 1 of
                // start_year to month 12, day 31 of end_year, so the month pickers change the
                // labels but not the filter. With the defaults it spans 2021 month 1 day 1 to 2023
                // month 12 day 31.
                filterText = filterText + " Between "+  start_year + " and " + end_year;
                if ((datesChosen.equalsIgnoreCase("")) && (contentType.equalsIgnoreCase(""))){
                    Toast.makeText(getActivity(),"Please Choose Years or Content Type filters",Toast.LENGTH_LONG).show();
                }else {
                    // These four keys are everything the host receives; the picker lists and their
                    // marks are not passed.
                    Bundle bundl = new Bundle();
                    bundl.putString("mediaType",mediaType);
                    bundl.putString("contentType",contentType);
                    bundl.putString("datesChosen",datesChosen);
                    bundl.putString("filter_string",filterText);
                    filterListner.onFilterApplied(bundl);
                    // Dismissed only after the listener returns, so the host handles the Bundle
                    // while the sheet is still attached.
                    dismiss();
                }
            }
        });
        populateContentList();
    }

    /**
     * Marks the chosen media type by colour. All three labels are reset to white and only the
     * clicked one turns grey, so exactly one shows as chosen. An id outside the three leaves
     * mediaType unchanged.
     */
    private void enableFilter(TextView txt) {
        all_media.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
        photo_media.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
        video_media.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
        txt.setTextColor(ContextCompat.getColor(getActivity(),R.color.grey));

        if (txt.getId() == R.id.all_media){
            mediaType = "ALL_MEDIA";
        }else if (txt.getId() == R.id.photo_media){
            mediaType = "PHOTO";
        }else if (txt.getId() == R.id.video_media){
            mediaType = "VIDEO";
        }
    }

    /**
     * Builds the fixed category, year and month lists and attaches each one to a horizontal
     * RecyclerView with its click handler. bindViews calls it on every view creation, so new
     * ContentFilter objects replace any from an earlier view.
     */
    void populateContentList(){
        names = new ArrayList<>();
        // NONE is an ordinary toggleable row; applying it clears no other category.
        names.add("NONE");
        names.add("WEDDINGS");
        names.add("BIRTHDAYS");
        names.add("TRAVEL");
        names.add("HOLIDAYS");
        names.add("RECEIPTS");
        names.add("DOCUMENTS");
        names.add("UTILITY");
        names.add("SCREENSHOTS");
        names.add("SELFIES");
        names.add("PEOPLE");
        names.add("PETS");
        names.add("ANIMALS");
        names.add("FOOD");
        names.add("SPORT");
        names.add("FASHION");
        names.add("HOUSES");
        names.add("GARDENS");
        names.add("FLOWERS");
        names.add("CITYSCAPES");
        names.add("LANDMARKS");
        names.add("LANDSCAPES");
        names.add("NIGHT");
        names.add("PERFORMANCES");
        names.add("WHITEBOARDS");
        names.add("ARTS");
        names.add("CRAFTS");

        filters = new ArrayList<ContentFilter>();
        // One ContentFilter per name, in the same order, so an adapter position indexes both names
        // and filters.
        for (int x=0;x<names.size();x++){
            ContentFilter contentFilter = new ContentFilter();
            contentFilter.setFilterName(names.get(x));
            filters.add(contentFilter);
        }
        contentFilterAdapter =new ContentFilterAdapter(filters,getActivity());
        contentFilterAdapter.setOnClick(new ContentFilterAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // Toggles the row at pos. notifyDataSetChanged redraws every row, not just pos,
                // and focus is then put back on the list.
                if (filters.get(pos).isApplied()){
                    filters.get(pos).setApplied(false);
                }else {
                    filters .get(pos).setApplied(true);
                }
                contentFilterAdapter.notifyDataSetChanged();
                contentList.requestFocus();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        contentList.setLayoutManager(layoutManager);
        contentList.setAdapter(contentFilterAdapter);

        // Years 2012 to 2024. The end list repeats the same years as separate objects so that its
        // marks stay independent of the start list.
        dates = new ArrayList<>();
        dates.add(new ContentFilter("2012",false));
        dates.add(new ContentFilter("2013",false));
        dates.add(new ContentFilter("2014",false));
        dates.add(new ContentFilter("2015",false));
        dates.add(new ContentFilter("2016",false));
        dates.add(new ContentFilter("2017",false));
        dates.add(new ContentFilter("2018",false));
        dates.add(new ContentFilter("2019",false));
        dates.add(new ContentFilter("2020",false));
        dates.add(new ContentFilter("2021",false));
        dates.add(new ContentFilter("2022",false));
        dates.add(new ContentFilter("2023",false));
        dates.add(new ContentFilter("2024",false));

        end_dates = new ArrayList<>();
        end_dates.add(new ContentFilter("2012",false));
        end_dates.add(new ContentFilter("2013",false));
        end_dates.add(new ContentFilter("2014",false));
        end_dates.add(new ContentFilter("2015",false));
        end_dates.add(new ContentFilter("2016",false));
        end_dates.add(new ContentFilter("2017",false));
        end_dates.add(new ContentFilter("2018",false));
        end_dates.add(new ContentFilter("2019",false));
        end_dates.add(new ContentFilter("2020",false));
        end_dates.add(new ContentFilter("2021",false));
        end_dates.add(new ContentFilter("2022",false));
        end_dates.add(new ContentFilter("2023",false));
        end_dates.add(new ContentFilter("2024",false));

        months = new ArrayList<>();
        months.add(new ContentFilter("Jan",false));
        months.add(new ContentFilter("Feb",false));
        months.add(new ContentFilter("Mar",false));
        months.add(new ContentFilter("Apr",false));
        months.add(new ContentFilter("May",false));
        months.add(new ContentFilter("Jun",false));
        months.add(new ContentFilter("Jul",false));
        months.add(new ContentFilter("Aug",false));
        months.add(new ContentFilter("Sep",false));
        months.add(new ContentFilter("Oct",false));
        months.add(new ContentFilter("Nov",false));
        months.add(new ContentFilter("Dec",false));

        end_months = new ArrayList<>();
        end_months.add(new ContentFilter("Jan",false));
        end_months.add(new ContentFilter("Feb",false));
        end_months.add(new ContentFilter("Mar",false));
        end_months.add(new ContentFilter("Apr",false));
        end_months.add(new ContentFilter("May",false));
        end_months.add(new ContentFilter("Jun",false));
        end_months.add(new ContentFilter("Jul",false));
        end_months.add(new ContentFilter("Aug",false));
        end_months.add(new ContentFilter("Sep",false));
        end_months.add(new ContentFilter("Oct",false));
        end_months.add(new ContentFilter("Nov",false));
        end_months.add(new ContentFilter("Dec",false));

        // All four pickers follow the same steps: store the clicked row's name in its field, then
        // let updateDates clear that list and refresh both labels.
        yearAdapter = new DatePickerAdapter(dates,getActivity());
        yearAdapter.setOnClick(new DatePickerAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // start_year is set before updateDates runs, so the label it writes already shows
                // the new pick.
                start_year = dates.get(pos).getFilterName();

                updateDates(dates);
            }
        });
        LinearLayoutManager yearlayoutManager = new LinearLayoutManager(getActivity());
        yearlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        year_list.setLayoutManager(yearlayoutManager);
        year_list.setAdapter(yearAdapter);

        monthAdapter = new DatePickerAdapter(months,getActivity());
        monthAdapter.setOnClick(new DatePickerAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                start_month = months.get(pos).getFilterName();
                updateDates(months);
            }
        });
        LinearLayoutManager monthlayoutManager = new LinearLayoutManager(getActivity());
        monthlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        month_list.setLayoutManager(monthlayoutManager);
        month_list.setAdapter(monthAdapter);

        end_yearAdapter = new DatePickerAdapter(end_dates,getActivity());
        end_yearAdapter.setOnClick(new DatePickerAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                end_year = end_dates.get(pos).getFilterName();
                updateDates(end_dates);
            }
        });
        LinearLayoutManager end_yearlayoutManager = new LinearLayoutManager(getActivity());
        end_yearlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        end_year_list.setLayoutManager(end_yearlayoutManager);
        end_year_list.setAdapter(end_yearAdapter);

        end_monthAdapter = new DatePickerAdapter(end_months,getActivity());
        end_monthAdapter.setOnClick(new DatePickerAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                end_month = end_months.get(pos).getFilterName();
                updateDates(end_months);
            }
        });
        LinearLayoutManager end_monthlayoutManager = new LinearLayoutManager(getActivity());
        end_monthlayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        end_month_list.setLayoutManager(end_monthlayoutManager);
        end_month_list.setAdapter(end_monthAdapter);
    }

    /**
     * Runs before the adapter marks the picked row, so every row of the list picked from is
     * cleared first and only the new pick stays marked. The labels show the chosen start and end.
     */
    void updateDates(ArrayList<ContentFilter> picked){
        // Clears only the list passed in; the other three pickers keep their marks.
        for (ContentFilter item : picked) {
            item.setApplied(false);
        }
        // With start_month Mar and start_year 2019, the start label reads "Mar 2019".
        start_date_txt.setText(start_month + " " + start_year);
        end_date_txt.setText(end_month + " " + end_year);
    }

    private boolean allowedPosition(int x) {
        return x > dates.size()-2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The context is the host activity. A host that does not implement FilterListner makes
        // this cast throw; the exception is only printed and filterListner stays null, while Apply
        // calls it without a check.
        try{
            filterListner = (FilterListner)context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Implemented by the host activity; onFilterApplied receives the Bundle that Apply builds.
     */
    public interface FilterListner{
        void onFilterApplied(Bundle bundle);
    }


}
