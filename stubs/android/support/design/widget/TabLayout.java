/* Stand-in for the design library's TabLayout: a row of tab labels taken from a ViewPager's page titles, kept in step with its pages. */
package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public class Tab {
        final int position;
        final TextView view;

        Tab(int position, CharSequence text) {
            this.position = position;
            view = new TextView(getContext());
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 24, 0, 24);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            selectTab(this);
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private ViewPager viewPager;
    private Tab selected;
    private int indicatorColor = 0xFF000000;
    private ColorStateList textColors;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(final ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        // Tabs are built once from the adapter's count and titles; the design library's TabLayout
        // also watches the adapter and rebuilds tabs when it changes, which this stub does not.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Tab tab = new Tab(i, pager.getAdapter().getPageTitle(i));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position < tabs.size() && tabs.get(position) != selected) selectTab(tabs.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selected = tabs.isEmpty() ? null : tabs.get(pager.getCurrentItem());
        paint();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public Tab getTabAt(int index) {
        return index < tabs.size() ? tabs.get(index) : null;
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorColor = color;
        paint();
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedColor, normalColor});
        paint();
    }

    void selectTab(Tab tab) {
        Tab old = selected;
        selected = tab;
        paint();
        if (old == tab) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabReselected(tab);
            return;
        }
        if (old != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabUnselected(old);
        }
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) l.onTabSelected(tab);
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) viewPager.setCurrentItem(tab.position);
    }

    private void paint() {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab == selected);
            if (textColors != null) tab.view.setTextColor(textColors);
            // The selected tab's background is the indicator color with only bit 0x40 of its alpha
            // kept, so opaque black becomes 0x40000000; the design library draws the indicator as
            // a line under the tab instead.
            tab.view.setBackgroundColor(tab == selected ? (indicatorColor & 0x40FFFFFF) : 0);
        }
    }
}
