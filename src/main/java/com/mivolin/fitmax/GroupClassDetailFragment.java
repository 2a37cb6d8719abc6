/*
 * Shows one scheduled group class, taken as a serialized Schedule from the "schedule" argument or
 * set through setSchedule, and lets the member book or cancel it. onCreateView fills the text
 * views from the schedule and then calls reloadData. reloadData asks the server for the member's
 * booking on that class and decides which of the book and cancel buttons to show. It also stores
 * the late-cancellation window and message that the cancel button reads later. Booking and
 * cancelling each send a request and, on success, pop this fragment off the back stack once the
 * success dialog is clicked.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.mivolin.fitmax.model.ClazzBooking;
import com.mivolin.fitmax.model.Schedule;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupClassDetailFragment extends BaseFragment {

	private final static String TAG = GroupClassDetailFragment.class.getSimpleName();
	/**
	 * These formatters are static, so every instance shares them. TF uses a 12-hour clock with an
	 * English AM/PM marker; for example, 19:30 prints as "07:30PM".
	 */
	final static DateFormat DF = new SimpleDateFormat("EEEE / MMM d, yyyy", Locale.ENGLISH);
	final static DateFormat TF = new SimpleDateFormat("hh:mma", Locale.ENGLISH);

	@AutoFind TextView tvName;
	@AutoFind TextView tvDate;
	@AutoFind TextView tvTime;
	@AutoFind TextView tvTrainer;
	@AutoFind TextView tvTrainerDesc;
	@AutoFind TextView tvLocation;
	@AutoFind TextView tvNote;
	@AutoFind ImageView ivTrainer;
	@AutoFind ImageView imageView20;
	@AutoFind Button btnBook;
	@AutoFind Button btnCancel;

	@AutoFind ViewGroup vButton; // contains button & lineView
	@AutoFind ViewGroup vTrainer;

	/**
	 * Minutes before the class start within which a cancellation counts as late; zero or less
	 * turns the late warning off.
	 */
	private int lateCancellation;
	private String lateCancellationMessage;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
		super.onCreateView(layoutInflater, viewGroup, bundle);

		// A schedule in the arguments replaces one set earlier through setSchedule; without one
		// the earlier value is kept.
		if (getArguments() != null) {
			Serializable serializable = getArguments().getSerializable("schedule");
			if (serializable != null) {
				setSchedule((Schedule) serializable);
			}
		}


		// All action buttons start hidden, so none shows until reloadData's response decides.
		vButton.setVisibility(View.GONE);
		btnBook.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);

		if (schedule != null) {
			tvName.setText(schedule.name());
			tvDate.setText(DF.format(schedule.start()));
			tvTime.setText(TF.format(schedule.start()) + " - " + TF.format(schedule.end()));
			tvTrainer.setText(schedule.trainerName());
			// Trainer text, location and note are filled only when the class object exists;
			// otherwise they are blanked and the location template gets an empty string.
			if (schedule.clazz != null) {
				if (schedule.trainer != null) {
					tvTrainerDesc.setText(schedule.trainer.desc);
				}
				tvLocation.setText(String.format(getString(R.string.gc_location), schedule.location));
				tvNote.setText(schedule.clazz.desc);
			}
			else {
				tvTrainerDesc.setText("");
				tvLocation.setText(String.format(getString(R.string.gc_location), ""));
				tvNote.setText("");
			}

			displayImage(schedule.thumb(), ivTrainer);

			// reloadData runs only with a schedule, because it reads schedule.rid.
			reloadData();
		}

		// Corporate accounts get a different colour scheme and button images.
		if (httpClient().isCorp()) {
			tvName.setTextColor(getResources().getColor(R.color.white));
			tvTrainerDesc.setTextColor(getResources().getColor(R.color.h666666));
			tvLocation.setTextColor(getResources().getColor(R.color.white));

			btnBook.setBackgroundResource(R.drawable.but_bookclass_common);
			btnCancel.setBackgroundResource(R.drawable.but_cancelclass_common);
			imageView20.setImageResource(R.drawable.but_right_arrow_common);
		}

		return rootView;
	}

	@Override
	protected int rootViewId() {
		return R.layout.fragment_schedule_detail;
	}

	/**
	 * On a zero apiResult, stores the late-cancellation settings, records the member's booking in
	 * schedule.booking and sets button visibility. Any other result changes nothing, so the
	 * buttons stay hidden.
	 */
	void reloadData() {
		httpClient().class_booking_list(
				schedule.rid.toString(),
				httpClient().new HttpClientHandler() {
			@Override
			public void onSuccess(RespJSON resp) {
				if (resp.apiResult() == 0) {
					lateCancellation = resp.getIntValue("late_cancellation");
					lateCancellationMessage = resp.getString("late_cancellation_message");
					JSONArray array = resp.getJSONArray("clazzes");
					boolean showBook = false, showCancel = false;
					Schedule latest = null;
					// The response's schedule carries the latest seat state; when it is absent,
					// booking is allowed.
					if (resp.getJSONObject("schedule") != null)
						latest = new Schedule(resp.getJSONObject("schedule"));
					if (array != null && array.size() > 0) {
						// Only the first returned booking is kept.
						schedule.booking = new ClazzBooking(array.getJSONObject(0));
					} else {
						schedule.booking = null;
						if (latest == null || !latest.isClassFull()) {
							showBook = true;
						}
						else {
							// With no booking and a full class, an error dialog is shown and Book
							// stays hidden.
							showFailureDialog(R.string.class_full);
						}

					}
					Date currentDate = new Date();
					// Before the start time, an existing booking shows Cancel instead of Book. At
					// or after the start both are hidden. Trace: no booking, class not full, an
					// hour before start gives Book only.
					if (currentDate.getTime() < schedule.start().getTime()) {
						if (schedule.booking != null) {
							showCancel = true;
							showBook = false;
						}
					} else {
						showBook = false;
						showCancel = false;
					}
					// The container is hidden when neither button applies. Single buttons use
					// INVISIBLE, which keeps their layout slots.
					if (showBook || showCancel) {
						vButton.setVisibility(View.VISIBLE);
					} else {
						vButton.setVisibility(View.GONE);
					}
					if (showBook) {
						btnBook.setVisibility(View.VISIBLE);
					} else {
						btnBook.setVisibility(View.INVISIBLE);
					}
					if (showCancel) {
						btnCancel.setVisibility(View.VISIBLE);
					} else {
						btnCancel.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	public void initViews(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		super.initViews(layoutInflater, viewGroup, bundle);

		vTrainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewTrainer();
			}
		});

		btnBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "onClick: ");
				httpClient().book_class(schedule.rid, httpClient()
						.new HttpClientHandler() {
					@Override
					public void onSuccess(RespJSON resp) {
						if (resp.apiResult() == 0) {
							showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									getFragmentManager().popBackStack();
								}
							});
						}
						else {
							showFailureDialog(resp.apiMessage());
						}
					}
				});
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = getString(R.string.confirm_cancel_class);
				// Example: a lateCancellation of 120 with the class 90 minutes away gives a diff
				// of 5,400,000 ms. That is below 7,200,000 ms, so the late message replaces the
				// normal confirmation. A null start makes diff negative, which also counts as
				// late.
				if (lateCancellation > 0) {
					long currentTime = new Date().getTime();
					long diff = (schedule.start() == null ? 0 : schedule.start().getTime()) - currentTime;
					if (diff < lateCancellation * 60 * 1000) {
						message = lateCancellationMessage;
						// Falls back to the app's own text when the server sent no message.
						if (TextUtils.isEmpty(message)) {
							message = getString(R.string.late_cancellation_message);
						}
					}
				}

				// The cancel request is sent only after the member confirms.
				showYesNoDialog(message, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelClass();
					}
				});
			}
		});
		ivTrainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewTrainer();
			}
		});
	}

	/**
	 * Sends the cancellation; on success the dialog's click pops back to the previous screen, and
	 * on failure the server's message is shown.
	 */
	void cancelClass() {
		httpClient().cancel_class(schedule.rid, httpClient()
				.new HttpClientHandler() {
			@Override
			public void onSuccess(RespJSON resp) {
				if (resp.apiResult() == 0) {
					showSuccessDialog(resp.apiMessage(), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getFragmentManager().popBackStack();
						}
					});
				} else {
					showFailureDialog(resp.apiMessage());
				}
			}
		});
	}

	public Schedule getSchedule() {
		return schedule;
	}

	/**
	 * Must be called, or the argument supplied, before the view is created; otherwise the screen
	 * stays blank with no buttons.
	 */
	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}

	Schedule schedule;

	void viewTrainer() {
		// Both the class and the trainer must be present; otherwise the tap does nothing.
		if (schedule != null && schedule.clazz != null && schedule.trainer != null) {
			TrainerDetailFragment fragment = new TrainerDetailFragment();
			fragment.setTrainer(schedule.trainer);
			goNextFragment(fragment);
		}
	}

}
