/*
 * Drives the trainer's schedule end to end against the local server. Each test signs in as the
 * trainer through openSchedule, then uses the inherited tap, pick, choose and answer helpers to
 * add, edit, delete and finish appointments and clients. It checks both the rows of the shown list
 * and the records in the server's tables. Lists load asynchronously, so the small helpers here
 * wait for rows before any are read.
 */
package com.mivolin.fitmax;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.util.Constants;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J40–J45: the schedule of a trainer (Tom Lee), with his clients. */
public class TrainerScheduleTest extends ScheduleTestCase {

    /**
     * Fixed once per class load; every expected date in the tests is an offset in days from it.
     */
    static final LocalDate TODAY = LocalDate.now();

    /** A row of the appointments list. */
    static String appt(String client, int days, String from, String to) {
        // For example, appt("Peter Parker", 1, "09:00", "10:00") gives "Peter Parker | Date:
        // <tomorrow as dd/MM/yyyy> | Time: 09:00 - 10:00", joined with the same " | " that rows()
        // puts between a row's texts.
        return client + " | Date: " + TODAY.plusDays(days).toString("dd/MM/yyyy") + " | Time: " + from + " - " + to;
    }

    String text(int id) {
        return ((TextView) view(screen(), id)).getText().toString();
    }

    void openAppointments() {
        openSchedule(TRAINER);
        // openSchedule holds back the timetable until the pages exist, so the list can still be
        // empty here; this waits for at least one row.
        waitFor("appointments", () -> list() != null && list().getCount() > 0);
    }

    void menu(int item) {
        tap(R.id.btnFun);
        // The latest popup is the one btnFun just opened, and its item is fired by id, as a tap on
        // it would be.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    void pickClient(String name) {
        tap(R.id.tvClient);
        // The picker counts as ready only when all three clients are listed, so tapRow sees the
        // whole list.
        waitFor("clients", () -> list() != null && list().getCount() == 3);
        tapRow(name);
    }

    void search(String text, String... found) {
        EditText edit = view(screen(), R.id.editSearch);
        edit.setText(text);
        // Setting the text alone does not search; the IME search action starts it. The wait
        // compares whole lists, so found must give every expected row, in order.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("clients found", () -> rows(list()).equals(Arrays.asList(found)));
    }

    void clientTab() {
        tab("PT client");
        waitFor("clients", () -> list() != null && list().getCount() > 0);
    }

    @Test
    public void appointmentsFromTodayThenForATappedDay() {
        openAppointments();
        assertEquals(Arrays.asList(appt("Peter Parker", 1, "09:00", "10:00"), appt("Susan Storm", 2, "18:00", "18:45"),
                appt("Mary Member", 3, "10:00", "11:00")), rows(list()));
        // A tapped day narrows the list to that day. The past day shows an appointment missing
        // from the opening list, so that list starts at today.
        tapDay(TODAY.plusDays(2));
        assertEquals(Arrays.asList(appt("Susan Storm", 2, "18:00", "18:45")), rows(list()));
        tapDay(TODAY.minusDays(1));
        assertEquals(Arrays.asList(appt("Mary Member", -1, "10:00", "11:00")), rows(list()));
    }

    @Test
    public void newAppointmentFromTheMenuAndFromAClient() {
        openAppointments();
        menu(R.id.newAppointment);
        assertEquals("New appointment", text(R.id.tvTitle));
        pickClient("Peter Parker");
        assertEquals("Peter Parker", text(R.id.tvClient));
        type(R.id.editClazz, "Footwork");
        pickDate(R.id.tvDate, TODAY.plusDays(4));
        pickTime(R.id.tvStartTime, 14, 0);
        pickTime(R.id.tvEndTime, 15, 0);
        tap(R.id.tvAlert);
        choose("15 minutes before");
        type(R.id.editLocation, "Ring");
        tap(R.id.btnConfirm);
        answer("Add this appointment?", "The appointment is added.");
        tapDay(TODAY.plusDays(4));
        // The list reloads for day +4 after the add; waiting for its one row avoids reading the
        // list before the reload.
        waitFor("the new appointment", () -> list().getCount() == 1);
        assertEquals(Arrays.asList(appt("Peter Parker", 4, "14:00", "15:00")), rows(list()));
        tapRow("Peter Parker");
        // On the detail screen the first three texts are class, client and status.
        assertEquals(Arrays.asList("Footwork", "Peter Parker", "Active"), texts(screen()).subList(0, 3));
        assertTrue(texts(screen()).containsAll(Arrays.asList("15 minutes before", "Ring")));

        // from a client's page, for that client
        activity.onBackPressed();
        idle();
        clientTab();
        tapRow("Susan Storm");
        // On a client's page btnFun opens the new-appointment form with that client already filled
        // in.
        tap(R.id.btnFun);
        assertEquals("Susan Storm", text(R.id.tvClient));
        type(R.id.editClazz, "Stretching");
        pickDate(R.id.tvDate, TODAY.plusDays(5));
        pickTime(R.id.tvStartTime, 16, 0);
        pickTime(R.id.tvEndTime, 17, 0);
        tap(R.id.btnConfirm);
        answer("Add this appointment?", "The appointment is added.");
        // Back shows Susan's page as it was: opened again, it loads her sessions
        activity.onBackPressed();
        idle();
        // Opening her page again reloads her sessions, so the new one appears as an "EEE dd |
        // 16:00 | Stretching" row with US day names.
        tapRow("Susan Storm");
        String row = TODAY.plusDays(5).toString("EEE dd", Locale.US) + " | 16:00 | Stretching";
        waitFor("Susan's sessions", () -> list() != null && rows(list()).contains(row));
    }

