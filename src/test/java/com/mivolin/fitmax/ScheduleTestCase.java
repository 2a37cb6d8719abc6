package com.mivolin.fitmax;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quavalor.widget.calendar.CollapseCalendarView;

import org.joda.time.LocalDate;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.FitmaxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the schedule screens: tabs, the calendar, lists, dialogs and pickers. */
abstract class ScheduleTestCase extends FitmaxTestCase {

    static final String MEMBER = "member@fitmax.example";
    static final String TRAINER = "trainer@fitmax.example";

    ScheduleActivity activity;
    volatile ScheduleFragment root;

    /**
     * Opens the Schedule tab's activity. The timetable is answered once the schedule's pages are made,
     * as over a real network: the local server could otherwise answer before the pager has made them.
     */
    ScheduleFragment openSchedule(String email) {
        signIn(email, "secret1");
        FitmaxServer.Api list = api("schedule_list");
        server.api("schedule_list", req -> {
            for (int i = 0; i < 200 && !(root != null && root.mybookingFragment != null && root.mybookingFragment.getView() != null); i++) Thread.sleep(20);
            return list.call(req);
        });
        activity = launch(ScheduleActivity.class);
        root = (ScheduleFragment) fragment(activity);
        idle();
        return root;
    }

    @SuppressWarnings("unchecked")
    FitmaxServer.Api api(String name) {
        try {
            Field apis = FitmaxServer.class.getDeclaredField("apis");
            apis.setAccessible(true);
            return ((Map<String, FitmaxServer.Api>) apis.get(server)).get(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    View screen() {
        return fragment(activity).getView();
    }

    void tab(String title) {
        TabLayout tabs = view(screen(), R.id.tabLayout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) tabs.getChildAt(i).performClick();
        }
        idle();
    }

    /** Taps the day on the shown calendar, moving the calendar with its arrows until the day is there. */
    void tapDay(LocalDate day) {
        CollapseCalendarView calendar = null;
        for (View v : all(screen())) if (v instanceof CollapseCalendarView && v.isShown()) calendar = (CollapseCalendarView) v;
        while (calendar.findViewWithTag(day) == null) {
            ArrayList<View> arrows = new ArrayList<>();
            calendar.findViewsWithText(arrows, day.isAfter(LocalDate.now()) ? "Next" : "Previous", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            arrows.get(0).performClick();
        }
        calendar.findViewWithTag(day).performClick();
        idle();
    }

    /** The list on screen (the shown one, where a pager holds several), or null. */
    ListView list() {
        for (View v : all(screen())) if (v instanceof ListView && v.isShown()) return (ListView) v;
        return null;
    }

    /** What each row of the list shows, its visible texts joined by " | ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            for (View v : all(list.getAdapter().getView(i, null, list))) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
            }
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    /** The image at the end of the row that shows the text: the booked mark or an arrow. */
    static int mark(ListView list, String text) {
        int i = rows(list).indexOf(rows(list).stream().filter(r -> r.contains(text)).findFirst().get());
        ImageView arrow = list.getAdapter().getView(i, null, list).findViewById(R.id.ivArrow);
        return shadowOf(arrow.getDrawable()).getCreatedFromResId();
    }

    void tapRow(String text) {
        ListView list = list();
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no row shows " + text + " in " + rows);
    }

    /** The visible views under a view, itself first. */
    static List<View> all(View v) {
        List<View> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Waits for the app's message (success, failure, warning or question) and gives it. */
    String message() {
        waitFor("a message", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tvMsg) != null;
        });
        return dialogMessage();
    }

    /** Presses a button of the message on screen: btnYes, btnNo or btnClose. */
    void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** Answers Yes to the question, then closes the app's answer. */
    void answer(String question, String done) {
        assertEquals(question, message());
        press(R.id.btnYes);
        assertEquals(done, message());
        press(R.id.btnClose);
    }

    /** Slides the PT session's slider to its end and confirms. */
    void slideToFinish() {
        SeekBar slider = view(screen(), R.id.seekBar);
        drag(slider, 10, slider.getHeight() / 2f, slider.getWidth() - 1, slider.getHeight() / 2f);
        answer("Mark this session as finished?", "The session is finished.");
    }

    /** Picks the item with that text from the list dialog on screen (a bottom sheet or a picker). */
    void choose(String item) {
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItemAtPosition(i).toString().equals(item)) items.performItemClick(null, i, i);
        }
        idle();
    }

    void pickDate(int id, LocalDate date) {
        click(screen(), id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    void pickTime(int id, int hour, int minute) {
        click(screen(), id);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the view on screen and lets the app go on. */
    void tap(int id) {
        click(screen(), id);
        idle();
    }

    void type(int id, String text) {
        ((TextView) view(screen(), id)).setText(text);
    }

    /** A finger's drag across the view, from one point to another. */
    void drag(View v, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    /** Pulls the shown list down, which loads the classes and bookings again (ScheduleActivity.handler's message 3). */
    void pull() {
        View refresh = null;
        for (View v : all(screen())) if (v instanceof android.support.v4.widget.SwipeRefreshLayout) refresh = v;
        drag(refresh, refresh.getWidth() / 2f, 5, refresh.getWidth() / 2f, refresh.getHeight() * 0.6f);
    }

    /** The server's timetable slot of the seeded class on that day. */
    JSONObject slot(int clazz, LocalDate day) {
        for (int i = 0; i < server.table("schedules").size(); i++) {
            JSONObject s = server.table("schedules").getJSONObject(i);
            if (s.getIntValue("clazz") == clazz && s.getString("start").startsWith(day.toString())) return s;
        }
        throw new AssertionError("no slot of class " + clazz + " on " + day);
    }

    /** A booking made away from the app, e.g. at the front desk. */
    void bookAtDesk(String mid, JSONObject slot) {
        JSONObject b = new JSONObject();
        b.put("rid", server.newId());
        b.put("mid", mid);
        b.put("schedule", slot.get("rid"));
        b.put("status", "A");
        b.put("start", slot.get("start"));
        b.put("end", slot.get("end"));
        server.table("bookings").add(b);
    }

    static void assertShown(View root, int id, boolean shown) {
        View v = root.findViewById(id);
        assertTrue(root.getResources().getResourceEntryName(id) + (shown ? " shown" : " hidden"), (v != null && v.isShown()) == shown);
    }
}
