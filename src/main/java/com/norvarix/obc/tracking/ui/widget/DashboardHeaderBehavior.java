/*
 * Resizes and moves a logo ImageView as an AppBarLayout collapses. The collapse fraction is the
 * app bar's absolute y divided by its total scroll range, from 0 when expanded to 1 when fully
 * collapsed. Up to half collapsed the logo keeps its start height, then it shrinks linearly to the
 * end height, and at exactly full collapse it is hidden while ivCompanyLogoCollapsed is shown.
 */
package com.norvarix.obc.tracking.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.norvarix.obc.tracking.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * Calculates the company logo proportion based on the dashboard scroll offset.
 */

public class DashboardHeaderBehavior extends CoordinatorLayout.Behavior<ImageView> {

    /**
     * Collapse fraction at which the logo starts to shrink.
     */
    private final float SCROLL_DEATH_OFFSET = 0.5f;
    private int mCompanyLogoStartSize;
    private int mCompanyLogoEndSize;
    private int mToolbarHeight;

    public DashboardHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        initProperties(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child, View dependency) {
        // Any AppBarLayout in the parent triggers onDependentViewChanged on each of its moves.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, ImageView child, View dependency) {
        AppBarLayout appbarLayout = (AppBarLayout) dependency;

        float container = appbarLayout.getTotalScrollRange();
        float offset = Math.abs(dependency.getY()) / container;

        // With app bar height 300, toolbar 56 and scroll range 200 at fraction 0.75, this gives
        // 300 - 56 - 200 + 14 = 58; at fraction 0 the toolbar term is 56, giving 100.
        float childOffset = (float) (dependency.getHeight() - mToolbarHeight - container) + getMarginOffset(mToolbarHeight, 0, offset);

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();

        if (offset >= SCROLL_DEATH_OFFSET) {
            // Maps the fraction from 0.5..1 to 0..1: range 200 and y -150 give |50/200/0.5 - 1| =
            // 0.5, so start 100 and end 40 give a height of 60 * 0.5 + 40 = 70.
            float factor = (float) Math.abs((container - Math.abs(dependency.getY())) / container / SCROLL_DEATH_OFFSET - 1);
            lp.height = (int) ((mCompanyLogoStartSize - mCompanyLogoEndSize) * Math.abs(factor - 1) + mCompanyLogoEndSize);
        } else {
            lp.height = mCompanyLogoStartSize;
        }

        // The exact comparison holds only when the app bar is scrolled by its whole range.
        parent.findViewById(R.id.ivCompanyLogoCollapsed).setVisibility(offset == 1 ? View.VISIBLE : View.GONE);
        child.setVisibility(offset == 1 ? View.GONE : View.VISIBLE);
        child.setLayoutParams(lp);
        child.setY(childOffset);

        return true;
    }

    /**
     * Scales margin by one minus the fraction, adds start and truncates to int; fraction 0.75 and
     * margin 56 give 14.
     */
    private int getMarginOffset(float margin, float start, float offset) {
        return (int) (start + ((Math.abs(offset - 1)) * (margin)));
    }

    /**
     * Pixel sizes are resolved once, when the behavior is inflated from layout attributes.
     */
    private void initProperties(Context context) {
        mCompanyLogoStartSize = context.getResources().getDimensionPixelSize(R.dimen.dashboard_company_logo_start_height);
        mCompanyLogoEndSize = context.getResources().getDimensionPixelSize(R.dimen.dashboard_company_logo_end_height);
        mToolbarHeight = context.getResources().getDimensionPixelOffset(R.dimen.dashboard_toolbar_height);
    }
}
