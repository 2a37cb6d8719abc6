/* Stand-in for support-v4's FragmentTransaction: hands each support Fragment's Host to the framework transaction. */
package android.support.v4.app;

public class FragmentTransaction {

    final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) {
        this.t = t;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        t.add(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        t.add(fragment.host, tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        t.replace(containerViewId, fragment.host, tag);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        t.addToBackStack(name);
        return this;
    }

    public int commit() {
        return t.commit();
    }

    public int commitAllowingStateLoss() {
        return t.commitAllowingStateLoss();
    }
}
