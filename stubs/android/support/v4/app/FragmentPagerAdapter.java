/* Stand-in for support-v4's FragmentPagerAdapter: each page is a Fragment, added to the pager by its FragmentManager and kept by tag while its view stays in the pager. */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fm;
    private android.app.FragmentTransaction transaction;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) transaction = fm.fm.beginTransaction();
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null && fragment.getView() != null && fragment.getView().getParent() != container) {
            // its view went with an older pager, whose fragment was replaced and is now back: the page is made anew;
            // removed at once, so that a page fragment getItem gives again (ProfileFragment's) is made anew too
            fm.fm.beginTransaction().remove(fragment.host).commitNowAllowingStateLoss();
            fragment = null;
        }
        if (fragment != null) {
            transaction.attach(fragment.host);
        } else {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment.host, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) transaction = fm.fm.beginTransaction();
        transaction.detach(((Fragment) object).host);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
