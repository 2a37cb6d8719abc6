/*
 * Tests a member's schedule screens: the Classes timetable, My booking, the past schedule, class
 * and session details, trainer pages and favourites. Each test opens the schedule as MEMBER,
 * changes the server's data or handlers where needed, then drives taps and pulls and waits for the
 * asynchronous lists to settle. Expected rows are built from dates relative to today with the
 * app's own Constants formats, so they match whatever day the tests run. The static helpers
 * rebuild the seeded bookings in date order, month headings included, so whole lists can be
 * compared at once.
 */
package com.mivolin.fitmax;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Schedule;
import com.mivolin.fitmax.util.Constants;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import server.FitmaxServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33–J39: the schedule of a member. */
public class MemberScheduleTest extends ScheduleTestCase {

    /**
     * Joda turns today plus the given number of days, at the given local time, into a Date in the
     * default zone; for example, at(-1, "10:00") is yesterday at ten in the morning.
     */
    static Date at(int days, String time) {
        return LocalDate.now().plusDays(days).toDateTime(LocalTime.parse(time)).toDate();
    }

    /** A row of My booking or the past schedule, with its month heading before it when the month is new. */
    static void booking(List<String> rows, int days, String time, String name, String trainer) {
        // Headings are plain "MMMM yyyy" strings, while booking rows always contain " | ", so the
        // contains check only ever finds an earlier heading. Callers must add bookings in date
        // order, or a heading would land after its month's rows.
        Date d = at(days, time);
        String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(d);
        if (!rows.contains(month)) rows.add(month);
        rows.add(Constants.DF_EEE_dd.format(d) + " | " + Constants.DF_hhmma.format(d) + " | " + name + " | with " + trainer);
    }

    /**
     * The four past bookings also appear in the past schedule; the booking three days ahead
     * appears only in My booking, so withFuture picks which list is expected. The headings depend
     * on today: on the 5th of a month, the booking nine days back falls in the month before, which
     * gives two headings.
     */
    static List<String> seededBookings(boolean withFuture) {
        List<String> rows = new ArrayList<>();
        booking(rows, -9, "18:30", "Spin Express", "Ken Wong");
        booking(rows, -8, "10:00", "Strength session", "Tom Lee");
        booking(rows, -2, "07:00", "Morning Yoga", "Amy Chan");
        booking(rows, -1, "10:00", "Strength session", "Tom Lee");
        if (withFuture) booking(rows, 3, "10:00", "Strength session", "Tom Lee");
        return rows;
    }

    /**
     * Idling the main looper for a further second lets delayed posted work run before counting.
     * The tests read a count of 1 as the week view and 4 or more as the month view.
     */
    int weekRows() {
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((ViewGroup) ((ViewGroup) view(screen(), R.id.calendarView)).getChildAt(2)).getChildCount();
    }

    @Test
    public void timetableShowsTheTappedDayTogglesWeekAndMonthAndRefreshes() {
        openSchedule(MEMBER);
        tab("Classes");
        LocalDate day = LocalDate.now().plusDays(1);
        tapDay(day);
        waitFor("the day's classes", () -> list() != null && rows(list()).size() == 4);
        assertEquals(Arrays.asList("07:00AM | Morning Yoga | with Amy Chan", "12:30PM | Body Pump | with Tom Lee",
                "06:30PM | Spin Express | with Ken Wong", "08:00PM | Reformer Pilates | with Tom Lee"), rows(list()));
        // Before any booking, Body Pump carries the plain arrow rather than the tick.
        assertEquals(R.drawable.but_right_arrow, mark(list(), "Body Pump"));

        // booked at the front desk: pulling the list down shows the booked mark
        bookAtDesk("1", slot(2, day));
        // A booking made at the front desk is not pushed to the open list; only a reload after the
        // pull shows it.
        pull();
        waitFor("the booked mark", () -> mark(list(), "Body Pump") == R.drawable.but_tick);

        // the top bar's button opens the month and closes it to the week again
        assertEquals(1, weekRows());
        tap(R.id.btnFun);
        assertTrue(weekRows() >= 4);
        // The month view carries the tapped day's month heading.
        assertTrue(texts(view(screen(), R.id.calendarView)).contains(day.toString("MMMM yyyy", Locale.ENGLISH)));
        tap(R.id.btnFun);
        assertEquals(1, weekRows());
    }

    @Test
    public void myBookingListsClassesAndSessionsByMonth() {
        openSchedule(MEMBER);
        waitFor("my bookings", () -> list() != null && list().getCount() > 0);
        // My booking includes the future booking, with month headings in date order.
        assertEquals(seededBookings(true), rows(list()));
    }

    @Test
    public void pastScheduleListsWhatHasPassed() {
        openSchedule(MEMBER);
        // From My booking, the top bar's button opens the past schedule instead of the month view.
        tap(R.id.btnFun);
        assertTrue(fragment(activity) instanceof PastScheduleFragment);
        assertEquals("Past schedule", ((android.widget.TextView) view(screen(), R.id.tvTitle)).getText().toString());
        waitFor("the past schedule", () -> list() != null && list().getCount() > 0);
        // The future booking is left out; only the four past ones are listed.
        assertEquals(seededBookings(false), rows(list()));
        activity.onBackPressed();
        idle();
        assertTrue(fragment(activity) instanceof ScheduleFragment);
    }

