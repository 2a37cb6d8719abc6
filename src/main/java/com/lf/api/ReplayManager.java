package com.lf.api;

import android.content.Context;

/** The SDK's one store of replayable results, made when the SDK starts. */
public class ReplayManager {
    private static ReplayManager instance;
    private final Context context;

    private ReplayManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ReplayManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReplayManager(context);
        }
        return instance;
    }
}
