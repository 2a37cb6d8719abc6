/* Stand-in for realm-android's Realm: keeps the objects copied into it in memory, in its configuration's tables, and queries them by field. */
package io.realm;

import android.content.Context;

public class Realm {

    private static RealmConfiguration defaultConfiguration;
    private final RealmConfiguration configuration;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Nothing to release: the objects stay in memory. */
    public void close() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (configuration) {
            configuration.table(object.getClass()).add(object);
        }
        return object;
    }

    public <E extends RealmObject> void copyToRealm(Iterable<E> objects) {
        for (E object : objects) copyToRealm(object);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (configuration) {
            return new RealmQuery<>(configuration.table(clazz));
        }
    }
}