    @Test
    public void finishedSessionMustEndByNowAndAfterItsStart() {
        openAppointments();
        menu(R.id.newFinishedSession);
        assertEquals("Add finished session", text(R.id.tvTitle));
        pickClient("Mary Member");
        type(R.id.editClazz, "Mobility");
        pickDate(R.id.tvDate, TODAY.plusDays(1));
        pickTime(R.id.tvStartTime, 10, 0);
        pickTime(R.id.tvEndTime, 11, 0);
        tap(R.id.btnConfirm);
        // Day +1 from 10:00 to 11:00 ends after now, so the first confirm is refused.
        assertEquals("A finished session cannot end after now.", message());
        press(R.id.btnClose);
        pickDate(R.id.tvDate, TODAY.minusDays(1));
        // Yesterday passes the first check, but an end of 09:00 before the kept 10:00 start fails
        // the second.
        pickTime(R.id.tvEndTime, 9, 0);
        tap(R.id.btnConfirm);
        assertEquals("The end time must be later than the start time.", message());
        press(R.id.btnClose);
        // 07:00 to 08:00 yesterday passes both checks.
        pickTime(R.id.tvStartTime, 7, 0);
        pickTime(R.id.tvEndTime, 8, 0);
        tap(R.id.btnConfirm);
        answer("Add this finished session?", "The finished session is added.");

        tapDay(TODAY.minusDays(1));
        // Yesterday already holds Mary's 10:00 appointment, so the day should list two rows, the
        // earlier-added one first.
        waitFor("the finished session", () -> list().getCount() == 2);
        assertEquals(Arrays.asList(appt("Mary Member", -1, "10:00", "11:00"), appt("Mary Member", -1, "07:00", "08:00")), rows(list()));
        // tapRow matches by substring, so "07:00" picks the new session rather than the 10:00 one.
        tapRow("07:00");
        assertEquals(Arrays.asList("Mobility", "Mary Member", "Finished"), texts(screen()).subList(0, 3));
    }

    @Test
    public void clientsAreSearchedByNameOrMobileAndShowTheirSessions() {
        openSchedule(TRAINER);
        clientTab();
        assertEquals(Arrays.asList("Mary Member", "Peter Parker", "Susan Storm"), rows(list()));
        // The search matches a name fragment ("pet") or digits of a mobile ("6555"); empty text
        // brings back all three.
        search("pet", "Peter Parker");
        search("6555", "Susan Storm");
        search("", "Mary Member", "Peter Parker", "Susan Storm");

        tapRow("Mary Member");
        assertEquals("Mary Member", text(R.id.tvName));
        waitFor("Mary's sessions", () -> list().getCount() > 0);
        List<String> expected = new ArrayList<>();
        // Mary's 10:00 sessions on days -8, -1 and +3 are grouped under "MMMM yyyy" header rows,
        // and a header is added only when its month first appears. If day -8 falls in the previous
        // month, for instance, two headers appear.
        for (int days : new int[]{-8, -1, 3}) {
            Date d = TODAY.plusDays(days).toDate();
            String month = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(d);
            if (!expected.contains(month)) expected.add(month);
            expected.add(Constants.DF_EEE_dd.format(d) + " | 10:00 | Strength session");
        }
        assertEquals(expected, rows(list()));
        // The last row is the day +3 session, which has not started, so its detail shows Active
        // and offers btnFun.
        tapRow(expected.get(expected.size() - 1));
        assertEquals(Arrays.asList("Strength session", "Mary Member", "Active"), texts(screen()).subList(0, 3));
        assertShown(screen(), R.id.btnFun, true);
    }

