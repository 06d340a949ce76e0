/*
 * Collects a media type, content categories and years from the user and hands them back to the
 * calling activity as a result intent. Three text views set mediaType through one shared listener,
 * and two horizontal lists toggle the applied flag on ContentFilter items. The Apply button reads
 * those flags to build the returned strings. Nothing is returned unless at least one category or
 * year is applied.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrelin.googlephotostv.adapter.ContentFilterAdapter;
import com.norrelin.googlephotostv.model.ContentFilter;

import java.util.ArrayList;

public class ApplyFilterScreen extends AppCompatActivity {
    private static final String TAG = "ApplyFilterScreen";
    RecyclerView contentList,dateList;
    ArrayList<String> names;
    TextView apply_btn,all_media,video_media,photo_media;
    ContentFilterAdapter contentFilterAdapter,dateFilterAdapter;
    ArrayList<ContentFilter> filters,dates;
    /**
     * mediaType starts as ALL_MEDIA, so a value is sent even if no media view is tapped.
     * contentType and datesChosen are rebuilt on each Apply click.
     */
    String mediaType="ALL_MEDIA",contentType="",datesChosen="",filterJson="";
    /**
     * Shared by the three media-type views; the clicked view itself tells enableFilter which type
     * to set.
     */
    View.OnClickListener OnClickListner=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            enableFilter((TextView) v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_filter_screen);
        contentList=findViewById(R.id.contentTypeList);
        dateList=findViewById(R.id.year_selector_list);
        apply_btn=findViewById(R.id.apply_btn);
        all_media=findViewById(R.id.all_media);
        video_media=findViewById(R.id.video_media);
        photo_media=findViewById(R.id.photo_media);
        photo_media.setOnClickListener(OnClickListner);
        all_media.setOnClickListener(OnClickListner);
        video_media.setOnClickListener(OnClickListner);
        apply_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before rebuilding so that a second Apply click, after a refused first
                // one, does not append the same entries twice.
                datesChosen="";
                contentType="";
                // filter_str is a readable summary: the media type, then applied categories in
                // list order, then years, separated by commas, for example PHOTO, PETS, 2019.
                String filter_str=mediaType;
                for(int i=0;i<filters.size();i++){
                    if(filters.get(i).isApplied()){
                        filter_str=filter_str+", "+filters.get(i).getFilterName();
                        // The first category gets only a closing quote and later ones are quoted
                        // in full, so the text lacks just its opening quote: WEDDINGS then PETS
                        // yields WEDDINGS","PETS".
                        if(contentType.equalsIgnoreCase("")){
                            contentType=filters.get(i).getFilterName()+"\"";
                        }else{
                            contentType=contentType+",\""+filters.get(i).getFilterName()+"\"";
                        }
                    }
                }
                for(int i=0;i<dates.size();i++){
                    if(dates.get(i).isApplied()){
                        filter_str=filter_str+", "+dates.get(i).getFilterName();
                        // Each year becomes one range. The reader wraps the text as "ranges": [{
                        // datesChosen }], so the first range carries no braces and later ones are
                        // joined by },{.
                        String range="\"startDate\": {\"year\": "+dates.get(i).getFilterName()+", \"month\": 1, \"day\": 1}, \"endDate\": {\"year\": "+dates.get(i).getFilterName()+", \"month\": 12, \"day\": 31}";
                        if(datesChosen.equalsIgnoreCase("")){
                            datesChosen=range;
                        }else{
                            // For example, applying 2019 and 2021 yields the 2019 range, then },{,
                            // then the 2021 range, in list order.
                            datesChosen=datesChosen+"},{"+range;
                        }
                    }
                }
                // The media type alone is not enough to apply. NONE counts as a category, so
                // choosing only NONE still returns a result.
                if(!datesChosen.equalsIgnoreCase("")|| !contentType.equalsIgnoreCase("")) {
                    Intent in = new Intent();
                    in.putExtra("mediaType", mediaType);
                    in.putExtra("contentType", contentType);
                    in.putExtra("datesChosen", datesChosen);
                    in.putExtra("filter_string", filter_str);
                    // RESULT_OK with these four extras is the only result this screen sets;
                    // backing out leaves the caller with the activity's default canceled result.
                    setResult(RESULT_OK, in);
                    finish();
                }else{
                    Toast.makeText(ApplyFilterScreen.this,"Please Choose Years or Content Type filters",Toast.LENGTH_LONG).show();
                }
            }
        });

        populateContentList();

    }

    /**
     * Paints all three media views black and the clicked one in the accent color, so only one
     * appears active. It then maps the clicked view's id to the mediaType value that Apply sends.
     */
    private void enableFilter(TextView view) {
        all_media.setTextColor(ContextCompat.getColor(this,R.color.black));
        photo_media.setTextColor(ContextCompat.getColor(this,R.color.black));
        video_media.setTextColor(ContextCompat.getColor(this,R.color.black));
        view.setTextColor(ContextCompat.getColor(this,R.color.colorAccent));
        if(view.getId()==R.id.all_media){
            mediaType="ALL_MEDIA";
        }else if(view.getId()==R.id.photo_media){
            mediaType="PHOTO";
        }else if(view.getId()==R.id.video_media){
            mediaType="VIDEO";
        }
    }

    /**
     * Builds both toggle lists. Content categories follow the order of the names list, and the
     * years, fixed at 2012 through 2023, start unapplied.
     */
    void populateContentList(){
        names=new ArrayList<>();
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

        filters=new ArrayList<>();
        for(int i=0;i<names.size();i++){
            ContentFilter c=new ContentFilter();
            c.setFilterName(names.get(i));
            filters.add(c);
        }
        contentFilterAdapter=new ContentFilterAdapter(filters,ApplyFilterScreen.this);
        contentFilterAdapter.setOnClick(new ContentFilterAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // Each click flips the item's flag, and notifyDataSetChanged redraws the list so
                // the row shows its new state. Apply reads these flags directly.
                if(filters.get(pos).isApplied()){
                    filters.get(pos).setApplied(false);
                }else{
                    filters.get(pos).setApplied(true);
                }

                contentFilterAdapter.notifyDataSetChanged();

            }
        });
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        contentList.setLayoutManager(linearLayoutManager);
        contentList.setAdapter(contentFilterAdapter);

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

        dateFilterAdapter=new ContentFilterAdapter(dates, ApplyFilterScreen.this);
        dateFilterAdapter.setOnClick(new ContentFilterAdapter.OnClick() {
            @Override
            public void onItemClicked(int pos) {
                // Same toggle as for the categories, kept on the dates list that Apply turns into
                // ranges.
                if(dates.get(pos).isApplied()){
                    dates.get(pos).setApplied(false);
                }else{
                    dates.get(pos).setApplied(true);
                }

                dateFilterAdapter.notifyDataSetChanged();
            }
        });
        LinearLayoutManager dateLayoutManager=new LinearLayoutManager(this);
        dateLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        dateList.setLayoutManager(dateLayoutManager);
        dateList.setAdapter(dateFilterAdapter);
    }



}
