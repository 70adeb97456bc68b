/*
 * Builds one tab view per adapter page when a ViewPager is attached, sends tab clicks to the pager
 * and page changes back to the tab selection, and paints the current tab's underline in onDraw.
 * setCustomTabView, and setDistributeEvenly if wanted, must be called before setViewPager, since
 * the tabs are inflated there from the stored layout and text ids.
 */
package com.renvato.liga1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvato.liga1.BaseActivity;

/**
 * A row of tabs over a ViewPager: one per page with its title and icon. A click selects the page;
 * the selected tab is set selected and underlined in the indicator colour.
 */
public class SlidingTabLayout extends LinearLayout {
    private final Paint indicatorPaint = new Paint();
    private boolean distributeEvenly;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default; without this the underline would never be painted.
        setWillNotDraw(false);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first colour is used, so an empty argument list throws.
        indicatorPaint.setColor(colors[0]);
        invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        this.viewPager = viewPager;
        removeAllViews();
        // The cast requires the pager's adapter to be BaseActivity.PagerAdapter, which also
        // supplies each tab's icon.
        BaseActivity.PagerAdapter adapter = (BaseActivity.PagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
            TextView title = (TextView) tab.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            title.setCompoundDrawablesWithIntrinsicBounds(0, adapter.getTabIcon(i), 0, 0);
            // Weight 1 with zero width splits the row equally among the tabs; otherwise each tab
            // keeps the params it was inflated with.
            if (distributeEvenly) tab.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the current page at once, since onPageSelected only fires on later changes.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before setViewPager the index is -1, getChildAt returns null and nothing is drawn; the
        // bar is 3 dp tall, for example 6 px at density 2, along the bottom edge.
        View tab = getChildAt(viewPager == null ? -1 : viewPager.getCurrentItem());
        float height = 3 * getResources().getDisplayMetrics().density;
        if (tab != null) canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
    }
}
