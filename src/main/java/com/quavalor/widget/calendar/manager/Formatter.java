/*
 * Defines how a calendar widget turns dates into text: a header for a date range with a selected
 * day and an int type, and a day's name.
 */
package com.quavalor.widget.calendar.manager;

import android.support.annotation.NonNull;

import org.joda.time.LocalDate;

public interface Formatter {

    String getHeaderText(
            int type,
            @NonNull
            LocalDate from,
            @NonNull
            LocalDate to,
            @NonNull
            LocalDate selected);

    String getDayName(
            @NonNull
            LocalDate date);
}
