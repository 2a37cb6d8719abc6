/* Stand-in for support-v4's PagerAdapter: the pages a ViewPager shows, one at a time. */
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    ViewPager pager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(android.view.View view, Object object);

    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("destroyItem");
    }

    public void finishUpdate(ViewGroup container) {
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void notifyDataSetChanged() {
        // Only the owning pager is told; the support class also notifies registered
        // DataSetObservers.
        if (pager != null) pager.dataSetChanged();
    }
}
