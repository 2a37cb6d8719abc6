/*
 * Drives the connect screen. Tapping either connect image opens a QR-code scanner, and its result
 * comes back to the hosting activity under LFConnectActivity.REQUEST_SCAN_QR. The public handler
 * then switches between three panels so that only one shows at a time. SHOW_CONNECTED chains to
 * SHOW_START after a delay, and SHOW_WORKOUT replaces this fragment with the workout screen.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class LFConnectFragment extends BaseFragment {

    @AutoFind
    TextView tvStart;
    @AutoFind
    View connectButtonView;
    @AutoFind
    View connectedView;
    @AutoFind
    View startView;
    @AutoFind
    ImageView ivConnect;
    @AutoFind
    ImageView btnConnect;

    /**
     * The message codes for handler are consecutive, so handleMessage can test membership with one
     * range check from SHOW_BUTTON to SHOW_WORKOUT.
     */
    public static final int SHOW_BUTTON = 200;
    public static final int SHOW_CONNECTED = 201;
    public static final int SHOW_START = 202;
    public static final int SHOW_WORKOUT = 203;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any recognised code first hides all three panels, so at most one is visible
            // afterwards. For SHOW_WORKOUT all three stay hidden while the fragment is swapped
            // out. Codes outside 200–203 leave the panels untouched.
            if(msg.what >= SHOW_BUTTON && msg.what <= SHOW_WORKOUT) {
                connectButtonView.setVisibility(View.GONE);
                connectedView.setVisibility(View.GONE);
                startView.setVisibility(View.GONE);
            }

            switch (msg.what) {
                case SHOW_BUTTON: {
                    connectButtonView.setVisibility(View.VISIBLE);
                    break;
                }
                case SHOW_CONNECTED:
                    connectedView.setVisibility(View.VISIBLE);
                    // The connected panel stays up for 3000 ms; then SHOW_START hides it and shows
                    // the start panel.
                    sendEmptyMessageDelayed(SHOW_START, 3000);
                    break;
                case SHOW_START:
                    startView.setVisibility(View.VISIBLE);
                    break;
                case SHOW_WORKOUT: {
                    LFWorkoutFragment workoutFragment = new LFWorkoutFragment();
                    // The new workout fragment is stored on the host activity before navigation so
                    // the activity can reach it later. Under any other host it is only navigated
                    // to.
                    if(getBaseActivity() instanceof LFConnectActivity) {
                        ((LFConnectActivity)getBaseActivity()).workoutFragment = workoutFragment;
                    }
                    goNextFragment(workoutFragment);
                } break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected int rootViewId() {
        return R.layout.activity_lfconnect;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        ivConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQR();
            }
        });

        // Html.fromHtml turns the font tag and the line break into styled text, so the button name
        // shows in the given colour.
        tvStart.setText(Html.fromHtml("Press <font color=\"#FF6C00\">QUICK START</font> Button on Console<br />to start your workout"));
    }

    @Override
    protected void btnBackClick() {
        getBaseActivity().finish();
    }

    /**
     * The scan is launched through the activity rather than the fragment, so its result arrives in
     * the activity's onActivityResult with request code REQUEST_SCAN_QR.
     */
    private void scanQR() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        getActivity().startActivityForResult(intent, LFConnectActivity.REQUEST_SCAN_QR);
    }

}
