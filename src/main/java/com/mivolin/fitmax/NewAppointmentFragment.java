package com.mivolin.fitmax;

import com.mivolin.fitmax.model.Client;
import com.mivolin.fitmax.widget.BaseFragment;

public class NewAppointmentFragment extends BaseFragment {
    private static final String TAG = NewAppointmentFragment.class.getSimpleName();

    private Client client;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_new_appointment;
    }

    public void setClient(Client client) {
        this.client = client;
    }
}
