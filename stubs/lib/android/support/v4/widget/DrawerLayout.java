// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose children with a
// start/left or end/right layout_gravity are drawers. Drawers start hidden; openDrawer opens one
// over the content, closeDrawer closes it, isDrawerOpen tells whether it is open, closeDrawers
// closes them all.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isDrawer(View child) {
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return gravity == Gravity.LEFT || gravity == Gravity.RIGHT;
    }

    /** The direct child that is, or holds, the given view. */
    private View drawerOf(View view) {
        while (view != null && view.getParent() != this) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(GONE);
            child.setClickable(true);
        }
    }

    /** Opens the drawer. */
    public void openDrawer(View drawer) {
        View child = drawerOf(drawer);
        if (child != null) {
            child.setVisibility(VISIBLE);
            child.bringToFront();
        }
    }

    /** Closes the drawer. */
    public void closeDrawer(View drawer) {
        View child = drawerOf(drawer);
        if (child != null) {
            child.setVisibility(GONE);
        }
    }

    /** Is the drawer open. */
    public boolean isDrawerOpen(View drawer) {
        View child = drawerOf(drawer);
        return child != null && child.getVisibility() == VISIBLE;
    }

    /** Closes every drawer. */
    public void closeDrawers() {
        for (int n = 0; n < getChildCount(); n++) {
            View child = getChildAt(n);
            if (isDrawer(child)) {
                child.setVisibility(GONE);
            }
        }
    }
}
