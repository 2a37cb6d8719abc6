package com.quavalor.widget.calendar.manager;

import org.joda.time.DateTimeConstants;
import org.joda.time.Days;
import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The state of a CollapseCalendarView: the selected day, the week or month shown, and the
 * days that may be picked (from minDate to maxDate). Weeks start on Monday.
 */
public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private LocalDate selected;
    private State state;
    private final LocalDate minDate;
    private final LocalDate maxDate;
    /** The first day of the unit shown: a Monday in WEEK state, the 1st in MONTH state. */
    private LocalDate unit;
    private boolean corp;
    private final Formatter formatter = new Formatter() {
        @Override
        public String getHeaderText(int type, LocalDate from, LocalDate to, LocalDate selected) {
            LocalDate day = selected.isBefore(from) || selected.isAfter(to)
                    ? from.plusDays(Days.daysBetween(from, to).getDays() / 2) : selected;
            return day.toString("MMMM yyyy", Locale.ENGLISH);
        }

        @Override
        public String getDayName(LocalDate date) {
            return date.toString("E", Locale.ENGLISH);
        }
    };

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.selected = selected;
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.unit = start(selected);
    }

    public void setCorp(boolean corp) {
        this.corp = corp;
    }

    public boolean isCorp() {
        return corp;
    }

    public State getState() {
        return state;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    /** Switches between week and month; the new unit holds the selected day if the old one did. */
    public boolean toggleView() {
        LocalDate anchor = contains(selected) ? selected : unit.plusDays(state == State.WEEK ? 3 : 0);
        state = state == State.WEEK ? State.MONTH : State.WEEK;
        unit = start(anchor);
        return true;
    }

    public boolean selectDay(LocalDate day) {
        if (day.isBefore(minDate) || day.isAfter(maxDate)) return false;
        selected = day;
        return true;
    }

    public boolean isEnabled(LocalDate day) {
        return !day.isBefore(minDate) && !day.isAfter(maxDate);
    }

    /** Shows the next (1) or previous (-1) week or month, if it has days that may be picked. */
    public boolean move(int direction) {
        LocalDate next = state == State.WEEK ? unit.plusWeeks(direction) : unit.plusMonths(direction);
        if (direction > 0 ? next.isAfter(maxDate) : end(next).isBefore(minDate)) return false;
        unit = next;
        return true;
    }

    public boolean contains(LocalDate day) {
        return !day.isBefore(unit) && !day.isAfter(end(unit));
    }

    /** The Mondays of the rows shown: the unit's week, or every week of the unit's month. */
    public List<LocalDate> getWeeks() {
        List<LocalDate> weeks = new ArrayList<>();
        for (LocalDate w = unit.withDayOfWeek(DateTimeConstants.MONDAY); !w.isAfter(end(unit)); w = w.plusWeeks(1)) {
            weeks.add(w);
        }
        return weeks;
    }

    public String getHeaderText() {
        return formatter.getHeaderText(state.ordinal(), unit, end(unit), selected);
    }

    public String getDayName(LocalDate date) {
        return formatter.getDayName(date);
    }

    private LocalDate start(LocalDate day) {
        return state == State.WEEK ? day.withDayOfWeek(DateTimeConstants.MONDAY) : day.withDayOfMonth(1);
    }

    private LocalDate end(LocalDate start) {
        return state == State.WEEK ? start.plusDays(6) : start.dayOfMonth().withMaximumValue();
    }
}