    @Test
    public void aBookedClassShowsInTheTimetableAndMyBookingUntilCancelled() {
        openSchedule(MEMBER);
        tab("Classes");
        LocalDate day = LocalDate.now().plusDays(2);
        tapDay(day);
        waitFor("the day's classes", () -> list() != null && rows(list()).size() == 4);
        tapRow("Body Pump");
        waitFor("the Book button", () -> view(screen(), R.id.btnBook).isShown());
        // The first eight texts of the detail give the name, the long date, the time range, the
        // trainer, the speciality, the location, the description and the Book button.
        assertEquals(Arrays.asList("Body Pump", day.toString("EEEE / MMM d, yyyy", Locale.ENGLISH), "12:30PM - 01:15PM",
                "Tom Lee", "Strength and conditioning", "Location: Studio B", "Barbell workout for all muscle groups.", "Book"),
                texts(screen()).subList(0, 8));
        // Before booking, only Book is shown and Cancel is hidden.
        assertShown(screen(), R.id.btnCancel, false);
        tap(R.id.btnBook);
        assertEquals("You have booked Body Pump.", message());
        press(R.id.btnClose);

        // Back shows the day's classes as they were: pulled down, they are loaded again with the bookings
        pull();
        waitFor("the booked mark", () -> mark(list(), "Body Pump") == R.drawable.but_tick);
        // The new booking's row is rebuilt from the same two-days-ahead date and the same formats
        // My booking uses.
        Date start = at(2, "12:30");
        String booked = Constants.DF_EEE_dd.format(start) + " | 12:30PM | Body Pump | with Tom Lee";
        tab("My booking");
        waitFor("My booking", () -> rows(list()).contains(booked));

        tab("Classes");
        tapRow("Body Pump");
        waitFor("the Cancel button", () -> view(screen(), R.id.btnCancel).isShown());
        assertShown(screen(), R.id.btnBook, false);
        tap(R.id.btnCancel);
        answer("Cancel your booking of this class?", "Your booking is cancelled.");
        pull();
        tab("My booking");
        // Waiting for the count to fall back to the seeded size shows the reload is done before
        // checking that the cancelled row is gone.
        waitFor("My booking", () -> rows(list()).size() == seededBookings(true).size());
        assertFalse(rows(list()).contains(booked));
    }

    @Test
    public void lateCancellationWarnsAndAFullClassRefuses() {
        // The window is set to 2880, which is two days if counted in minutes. Tomorrow's Body Pump
        // then falls inside it, so cancelling warns with the server's message instead of asking
        // the plain question.
        server.db.getJSONObject("schedule_rules").put("late_cancellation", 2 * 24 * 60);
        LocalDate day = LocalDate.now().plusDays(1);
        bookAtDesk("1", slot(2, day));
        openSchedule(MEMBER);
        waitFor("my bookings", () -> list() != null && list().getCount() > 0);
        tapRow("Body Pump");
        waitFor("the Cancel button", () -> view(screen(), R.id.btnCancel).isShown());
        tap(R.id.btnCancel);
        assertEquals(server.db.getJSONObject("schedule_rules").getString("late_cancellation_message"), message());
        // Answering No keeps the booking.
        press(R.id.btnNo);

        // Reformer Pilates has one place, taken every day
        activity.onBackPressed();
        idle();
        tab("Classes");
        tapDay(day);
        waitFor("the day's classes", () -> list() != null && rows(list()).size() == 4);
        tapRow("Reformer Pilates");
        assertEquals("Sorry, this class is full.", message());
        // A full class gives no Book button after the refusal.
        assertShown(screen(), R.id.btnBook, false);
    }

    @Test
    public void trainerIsAddedToAndRemovedFromFavourites() {
        openSchedule(MEMBER);
        waitFor("my bookings", () -> list() != null && list().getCount() > 0);
        tapRow("Morning Yoga");
        tap(R.id.vTrainer);
        assertEquals(Arrays.asList("Amy Chan", "Hatha and vinyasa yoga", "View schedule", "Introduction", "Yoga for every body."),
                texts(screen()).subList(0, 5));
        ImageView star = view(screen(), R.id.ivFav);
        // The star starts on the plain icon once the trainer's favourite state has loaded.
        waitFor("the favourite star", () -> star.getDrawable() != null && shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite);
        star.performClick();
        assertEquals("Add this instructor to your favourites?", message());
        press(R.id.btnYes);
        waitFor("the star on", () -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite_over);

        // opened again, the trainer is still a favourite; removing it turns the star off
        activity.onBackPressed();
        idle();
        tap(R.id.vTrainer);
        ImageView star2 = view(screen(), R.id.ivFav);
        waitFor("the star on", () -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite_over);
        star2.performClick();
        assertEquals("Remove this instructor from your favourites?", message());
        press(R.id.btnYes);
        waitFor("the star off", () -> shadowOf(star2.getDrawable()).getCreatedFromResId() == R.drawable.icon_favorite);
    }

