/*
 * Lets the user record an already finished training session for a client and send it to the
 * server. The client comes from a Client passed under the "client" argument or from
 * ScheduleClientFragment through the selectedClient callback. Both paths go through setClient,
 * which keeps the client label in step. initViews fills default times. save checks the inputs,
 * builds the start and end times and asks for confirmation before confirmAdd posts the session. On
 * success the fragment pops itself and, inside ScheduleActivity, sends message 1 to that
 * activity's handler.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivolin.fitmax.model.Client;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.DatePickerTextView;
import com.mivolin.fitmax.widget.TimePickerTextView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class AddFinishedSessionFragment extends BaseFragment implements ScheduleClientFragment.ClientFragmentDelegate {

    private static final String TAG = AddFinishedSessionFragment.class.getSimpleName();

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
    EditText editLocation;

    @AutoFind
    EditText editNote;

    @AutoFind
    Button btnConfirm;

    /**
     * The selected client. It stays null until one is passed in or picked, and save refuses to
     * continue while it is null.
     */
    Client client;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_add_finished_session;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base setup runs before tvClient is touched and before rootView, which this class
        // never assigns, is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.add_finished_session);

        // A missing argument bundle, a missing key, or a value that is not a Client leaves the
        // current client unchanged.
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("client");
            if (serializable instanceof Client) {
                setClient((Client) serializable);
            }
        }

        // This also covers a client set through setClient before the view existed, when tvClient
        // was null and the label update was skipped.
        if (client != null) {
            tvClient.setText(client.realmGet$fullname());
        }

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
        // The defaults are today, a start time of now, and an end time one hour later.
        // Calendar.HOUR adds elapsed time, so 23:30 gives 00:30, and save later reads only the
        // hour and minute from the end picker.
        Date now = new Date();
        tvDate.setDate(now);
        tvStartTime.setDate(now);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.HOUR, 1);
        tvEndTime.setDate(calendar.getTime());
        // Tapping the client label opens the picker with this fragment as its delegate, and the
        // choice comes back through selectedClient.
        tvClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleClientFragment clientFragment = new ScheduleClientFragment();
                clientFragment.setDelegate(AddFinishedSessionFragment.this);
                goNextFragment(clientFragment);
            }
        });
    }

    /**
     * The checks run in order, and only the first missing input produces a warning, so a missing
     * client hides every later problem.
     */
    public void save() {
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
            // Start and end both fall on the chosen day, with only the hour and minute taken from
            // each time picker.
            final Calendar calendar = tvDate.getCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, tvStartTime.getCalendar().get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, tvStartTime.getCalendar().get(Calendar.MINUTE));
            // Calendar.getTime returns a new Date, so reusing the calendar for the end time leaves
            // start unchanged.
            final Date start = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, tvEndTime.getCalendar().get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, tvEndTime.getCalendar().get(Calendar.MINUTE));
            final Date end = calendar.getTime();
            Date now = new Date();
            // An end later than the current moment is rejected. An end equal to the start passes.
            // Because both times share one day, 23:30 to 00:30 counts as ending before it starts
            // and is rejected.
            if (now.getTime() < end.getTime()) {
                showWarnDialog(R.string.can_not_add_finished_session_after_now);
            } else if (end.getTime() < start.getTime()) {
                showWarnDialog(R.string.pt_class_end_time_must_later_than_start_time);
            } else {
                showYesNoDialog(getString(R.string.confirm_add_finished_session), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmAdd(start, end);
                    }
                });
            }
        }

    }

    /**
     * Sends the class name, client rid, times, location and note. An apiResult of 0 counts as
     * success, and any other value shows the server's message as a failure.
     */
    void confirmAdd(Date start, Date end) {
        httpClient().add_finished_session(editClazz.getText().toString(), client.realmGet$rid(), start, end,
                editLocation.getText().toString(), editNote.getText().toString(),
                httpClient().new HttpClientHandler() {
                    @Override
                    public void onSuccess(RespJSON resp) {
                        if (resp.apiResult() == 0) {
                            showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Runs only after the user dismisses the success dialog. Other
                                    // host activities get the pop but no handler message.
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

    /**
     * This is the delegate callback from ScheduleClientFragment. The picked client replaces any
     * earlier one.
     */
    @Override
    public void selectedClient(ScheduleClientFragment fragment, Client client) {
        Log.d(TAG, "selectedClient: " + client);
        setClient(client);
    }

    public Client getClient() {
        return client;
    }

    /**
     * A null client resets the label to the view's hint text.
     */
    public void setClient(Client client) {
        this.client = client;
        if (tvClient != null) {
            if (this.client == null) {
                tvClient.setText(tvClient.getHint());
            } else {
                tvClient.setText(this.client.realmGet$fullname());
            }
        }

    }
}
