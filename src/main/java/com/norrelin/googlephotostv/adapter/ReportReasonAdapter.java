package com.norrelin.googlephotostv.adapter;

/** Placeholder so the app compiles; issue 11 writes this class. */
public class ReportReasonAdapter extends android.widget.BaseAdapter {
    public ReportReasonAdapter(android.content.Context context, java.util.ArrayList<String> reasons) { }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public android.view.View getView(int i, android.view.View v, android.view.ViewGroup g) { return v; }
}