    @Test
    public void trainersClassesAreListedByMonthWithTheBookedOneMarked() {
        openSchedule(MEMBER);
        waitFor("my bookings", () -> list() != null && list().getCount() > 0);
        tapRow("Spin Express");
        tap(R.id.vTrainer);
        tap(R.id.btnViewSchedule);
        assertEquals("Ken Wong", ((android.widget.TextView) view(screen(), R.id.tvTitle)).getText().toString());
        waitFor("the trainer's classes", () -> list() != null && list().getCount() > 0);
        List<String> expected = new ArrayList<>();
        // Ken Wong's Spin Express is expected daily at 18:30 from 14 days back to 14 days ahead,
        // 29 rows with a heading at each new month. Rows here show the time as "18:30" rather than
        // the hh:mma form My booking uses.
        for (int days = -14; days <= 14; days++) {
            Date d = at(days, "18:30");
            String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(d);
            if (!expected.contains(month)) expected.add(month);
            expected.add(Constants.DF_EEE_dd.format(d) + " | 18:30 | Spin Express");
        }
        ListView list = list();
        assertEquals(expected, rows(list));
        // past classes are grey, the booked one ticked
        for (int i = 0; i < list.getCount(); i++) {
            if (!(list.getItemAtPosition(i) instanceof Schedule)) continue;
            Date start = ((Schedule) list.getItemAtPosition(i)).start;
            ImageView arrow = list.getAdapter().getView(i, null, list).findViewById(R.id.ivArrow);
            // The class nine days back is the seeded booking, so it gets the grey tick. Other
            // classes that started before now get the grey arrow, and later ones the plain arrow,
            // so today's 18:30 class depends on the time of day.
            assertEquals(start.toString(), start.equals(at(-9, "18:30")) ? R.drawable.but_tick_common
                    : start.before(new Date()) ? R.drawable.but_right_arrow_common : R.drawable.but_right_arrow,
                    shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
        // Tapping tomorrow's class from the trainer's list opens a bookable class detail.
        tapRow(Constants.DF_EEE_dd.format(at(1, "18:30")) + " | 18:30");
        waitFor("the Book button", () -> view(screen(), R.id.btnBook).isShown());
        assertEquals("Spin Express", ((android.widget.TextView) view(screen(), R.id.tvName)).getText().toString());
    }

    @Test
    public void memberSlidesToFinishAStartedSession() {
        openSchedule(MEMBER);
        waitFor("my bookings", () -> list() != null && list().getCount() > 0);
        // Yesterday's Strength session is a session row, which opens the session detail with its
        // slider.
        String yesterday = Constants.DF_EEE_dd.format(at(-1, "10:00")) + " | 10:00AM | Strength session";
        tapRow(yesterday);
        // Status "Active", the date, start and end times, "None" and the area come before the
        // slider's label.
        assertEquals(Arrays.asList("Strength session", "Tom Lee", "Active", Constants.DF_dd_MM_yyyy.format(at(-1, "10:00")),
                "10:00", "11:00", "None", "Gym floor", "Slide to confirm"), texts(screen()).subList(0, 9));
        assertShown(screen(), R.id.btnFun, false);
        // The list's data object is kept so that a reload can be detected by reference, since a
        // new load replaces it.
        Object bookings = root.mybookingFragment.data;
        slideToFinish();

        // The != compares references, so any reload passes, even one with equal content.
        waitFor("my bookings loaded again", () -> root.mybookingFragment.data != bookings);
        tapRow(yesterday);
        // Once finished, the status reads Finished and the slider is no longer shown.
        assertTrue(texts(screen()).contains("Finished"));
        assertShown(screen(), R.id.seekBarView, false);
    }

    @Test
    public void timetableListsAClassWithNoCancelledCount() {
        LocalDate day = LocalDate.now().plusDays(1);
        // The class still lists when the slot has no cancelled count at all.
        slot(2, day).remove("canceled");
        openSchedule(MEMBER);
        tab("Classes");
        tapDay(day);
        waitFor("the day's classes", () -> list() != null && rows(list()).size() == 4);
        assertTrue(rows(list()).contains("12:30PM | Body Pump | with Tom Lee"));
    }

    @Test
    public void myBookingKeepsDateOrderBesideABookingWithoutAClass() {
        // a booking whose class is no longer in the timetable comes without a start time
        FitmaxServer.Api lists = api("schedule_list");
        // The replacement handler calls the saved original, then appends a booking that has no
        // start and refers to a schedule id of 999. The list must come out exactly as seeded: the
        // orphan is not shown and the date order with its headings is unchanged.
        server.api("schedule_list", req -> {
            JSONObject resp = lists.call(req);
            JSONObject orphan = new JSONObject();
            orphan.put("rid", 999);
            orphan.put("mid", "1");
            orphan.put("status", "A");
            resp.getJSONArray("clazzes").add(orphan);
            return resp;
        });
        openSchedule(MEMBER);
        waitFor("my bookings", () -> list() != null && list().getCount() > 0);
        assertEquals(seededBookings(true), rows(list()));
    }
}