    @Test
    public void appointmentIsEditedDeletedAndFinished() {
        openAppointments();
        tapRow("Peter Parker");
        // vButton stays hidden on the read-only detail and appears only after Edit is chosen.
        assertShown(screen(), R.id.vButton, false);
        tap(R.id.btnFun);
        choose("Edit");
        assertShown(screen(), R.id.vButton, true);
        pickTime(R.id.tvEndTime, 10, 30);
        tap(R.id.btnUpdate);
        answer("Save the changes to this appointment?", "The appointment is updated.");
        // The list reloads after the update; the wait for the 10:30 end shows that the new time
        // came back from the server.
        waitFor("appointments", () -> list() != null && rows(list()).contains(appt("Peter Parker", 1, "09:00", "10:30")));

        tapRow("Susan Storm");
        tap(R.id.btnFun);
        choose("Delete");
        answer("Delete this appointment?", "The appointment is deleted.");
        waitFor("appointments", () -> list() != null && rows(list()).size() == 2);
        // With day +2 deleted, only the day +1 and day +3 appointments remain, in date order.
        assertEquals(Arrays.asList(appt("Peter Parker", 1, "09:00", "10:30"), appt("Mary Member", 3, "10:00", "11:00")), rows(list()));

        // a started session is finished with the slider
        tapDay(TODAY.minusDays(1));
        tapRow("Mary Member");
        // A session that has already started offers no btnFun menu; it is finished with the slider
        // instead.
        assertShown(screen(), R.id.btnFun, false);
        // Keeping the current list object lets the wait see a reload as a change of reference.
        Object appointments = root.myappointmentFragment.getPtClazzs();
        slideToFinish();
        waitFor("appointments loaded again", () -> root.myappointmentFragment.getPtClazzs() != appointments);
        // Tapping the day again shows the reloaded data, so the status reads Finished.
        tapDay(TODAY.minusDays(1));
        tapRow("Mary Member");
        assertEquals("Finished", text(R.id.tvStatus));
        assertShown(screen(), R.id.seekBarView, false);
    }

    @Test
    public void clientIsAddedWithAPhotoEditedAndDeleted() throws Exception {
        launch(LoadingActivity.class); // reads the country codes, as the app's start does
        openSchedule(TRAINER);
        clientTab();
        tap(R.id.btnFun);
        assertEquals("Add client", text(R.id.tvTitle));
        type(R.id.editName, "Bruce Wayne");
        type(R.id.editEmail, "bruce@example.com");
        type(R.id.editMobile, "68889999");
        pickDate(R.id.tvBirthday, new LocalDate(1980, 2, 19));
        tap(R.id.ivClient);
        choose("Choose from gallery");
        // The gallery is answered by handing the pending for-result intent a file Uri of a PNG
        // copied from the test resources, as a gallery app would return it.
        File photo = File.createTempFile("photo", ".png");
        byte[] png;
        try (InputStream in = getClass().getResourceAsStream("/server/images/trainer2.png")) {
            png = in.readAllBytes();
        }
        Files.write(photo.toPath(), png);
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        tap(R.id.btnSave);
        answer("Save this client?", "The client is added.");
        waitFor("the new client", () -> rows(list()).contains("Bruce Wayne"));
        JSONObject saved = server.find("clients", "fullname", "Bruce Wayne");
        // No region was entered in the form, so 852 comes from the country codes that
        // LoadingActivity loaded at the start of the test.
        assertEquals("852", saved.getString("country_code"));
        // The saved photo field holds a URL, and reading it must give back exactly the uploaded
        // bytes.
        try (InputStream in = new URL(saved.getString("photo")).openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }

        tapRow("Bruce Wayne");
        // vHead opens the client's profile, where the entered fields and the picked birthday are
        // shown.
        tap(R.id.vHead);
        assertTrue(texts(screen()).containsAll(Arrays.asList("Bruce Wayne", "bruce@example.com", "68889999", "Male", "19/02/1980")));
        tap(R.id.btnFun);
        choose("Edit");
        type(R.id.editName, "Bruce T. Wayne");
        tap(R.id.btnUpdate);
        answer("Save the changes to this client?", "The client is updated.");
        waitFor("the edited client", () -> rows(list()).contains("Bruce T. Wayne"));

        tapRow("Bruce T. Wayne");
        tap(R.id.vHead);
        tap(R.id.btnFun);
        choose("Delete");
        answer("Delete this client?", "The client is deleted.");
        // After the delete the list goes back to the three seeded clients.
        waitFor("the client list without him", () -> list().getCount() == 3);
        assertEquals(Arrays.asList("Mary Member", "Peter Parker", "Susan Storm"), rows(list()));
    }

    @Test
    public void clientWithoutAStoredRegionIsEdited() {
        // The stored record loses its country_code before the app loads it, so the edit below must
        // still save the new mobile to the server.
        server.find("clients", "fullname", "Peter Parker").remove("country_code");
        openSchedule(TRAINER);
        clientTab();
        tapRow("Peter Parker");
        tap(R.id.vHead);
        tap(R.id.btnFun);
        choose("Edit");
        type(R.id.editMobile, "61119999");
        tap(R.id.btnUpdate);
        answer("Save the changes to this client?", "The client is updated.");
        assertEquals("61119999", server.find("clients", "fullname", "Peter Parker").getString("mobile"));
    }
}
