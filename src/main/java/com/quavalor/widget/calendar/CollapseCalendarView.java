/*
 * Builds a header, a row of weekday names and a stack of week rows in code, and rebuilds them from
 * a CalendarManager each time populateLayout runs. The arrows call the manager's move, and a
 * tapped enabled day calls selectDay. Each rebuilds on success, and a day tap then notifies the
 * listener. shownState remembers the state drawn last, so populateLayout can spot a month-to-week
 * or week-to-month switch and animate row heights through resize. The first cell of every row
 * carries its date as a tag, which monday reads back to find the row that keeps its height.
 */
package com.quavalor.widget.calendar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalor.widget.calendar.manager.CalendarManager;
import com.quavalor.widget.calendar.models.AbstractViewHolder;
import com.quavalor.widget.calendar.models.StubViewHolder;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * A calendar that shows the week or the month of its CalendarManager, moves by week or month with
 * its arrows, reports the tapped day through OnDateSelect, and collapses from the month to the
 * week (or opens from the week to the month) when populated after the manager's toggleView.
 */
public class CollapseCalendarView extends LinearLayout {

    /**
     * Called after the manager's selection has changed and the layout has been rebuilt.
     */
    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    /**
     * Length of the collapse or open animation in milliseconds.
     */
    private static final int DURATION = 200;

