package com.quavalor.widget.calendar.manager;

import org.joda.time.LocalDate;

public class CalendarManager {

    public enum State {
        MONTH, WEEK
    }

    private LocalDate selected;
    private State state;
    private final LocalDate minDate;
    private final LocalDate maxDate;
    private boolean corp;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.selected = selected;
        this.state = state;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public void setCorp(boolean corp) {
        this.corp = corp;
    }

    public boolean toggleView() {
        state = state == State.WEEK ? State.MONTH : State.WEEK;
        return true;
    }
}
