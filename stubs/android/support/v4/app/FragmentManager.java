/* Stand-in for support-v4's FragmentManager: hands on to the framework FragmentManager that holds the Host fragments. */
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        return Fragment.of(fm.findFragmentByTag(tag));
    }

    public Fragment findFragmentById(int id) {
        return Fragment.of(fm.findFragmentById(id));
    }

    public void popBackStack() {
        fm.popBackStack();
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }
}
