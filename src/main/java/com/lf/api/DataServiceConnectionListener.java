package com.lf.api;

/** The answer of LfconnectDataService.initialize: the SDK is ready, or why not. */
public interface DataServiceConnectionListener {
    void onSuccess();
    void onError(int errorCode, String description);
}
