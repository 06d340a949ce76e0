/*
 * Runs a three-step date picker in one grid: the user picks a year, then a month, then a day, and
 * each click refills the grid for the next step. The step in `current_item` decides which of
 * `year`, `month` or `day` a click fills. `items` and the current `DateAdapter` back the grid and
 * are replaced at each step. The Done button appears only after a day is picked, and it returns
 * the date to the caller as the Intent data with result code 1010.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norrelin.googlephotostv.adapter.DateAdapter;
import com.norrelin.googlephotostv.model.DATE_ITEM;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ChooseDateScreen extends AppCompatActivity
{
    GridView dateGrid;
    Button done;
    /**
     * Year choices shown in the first step, newest first; each label must parse as an int in the
     * click handler.
     */
    String[] years={"2025","2024","2023","2022","2021","2020","2019","2018","2017","2016","2015","2014","2013","2012","2011","2010"};
    ArrayList<String> items;
    DateAdapter dateAdapter;
    TextView labelTxt;
    TextView yearTxt,monthTxt,dayTxt;

    String date="";
    /**
     * All three stay 0 until their step is clicked, and they fill strictly in year, month, day
     * order.
     */
    int year=0;int day=0;int month=0;
    /**
     * Moves forward only, via `populateMonths` and `populateDays`. After DAY, every further click
     * just overwrites `day`.
     */
    DATE_ITEM current_item=DATE_ITEM.YEAR;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before `setContentView`, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_choose_date_screen);

        dateGrid=findViewById(R.id.date_list);
        done=findViewById(R.id.done);
        labelTxt=findViewById(R.id.labelTxt);
        yearTxt=findViewById(R.id.yearTxt);
        dayTxt=findViewById(R.id.dayTxt);
        monthTxt=findViewById(R.id.monthTxt);
        // Hidden so the date cannot be returned before a day is set in the day branch of the click
        // handler.
        done.setVisibility(View.GONE);
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent=new Intent();
                // No zero padding: day 5, month 3, year 2024 gives the data "5-3-2024".
                intent.setData(Uri.parse(day+"-"+month+"-"+year));
                setResult(1010,intent);
                finish();
            }
        });

        done.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                try {
                    if (b) {
                        // Black text while focused and white otherwise, so the focused button
                        // stands out on a TV.
                        done.setTextColor(ContextCompat.getColor(ChooseDateScreen.this, R.color.black));
                    } else {
                        done.setTextColor(ContextCompat.getColor(ChooseDateScreen.this, R.color.white));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        createYearsList();
    }

    private void createYearsList()
    {
        items=new ArrayList<>();
        for(int i=0;i<years.length;i++)
        {
            items.add(years[i]);
        }
        dateAdapter=new DateAdapter(items,this);
        dateGrid.setAdapter(dateAdapter);

        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                if(current_item==DATE_ITEM.YEAR)
                {
                    // `items` holds the labels of the step now shown, so position i parses to the
                    // chosen number.
                    year=Integer.parseInt(items.get(i));
                    yearTxt.setText(""+year);
                    populateMonths();
                    labelTxt.setText("MONTH OF THE YEAR");
                }
                else if (current_item == DATE_ITEM.MONTH)
                {
                    month=Integer.parseInt(items.get(i));
                    monthTxt.setText(""+month);
                    populateDays();
                    labelTxt.setText("DAY OF THE MONTH");
                }
                else
                {
                    day=Integer.parseInt(items.get(i));
                    dayTxt.setText(""+day);
                    done.setVisibility(View.VISIBLE);
                }

            }
        });

        dateGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Follows D-pad selection so the adapter can highlight the selected cell.
                dateAdapter.setSelected(i);
                dateAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        dateGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b)
                {
                    // -1 clears the highlight when focus leaves the grid.
                    dateAdapter.setSelected(-1);
                    dateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void populateDays()
    {
        current_item=DATE_ITEM.DAY;
        try {
            int lengthOfMonth=0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // `YearMonth` needs API 26, so older devices use the calendar branch. For example,
                // 2024 month 2 gives 29 days, while 2023 month 2 gives 28.
                lengthOfMonth = (YearMonth.of(year, month).lengthOfMonth());
            } else {
                // GregorianCalendar months are zero-based
                GregorianCalendar  mCalendar = new GregorianCalendar(year, month - 1, 1);
                lengthOfMonth=mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            }
            // `items` is cleared and refilled, then a fresh adapter is set so the grid shows the
            // new list.
            items.clear();
            for (int i = 1; i <= lengthOfMonth; i++) {
                items.add("" + i);
            }
            dateAdapter=new DateAdapter(items,this);
             dateGrid.setAdapter(dateAdapter);
        }
        catch (Exception e)
        {
            // A failure is only logged, while `current_item` is already DAY.
            e.printStackTrace();
        }
    }

    private void populateMonths()
    {
        // Fills the grid with the month numbers "1" to "12"; the month click passes its number to
        // `populateDays`.
        current_item=DATE_ITEM.MONTH;
        items.clear();
        for(int i=1;i<=12;i++)
        {
            items.add(""+i);
        }
        dateAdapter=new DateAdapter(items,this);
        dateGrid.setAdapter(dateAdapter);
    }
}
