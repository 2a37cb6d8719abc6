package com.mivolin.fitmax.model;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.io.Serializable;
import java.util.Date;

public class Image extends RealmObject implements Serializable {

    @Ignore
    public int drawable;

    public long tid;

    public long ordering;

    public String thumb, photo;

    public Date getDate() {
        return new Date(tid * 1000);
    }
}
