package com.norrelin.googlephotostv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrelin.googlephotostv.R;

import java.util.ArrayList;

/**
 * One report reason per row; the ListView that shows it handles the clicks. ReportContentScreen
 * passes null when RTDB has no reportReasons node, which shows no rows.
 */
public class ReportReasonAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> reasons;

    public ReportReasonAdapter(Context context, ArrayList<String> reasons) {
        this.context = context;
        this.reasons = reasons == null ? new ArrayList<String>() : reasons;
    }

    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int i) {
        return reasons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.report_item, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.reportReasontxt)).setText(reasons.get(i));
        return view;
    }
}
