package com.lf.api;

/** The LF cloud the SDK talks to (the licence check): the QA one is the only one the app uses. */
public class ENVIRONMENT {
    private static final ENVIRONMENT QA = new ENVIRONMENT("http://vtqa.lfconnect.example/api/");

    final String baseUrl;

    private ENVIRONMENT(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static ENVIRONMENT useQA() {
        return QA;
    }
}
