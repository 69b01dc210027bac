/*
 * Fades the toolbar's background as the AppBarLayout it depends on collapses or expands, by
 * mapping the app bar's bottom edge to an alpha from 0 to 255. CoordinatorLayout calls
 * layoutDependsOn to link the toolbar to the app bar, then calls onDependentViewChanged on each
 * change, which also sets the status bar flags and title of the host activity. The context passed
 * to the constructor must be a DetailActivity, since each update casts it.
 */
package com.quasato.popularmovies.behaviors;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.quasato.popularmovies.DetailActivity;
import com.quasato.popularmovies.R;
import com.quasato.popularmovies.utils.Utils;

public class ToolbarBehavior extends CoordinatorLayout.Behavior<Toolbar> {
    Context context;

    public ToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // Ratio of the app bar's bottom edge to its scroll range, both measured from the
            // toolbar's top; the float cast keeps the division from truncating. With range 400 and
            // toolbar top 0, a bottom of 400 gives 1, 200 gives 0.5 and 0 gives 0.
            float scrolled = (float) getActualScroll(child, dependency) / getMaxScrollRange(child, dependency);
            float offset = 1.0f - Math.min(1f, Math.max(0f, scrolled));
            // The ratio is clamped to 0..1 and inverted, so a bottom of 200 out of 400 yields
            // alpha 127 and a fully collapsed bar yields 255.
            int newAlpha = (int) (offset * 255);
            if (Utils.isL()) {
                // Alphas below 40 snap to fully transparent and make the status bar translucent;
                // any higher alpha restores the dark primary status bar color.
                if (newAlpha < 40) {
                    newAlpha = 0;
                    ((DetailActivity) context).getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    ((DetailActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    ((DetailActivity) context).getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                }
            }
            // The title shows only at full opacity, that is, only when the bar is fully collapsed.
            if (newAlpha == 255) {
                ((DetailActivity) context).getSupportActionBar().setDisplayShowTitleEnabled(true);

            } else {
                ((DetailActivity) context).getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            child.getBackground().setAlpha(newAlpha);
        }
        // Always reports that the child changed, even for a dependency that is not an
        // AppBarLayout.
        return true;
    }

    private int getMaxScrollRange(Toolbar toolbar, View dependency) {
        return ((AppBarLayout) dependency).getTotalScrollRange() - toolbar.getTop();
    }

    private int getActualScroll(Toolbar toolbar, View dependency) {
        return dependency.getBottom() - toolbar.getTop();
    }
}
