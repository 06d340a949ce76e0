package com.norrelin.googlephotostv.mobile;

/** Placeholder so the app compiles; issue 15 writes this class. */
public class MenuAdapter extends android.widget.BaseAdapter {
    public MenuAdapter(java.util.ArrayList<String> titles) { }
    public void setViewSelected(int position, boolean selected) { }
    public int getCount() { return 0; }
    public Object getItem(int i) { return null; }
    public long getItemId(int i) { return i; }
    public android.view.View getView(int i, android.view.View v, android.view.ViewGroup g) { return v; }
}
