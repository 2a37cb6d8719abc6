/* Stand-in for the multidex library's MultiDexApplication: on this host every class is already on one class path. */
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
