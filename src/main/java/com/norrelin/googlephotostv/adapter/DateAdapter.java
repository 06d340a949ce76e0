package com.norrelin.googlephotostv.adapter;

/** Placeholder so the app compiles; issue 15 writes this class. */
public class DateAdapter extends android.widget.BaseAdapter {
    public DateAdapter(java.util.ArrayList<String> items, android.content.Context context) { }
    public void setSelected(int selected) { }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public android.view.View getView(int i, android.view.View v, android.view.ViewGroup g) { return v; }
}