    private CalendarManager manager;
    private OnDateSelect listener;
    /**
     * Null after init, so the first populateLayout is never animated.
     */
    private CalendarManager.State shownState;
    private final TextView title;
    private final LinearLayout dayNames;
    private final LinearLayout weeks;

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        // Passes -1 to move for the earlier unit; the content description names the arrow for
        // screen readers.
        header.addView(arrow("\u2039", "Previous", -1));
        title = text("");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        // Zero width with weight 1 gives the title all the space left between the two 48 dp
        // arrows.
        header.addView(title, new LayoutParams(0, dp(40), 1));
        header.addView(arrow("\u203a", "Next", 1));
        addView(header);
        dayNames = new LinearLayout(context);
        addView(dayNames);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
    }

    public void init(CalendarManager manager) {
        this.manager = manager;
        shownState = null;
        populateLayout();
    }

    public void setDateSelectListener(OnDateSelect listener) {
        this.listener = listener;
    }

    /** Shows the manager's week or month; after a toggle, the change is animated. */
    public void populateLayout() {
        // Nothing is drawn before init supplies a manager.
        if (manager == null) return;
        int color = manager.isCorp() ? Color.WHITE : Color.DKGRAY;
        title.setText(manager.getHeaderText());
        title.setTextColor(color);
        // Day names start at the first week's Monday, matching the rows; this needs getWeeks to
        // return at least one week.
        final List<LocalDate> mondays = manager.getWeeks();
        dayNames.removeAllViews();
        for (int i = 0; i < 7; i++) {
            TextView name = text(manager.getDayName(mondays.get(0).plusDays(i)));
            name.setTextColor(color);
            dayNames.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The state drawn last against the manager's current one; only a change between these two
        // states is animated.
        CalendarManager.State from = shownState;
        shownState = manager.getState();
        // Collapsing: the month rows still on screen shrink around the row of mondays.get(0), and
        // only then does showWeeks replace them with that one week.
        if (from == CalendarManager.State.MONTH && shownState == CalendarManager.State.WEEK) {
            resize(mondays.get(0), false, new Runnable() {
                @Override
                public void run() {
                    showWeeks(mondays);
                }
            });
        } else {
            // Opening: the Monday of the single row shown before the rebuild, so that row keeps
            // its height while the new month's other rows grow from zero.
            LocalDate week = weeks.getChildCount() > 0 ? monday(weeks.getChildAt(0)) : null;
            showWeeks(mondays);
            if (from == CalendarManager.State.WEEK && shownState == CalendarManager.State.MONTH) {
                resize(week, true, null);
            }
        }
    }

    private void showWeeks(List<LocalDate> mondays) {
        // Rows are recreated each time, which drops any height left over from an animation.
        weeks.removeAllViews();
        for (LocalDate monday : mondays) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                row.addView(day(monday.plusDays(i)), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // 40 dp, the same height RowHolder grows rows to.
            weeks.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        }
    }

    private TextView day(final LocalDate date) {
        TextView day = text(String.valueOf(date.getDayOfMonth()));
        day.setTag(date);
        boolean enabled = manager.isEnabled(date);
        // In WEEK state every shown day counts; in MONTH state, days of the neighbouring months
        // that fill the first and last rows are greyed.
        boolean inUnit = manager.getState() == CalendarManager.State.WEEK || manager.contains(date);
        int color = manager.isCorp() ? Color.WHITE : Color.BLACK;
        day.setTextColor(enabled && inUnit ? color : Color.GRAY);
        if (date.equals(LocalDate.now())) day.setTypeface(Typeface.DEFAULT_BOLD);
        // The selected day gets a fixed background with white text, overriding the grey of a
        // disabled or out-of-month day.
        if (date.equals(manager.getSelectedDay())) {
            day.setBackgroundColor(Color.rgb(0xE5, 0x39, 0x35));
            day.setTextColor(Color.WHITE);
        }
        // Days outside the manager's range get no listener, so tapping them does nothing.
        if (enabled) {
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rebuild comes before the listener, so the listener already sees the new
                    // selection drawn.
                    if (manager.selectDay(date)) {
                        populateLayout();
                        if (listener != null) listener.onDateSelected(date);
                    }
                }
            });
        }
        return day;
    }

    /** Grows (opening) or shrinks (closing) every week row but the given week's, then runs done. */
    private void resize(LocalDate week, final boolean opening, final Runnable done) {
        final List<AbstractViewHolder> holders = new ArrayList<>();
        for (int i = 0; i < weeks.getChildCount(); i++) {
            View row = weeks.getChildAt(i);
            // The kept week's row gets a StubViewHolder instead of a RowHolder, so its height is
            // not changed here. Other rows move between 0 and 40 dp. With a null week, every row
            // is animated.
            holders.add(monday(row).equals(week) ? new StubViewHolder() : new RowHolder(row, dp(40)));
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                // Closing feeds 1 - fraction, so one animator serves both directions;
                // AbstractViewHolder.animate clamps the value to 0..1.
                for (AbstractViewHolder holder : holders) holder.animate(opening ? fraction : 1 - fraction);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets each row's end height before done swaps in the new rows.
                for (AbstractViewHolder holder : holders) holder.onFinish(opening);
                if (done != null) done.run();
            }
        });
        // Applies the start heights before the first frame, so opening rows are not drawn at full
        // height first.
        for (AbstractViewHolder holder : holders) holder.animate(opening ? 0 : 1);
        animator.start();
    }

    private static LocalDate monday(View row) {
        // Reads the tag that day() put on the row's first cell; for rows built by showWeeks, that
        // is the Monday.
        return (LocalDate) ((ViewGroup) row).getChildAt(0).getTag();
    }

    /** A week row whose height follows the animation. */
    private static final class RowHolder extends AbstractViewHolder {
        private final View row;
        private final int maxHeight;

        RowHolder(View row, int maxHeight) {
            this.row = row;
            this.maxHeight = maxHeight;
        }

        @Override
        protected void onAnimate(float progress) {
            // At progress 0.5, a 40 dp row at density 2 (80 px) is 40 px high.
            row.getLayoutParams().height = Math.round(maxHeight * progress);
            row.requestLayout();
        }

        @Override
        public void onFinish(boolean isOpening) {
            onAnimate(isOpening ? 1 : 0);
        }
    }

    private TextView arrow(String text, String description, final int direction) {
        TextView arrow = text(text);
        arrow.setContentDescription(description);
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // move refuses a unit with no day that may be picked, and then nothing is rebuilt.
                if (manager != null && manager.move(direction)) populateLayout();
            }
        });
        arrow.setLayoutParams(new LayoutParams(dp(48), dp(40)));
        return arrow;
    }

    private TextView text(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int dp) {
        // 40 dp at density 1.5 is 60 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
