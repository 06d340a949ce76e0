package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for nl.psdcompany:duo-navigation-drawer's DuoDrawerLayout (not served here). Its XML
 * children are a DuoMenuView (the menu, behind) and the content. Open, the content moves aside and
 * shrinks and the menu shows; closed (at start), the content covers everything and the menu is hidden.
 */
public class DuoDrawerLayout extends FrameLayout {

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (View child : children()) {
            if (!(child instanceof DuoMenuView)) bringChildToFront(child);
        }
        closeDrawer();
    }

    private View[] children() {
        View[] children = new View[getChildCount()];
        for (int i = 0; i < children.length; i++) children[i] = getChildAt(i);
        return children;
    }

    public void openDrawer() {
        for (View child : children()) {
            if (child instanceof DuoMenuView) {
                child.setVisibility(VISIBLE);
            } else {
                child.setPivotX(0);
                child.setPivotY(getHeight() / 2f);
                child.setScaleX(0.7f);
                child.setScaleY(0.7f);
                child.setTranslationX(getWidth() * 0.6f);
            }
        }
    }

    public void closeDrawer() {
        for (View child : children()) {
            if (child instanceof DuoMenuView) {
                child.setVisibility(INVISIBLE);
            } else {
                child.setScaleX(1f);
                child.setScaleY(1f);
                child.setTranslationX(0);
            }
        }
    }
}
