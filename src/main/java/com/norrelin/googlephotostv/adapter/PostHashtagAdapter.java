package com.norrelin.googlephotostv.adapter;

/** Placeholder so the app compiles; issue 10 writes this class. */
public class PostHashtagAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
    public interface OnClick { void onItemClicked(int pos); }
    public PostHashtagAdapter(java.util.ArrayList<String> tags, android.content.Context context) { }
    public void setOnClick(OnClick onClick) { }
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup p, int t) { return null; }
    public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder h, int p) { }
    public int getItemCount() { return 0; }
}
