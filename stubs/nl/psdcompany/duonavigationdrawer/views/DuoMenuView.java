package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Stand-in for nl.psdcompany:duo-navigation-drawer's DuoMenuView (not served here): the drawer's
 * menu, a column of a header, one row per adapter item (the adapter's views, rebuilt when it
 * changes) and a footer. Header and footer are its XML children: the first is the header, a second
 * one the footer. Taps call the OnMenuClickListener.
 */
public class DuoMenuView extends LinearLayout {

    public interface OnMenuClickListener {
        void onFooterClicked();

        void onHeaderClicked();

        void onOptionClicked(int position, Object objectClicked);
    }

    private final LinearLayout options;
    private OnMenuClickListener listener;
    private BaseAdapter adapter;

    public DuoMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        options = new LinearLayout(context);
        options.setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View header = getChildAt(0);
        View footer = getChildAt(1);
        addView(options, header == null ? 0 : 1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (header != null) header.setOnClickListener(v -> {
            if (listener != null) listener.onHeaderClicked();
        });
        if (footer != null) footer.setOnClickListener(v -> {
            if (listener != null) listener.onFooterClicked();
        });
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                showOptions();
            }
        });
        showOptions();
    }

    private void showOptions() {
        options.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            int position = i;
            View option = adapter.getView(i, null, options);
            option.setOnClickListener(v -> {
                if (listener != null) listener.onOptionClicked(position, adapter.getItem(position));
            });
            options.addView(option);
        }
    }
}
