/*
 * Screen for booking a PT class with one client. initViews fills in default times and wires up the
 * client picker and the confirm button. save validates the form and builds the start and end
 * times, and confirmAdd posts them through httpClient().add_pt_class once the user agrees. The
 * client comes either from setClient, which may run before the views exist, or from
 * ScheduleClientFragment calling back selectedClient.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolin.fitmax.model.Client;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AlertBeforePickerTextView;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.DatePickerTextView;
import com.mivolin.fitmax.widget.TimePickerTextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A new PT appointment (add_pt_class) with a client, given by setClient or picked from the clients.
 */
public class NewAppointmentFragment extends BaseFragment implements ScheduleClientFragment.ClientFragmentDelegate {
    private static final String TAG = NewAppointmentFragment.class.getSimpleName();

    @AutoFind
    TextView tvClient;

    @AutoFind
    EditText editClazz;

    @AutoFind
    DatePickerTextView tvDate;

    @AutoFind
    TimePickerTextView tvStartTime;

    @AutoFind
    TimePickerTextView tvEndTime;

    @AutoFind
    AlertBeforePickerTextView tvAlert;

    @AutoFind
    EditText editLocation;

    @AutoFind
    EditText editNote;

    @AutoFind
    Button btnConfirm;

    /**
     * The chosen client. It is null until set, and save refuses to continue without it.
     */
    private Client client;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_new_appointment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.sc_new_appointment);
        // Shows a client stored by an earlier setClient call, made while tvClient was still null
        // and the name could not be shown.
        setClient(client);
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // from the next full hour, for an hour
        Calendar calendar = Calendar.getInstance();
        // At 14:25 this gives 15:00 to 16:00. At 23:40 the hour rolls into the next day, so the
        // date becomes tomorrow and the times 00:00 to 01:00.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        calendar.set(Calendar.MINUTE, 0);
        tvDate.setDate(calendar.getTime());
        tvStartTime.setDate(calendar.getTime());
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        tvEndTime.setDate(calendar.getTime());
        // This alert value is passed unchanged to add_pt_class unless the user picks another.
        tvAlert.setSelectedRowValue(-1);
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleClientFragment clientFragment = new ScheduleClientFragment();
                // Registering this fragment as the delegate makes the picked client come back
                // through selectedClient.
                clientFragment.setDelegate(NewAppointmentFragment.this);
                goNextFragment(clientFragment);
            }
        });
    }

    void save() {
        // The fields are checked in this order, and the first missing one shows a single warning
        // and stops.
        if (client == null) {
            showWarnDialog(getString(R.string.select_client));
        } else if (TextUtils.isEmpty(editClazz.getText())) {
            showWarnDialog(getString(R.string.input_class_name));
        } else if (tvDate.getDate() == null) {
            showWarnDialog(getString(R.string.select_date));
        } else if (tvStartTime.getDate() == null) {
            showWarnDialog(getString(R.string.select_start_time));
        } else if (tvEndTime.getDate() == null) {
            showWarnDialog(getString(R.string.select_end_time));
        } else {
            // Combines the day from tvDate with the hour and minute of each time picker on one
            // calendar. For example, a chosen day with a start of 09:30 and an end of 10:30 gives
            // those two moments on that day.
            Calendar c = tvDate.getCalendar();
            c.set(Calendar.HOUR_OF_DAY, tvStartTime.getCalendar().get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, tvStartTime.getCalendar().get(Calendar.MINUTE));
            final Date start = c.getTime();
            c.set(Calendar.HOUR_OF_DAY, tvEndTime.getCalendar().get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, tvEndTime.getCalendar().get(Calendar.MINUTE));
            final Date end = c.getTime();
            // A start before now is refused. An end equal to the start passes, since only end <
            // start is refused. Both times share one day, so an end past midnight cannot be
            // entered.
            if (new Date().getTime() > start.getTime()) {
                showWarnDialog(R.string.can_not_add_the_pt_class_beore_now);
            } else if (end.getTime() < start.getTime()) {
                showWarnDialog(R.string.pt_class_end_time_must_later_than_start_time);
            } else {
                // Nothing is sent until the user confirms.
                showYesNoDialog(getString(R.string.sc_confirm_new_appointment), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmAdd(start, end);
                    }
                });
            }
        }
    }

    void confirmAdd(Date start, Date end) {
        // Sends the class name, the client's rid, both times, the alert value, the location and
        // the note. An apiResult of 0 counts as success; any other value shows the server's
        // message as a failure.
        httpClient().add_pt_class(editClazz.getText().toString(), client.realmGet$rid(), start, end,
                tvAlert.getSelectedRowValue(), editLocation.getText().toString(), editNote.getText().toString(),
                httpClient().new HttpClientHandler() {
                    @Override
                    public void onSuccess(RespJSON resp) {
                        if (resp.apiResult() == 0) {
                            showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Leaves this screen first, then, inside ScheduleActivity,
                                    // sends message 1 to that activity's handler.
                                    getFragmentManager().popBackStack();
                                    if (getActivity() instanceof ScheduleActivity) {
                                        ((ScheduleActivity) getActivity()).handler.sendEmptyMessage(1);
                                    }
                                }
                            });
                        } else {
                            showFailureDialog(resp.apiMessage());
                        }
                    }
                });
    }

    @Override
    public void selectedClient(ScheduleClientFragment fragment, Client client) {
        Util.logD(TAG, "selectedClient: " + client);
        setClient(client);
    }

    public void setClient(Client client) {
        this.client = client;
        // tvClient is null before the views are found; in that case onCreateView shows the name
        // later. A null client clears the label.
        if (tvClient != null) {
            tvClient.setText(client == null ? "" : client.realmGet$fullname());
        }
    }
}
