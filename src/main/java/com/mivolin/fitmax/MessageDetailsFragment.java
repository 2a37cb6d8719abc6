/*
 * Shows a single message's title, date and content, from a Message handed in through setMessage
 * before the view is created. onCreateView reads the message once, so a later setMessage does not
 * update views already shown. In corporate mode the second title is drawn in black.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolin.fitmax.model.Message;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

public class MessageDetailsFragment extends BaseFragment {
    private static final String TAG = MessageDetailsFragment.class.getSimpleName();
    /**
     * Set by the list screen before this fragment is pushed; when null, every view keeps its
     * layout defaults.
     */
    private Message message;
    @AutoFind
    TextView tvTitle2;
    @AutoFind
    TextView tvDate;
    @AutoFind
    TextView tvContent;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_message_details;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.message != null) {
            // The title appears twice, once through setTitle and once in tvTitle2 within this
            // layout.
            this.setTitle(message.title);
            tvTitle2.setText(message.title);
            // Day name, month name, day, then 24-hour time; the list screen shows the same date as
            // day/month/year only.
            tvDate.setText(Util.dateString(message.date, "EEE, MMM dd, HH:mm"));
            tvContent.setText(message.content);
            if (httpClient().isCorp()) {
                tvTitle2.setTextColor(getResources().getColor(R.color.black));
            }
        }
        return rootView;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Only takes effect if called before onCreateView runs.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
}
