package com.quavalor.widget.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

public interface Formatter {

    String getHeaderText(
            int paramInt,
            @NonNull
            LocalDate paramLocalDate1,
            @NonNull
            LocalDate paramLocalDate2,
            @NonNull
            LocalDate paramLocalDate3);

    String getDayName(
            @NonNull
            LocalDate paramLocalDate);
}
