package cn.septenary.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * Stand-in for the cn.septenary.widget ViewHolder helper (not served here): finds a child of an
 * adapter's item view once and keeps it in a SparseArray set as the item view's tag.
 */
public class ViewHolder {

    private ViewHolder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View convertView, int id) {
        SparseArray<View> views = (SparseArray<View>) convertView.getTag();
        if (views == null) {
            views = new SparseArray<>();
            convertView.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            views.put(id, child);
        }
        return (T) child;
    }
}
