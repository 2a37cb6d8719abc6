/*
 * Shows one personal-training appointment (a PTClazz from the "pt_clazz" argument or from
 * setPtClazz) in a read-only form and lets the user act on it. onCreateView reads the argument,
 * and resetForm then fills the fields, sets the status label and decides which controls appear.
 * initViews wires the photo, the btnFun menu, the save and cancel buttons and the slide-to-finish
 * seek bar. The menu leads to editMode, which unlocks the pickers, or to delete; save checks the
 * times and, after a yes/no dialog, confirmAdd sends the edit. Finishing, editing and cancelling
 * each call the server with the appointment's rid, and on success they pop the back stack and send
 * message 1 to the ScheduleActivity handler when that activity hosts the fragment.
 */
package com.mivolin.fitmax;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.mivolin.fitmax.model.PTClazz;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AlertBeforePickerTextView;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.DatePickerTextView;
import com.mivolin.fitmax.widget.TimePickerTextView;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class AppointmentDetailFragment extends BaseFragment {
    /**
     * Weekday name, then day/month/four-digit year, in the date-format pattern syntax; TF below is
     * a 24-hour hour:minute pattern.
     */
    static final String DF = "EEEE dd/MM/yyyy";
    static final String TF = "HH:mm";

    @AutoFind
    Button btnCancel, btnUpdate;

    @AutoFind
    ImageView ivPhoto, seekBarBg;

    @AutoFind
    View statusView, seekBarView, alertView;

    @AutoFind
    ViewGroup vButton;

    @AutoFind
    SeekBar seekBar;

    @AutoFind
    AlertBeforePickerTextView tvAlert;
    @AutoFind
    TextView tvLocation, tvClient, tvName;

    @AutoFind
    DatePickerTextView tvDate;

    @AutoFind
    TimePickerTextView tvStartTime, tvEndTime;

    @AutoFind
    TextView tvNote, seekBarTv;

    @AutoFind
    TextView tvStatus;

    /**
     * The appointment on screen; every action checks it for null, and all except the photo
     * navigation also need its rid.
     */
    PTClazz ptClazz;

    /**
     * Built on the first tap of btnFun and reused on later taps, so the menu is inflated only
     * once.
     */
    BottomSheet bottomSheet;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_appointment_detail;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base call produces rootView, which is returned below; resetForm writes to the view
        // fields, so it has to run after this.
        super.onCreateView(inflater, container, savedInstanceState);

        if (getArguments() != null) {
            Serializable ser = getArguments().getSerializable("pt_clazz");
            // Any value that is not a PTClazz is ignored, so a clazz passed earlier through
            // setPtClazz stays in place.
            if (ser != null && ser instanceof PTClazz) {
                setPtClazz((PTClazz) ser);
            }
        }

        // Cleared on every view creation so the slider can raise the finish prompt again.
        seek = false;

        // Without a clazz the form keeps whatever its layout shows.
        if (ptClazz != null) {
            resetForm();
        }

        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        // Opens the trainer screen when getTrainer() is null and the client screen otherwise, the
        // same split resetForm uses to pick the name shown in tvClient.
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (httpClient().getTrainer() == null) {
                    viewTrainer();
                } else {
                    viewClient();
                }
            }
        });

        // btnFun comes from BaseFragment; here it carries the share icon but opens the edit/delete
        // bottom sheet.
        btnFun.setImageResource(R.drawable.icon_share_workout);
        btnFun.setContentDescription(getString(R.string.share));
        btnFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet == null) {
                    bottomSheet = new BottomSheet.Builder(getActivity(), R.style.BottomSheet_styleDefault)
                            .sheet(R.menu.appointment_edit_menu)
                            .listener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the id of the chosen menu item; any other id does
                                    // nothing, but the sheet is still dismissed.
                                    switch (which) {
                                        case R.id.edit:
                                            editMode();
                                            break;
                                        case R.id.delete:
                                            delete();
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            })
                            .build();
                }

                bottomSheet.show();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetForm();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Acts once when the thumb reaches the end: seek blocks repeat prompts while
                // progress stays at 100, so events 99, 100, 100 raise a single dialog.
                if (progress == 100 && !seek) {
                    seek = true;
                    seekBarTv.setText(R.string.finished);
                    seekBarTv.setTextColor(getResources().getColor(R.color.white));
                    seekBarTv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                    seekBarBg.setImageResource(R.drawable.slide_box_red);

                    showYesNoDialog(getString(R.string.confirm_finished_session), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finishedSession();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The "no" branch clears the flag before resetting progress;
                            // setProgress(0) calls back here with 0, which the check above
                            // ignores, and the label and background go back to their idle look.
                            seek = false;
                            seekBar.setProgress(0);
                            seekBarTv.setText(R.string.slide_to_confirm);
                            seekBarTv.setTextColor(getResources().getColor(R.color.light_black));
                            seekBarTv.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            seekBarBg.setImageResource(R.drawable.slide_box_white);
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * True from the moment the slider hits 100 until the user answers no; after a yes it stays
     * true until the view is created again.
     */
    boolean seek;

    /**
     * Asks the server to finish the session with the appointment's rid; apiResult 0 counts as
     * success, and anything else shows the server's message in a failure dialog.
     */
    void finishedSession() {
        httpClient().finish_pt_class(ptClazz.rid, httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                if (resp.apiResult() == 0) {
                    showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes this screen, then signals the hosting ScheduleActivity's
                            // handler with what=1; under any other activity only the pop happens.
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
     * Combines the day from tvDate with the hour and minute of each time picker, e.g. date 12/03,
     * start 09:30 and end 10:15 give 12/03 09:30 and 12/03 10:15. Both times share one day, so an
     * overnight range such as 23:00 to 01:00 fails the end check.
     */
    void save() {
        if (ptClazz != null && ptClazz.rid != null) {
            Calendar c = tvDate.getCalendar();
            c.set(Calendar.HOUR_OF_DAY, tvStartTime.getCalendar().get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, tvStartTime.getCalendar().get(Calendar.MINUTE));
            // Taken before c is changed again, so start keeps the start hour and minute while c is
            // reused for end.
            final Date start = c.getTime();
            c.set(Calendar.HOUR_OF_DAY, tvEndTime.getCalendar().get(Calendar.HOUR_OF_DAY));
            c.set(Calendar.MINUTE, tvEndTime.getCalendar().get(Calendar.MINUTE));
            final Date end = c.getTime();
            Date today = new Date();
            // A start in the past is refused; end equal to start passes, since only a strictly
            // earlier end is rejected.
            if (today.getTime() > start.getTime()) {
                showWarnDialog(R.string.can_not_add_the_pt_class_beore_now);
            } else if (end.getTime() < start.getTime()) {
                showWarnDialog(R.string.pt_class_end_time_must_later_than_start_time);
            } else {
                showYesNoDialog(getString(R.string.confirm_edit_appointment), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmAdd(start, end);
                    }
                });
            }
        }
    }

    /**
     * Sends an edit of the existing appointment, not a new one: it needs rid and passes the name,
     * both times, the alert value, location and note taken from the form.
     */
    void confirmAdd(Date start, Date end) {
        if (ptClazz != null) {
            if (ptClazz.rid != null) {
                httpClient().edit_pt_class(ptClazz.rid, tvName.getText().toString(), start, end,
                        tvAlert.getSelectedRowValue(), tvLocation.getText().toString(), tvNote.getText().toString(), httpClient().new HttpClientHandler() {
                            @Override
                            public void onSuccess(RespJSON resp) {
                                if (resp.apiResult() == 0) {
                                    showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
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
        }
    }

    /**
     * Fills every field from ptClazz and returns the form to read-only; the cancel button relies
     * on this to throw away unsaved edits.
     */
    void resetForm() {
        if (ptClazz != null && ptClazz.rid != null) {
            tvName.setText(ptClazz.name());
            tvDate.setDate(ptClazz.start());
            tvStartTime.setDate(ptClazz.start());
            tvEndTime.setDate(ptClazz.end());
            if (httpClient().getTrainer() == null) {
                tvClient.setText(ptClazz.trainerName());
            } else {
                if (ptClazz.client != null) {
                    tvClient.setText(ptClazz.client.fullname);
                }
            }
            tvNote.setText(ptClazz.note);
            // Hides the note row when the note is empty; nothing in this class shows it again.
            if (Util.isEmpty(ptClazz.note)) {
                tvNote.setVisibility(View.GONE);
            }
            tvLocation.setText(ptClazz.location);
            tvAlert.setSelectedRowValue(ptClazz.alert);

            displayImage(ptClazz.thumb(), ivPhoto, R.drawable.pt_nophoto, R.drawable.pt_nophoto);

            // Locks the pickers and hides the slider, the menu button and the save/cancel row
            // first; the status checks below re-show only what applies.
            tvDate.setReadOnly(true);
            tvStartTime.setReadOnly(true);
            tvEndTime.setReadOnly(true);
            tvAlert.setReadOnly(true);
            seekBarView.setVisibility(View.INVISIBLE);
            btnFun.setVisibility(View.GONE);
            vButton.setVisibility(View.GONE);

            tvStatus.setText(R.string.active);
            if ("F".equalsIgnoreCase(ptClazz.status)) {
                tvStatus.setText(R.string.finished);
            } else if ("I".equalsIgnoreCase(ptClazz.status)) {
                tvStatus.setText(R.string.cancelled);
            } else if ("V".equalsIgnoreCase(ptClazz.status)) {
                tvStatus.setText(R.string.voided);
            }

            Date today = new Date();

            // Only an "A" appointment gets controls: the slider once its start has passed, and the
            // menu only before the start and only when getTrainer() is not null. With a 10:00
            // start, 09:00 shows the menu and 11:00 shows the slider.
            if ("A".equalsIgnoreCase(ptClazz.status)) {
                if (ptClazz.start != null && today.getTime() > ptClazz.start.getTime()) {
                    seekBarView.setVisibility(View.VISIBLE);
                }
                if (ptClazz.start != null && (ptClazz.start.getTime() > today.getTime()) && httpClient().getTrainer() != null) {
                    btnFun.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Unlocks only the date, time and alert pickers and shows the save/cancel row; name, location
     * and note are left as they are, and the menu button is hidden while editing.
     */
    void editMode() {
        if (ptClazz != null && ptClazz.rid != null) {
            vButton.setVisibility(View.VISIBLE);

            tvDate.setReadOnly(false);
            tvStartTime.setReadOnly(false);
            tvEndTime.setReadOnly(false);
            tvAlert.setReadOnly(false);
            btnFun.setVisibility(View.GONE);
        }
    }

    /**
     * Only asks for confirmation; the server call is made in confirmDelete after a yes.
     */
    void delete() {
        if (ptClazz != null && ptClazz.rid != null) {
            showYesNoDialog(getString(R.string.confirm_delete_appointment), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDelete();
                }
            });
        }
    }

    void confirmDelete() {
        if (ptClazz != null && ptClazz.rid != null) {
            // Removal goes through the cancel call with the rid; the success and failure handling
            // mirrors finishedSession.
            httpClient().cancel_pt_class(ptClazz.rid, httpClient().new HttpClientHandler() {
                @Override
                public void onSuccess(RespJSON resp) {
                    if (resp.apiResult() == 0) {
                        showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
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
    }

    /**
     * Does nothing when the clazz has no trainer; the same holds for viewClient with a missing
     * client.
     */
    void viewTrainer() {
        if (ptClazz != null) {
            if (ptClazz.trainer != null) {
                TrainerDetailFragment fragment = new TrainerDetailFragment();
                fragment.setTrainer(ptClazz.trainer);
                goNextFragment(fragment);
            }
        }
    }

    void viewClient() {
        if (ptClazz != null) {
            if (ptClazz.client != null) {
                ClientDetailFragment fragment = new ClientDetailFragment();
                fragment.setClient(ptClazz.client);
                goNextFragment(fragment);
            }
        }
    }

    public PTClazz getPtClazz() {
        return ptClazz;
    }

    /**
     * Only stores the value; the fields are filled in onCreateView, so a clazz set after the view
     * exists is not shown until resetForm runs.
     */
    public void setPtClazz(PTClazz ptClazz) {
        this.ptClazz = ptClazz;
    }
}
