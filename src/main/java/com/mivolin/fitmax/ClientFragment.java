/*
 * Shows one client's header and that client's personal training classes, grouped under month
 * headings. onCreateView fills the header from the client and starts reloadData. reloadData turns
 * the server reply into one flat list in the data field, mixing heading strings and PTClazz items,
 * and reloadListView binds that list with a two-type adapter. Tapping the header opens
 * ClientDetailFragment, the picture opens the full photo, a class row opens its appointment, and
 * the function button starts a new appointment for this client.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Client;
import com.mivolin.fitmax.model.PTClazz;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.SectionViewHolder;
import com.mivolin.fitmax.widget.holder.LvScheduleHolder;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ClientFragment extends BaseFragment {

    @AutoFind ImageView ivClient;
    @AutoFind TextView tvName;
    @AutoFind ViewGroup vHead;
    @AutoFind ListView listView;
    /**
     * Client whose classes are listed; without one, nothing is loaded.
     */
    Client client;

    public ClientFragment() {
    }

    @Override
    protected int rootViewId() {
        return R.layout.fragment_client;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A Client passed as the "client" argument replaces one set through setClient; any other
        // argument value is ignored.
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("client");
            if (serializable instanceof Client) {
                setClient((Client)serializable);
            }
        }
        // The header and the class load run only when there is a client, otherwise the screen
        // stays empty.
        if (client != null) {
            tvName.setText(client.realmGet$fullname());
            displayImage(client.realmGet$thumb(), ivClient);
            reloadData();
        }
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        vHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewClient();
            }
        });
        ivClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (client != null) {
                    goImageFragment(client.realmGet$photo());
                }
            }
        });
        // The button is set up only when the base class supplied one.
        if (btnFun != null) {
            btnFun.setBackgroundResource(R.drawable.icon_addnew);
            btnFun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewAppointmentFragment fragment = new NewAppointmentFragment();
                    fragment.setClient(client);
                    goNextFragment(fragment);
                }
            });
        }
        // When isCorp is true, rows get a visible divider of the configured height.
        if (httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int)getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    /**
     * Opens details only for a client that has a rid.
     */
    void viewClient() {
        if (client == null || client.realmGet$rid() == null) {
            return;
        }
        ClientDetailFragment fragment = new ClientDetailFragment();
        fragment.setClient(client);
        goNextFragment(fragment);
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Flat row list of String month headings mixed with PTClazz classes. Each load replaces it as
     * a whole, and the adapter reads this field afresh on every call.
     */
    List data;

    public void reloadData() {
        // Loading needs the list view and a client with a rid; without them the call does nothing.
        if (listView == null || client == null || client.realmGet$rid() == null) {
            return;
        }
        // Fixed English month-and-year pattern, so headings read the same whatever the device
        // locale.
        final DateFormat df = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
        httpClient().pt_class_list(client.realmGet$rid().toString(), httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                JSONArray array = resp.apiList();
                // A reply without a list leaves the previous rows and adapter untouched.
                if (array != null) {
                    data = new ArrayList();
                    // each month heading is added once, before the first class in that month
                    Set<String> months = new HashSet<>();
                    for (int i=0;i<array.size();i++) {
                        JSONObject json = array.getJSONObject(i);
                        if (json != null) {
                            PTClazz pt = new PTClazz(json);
                            String month = df.format(pt.start());
                            // Example: three classes, two in one month and then one in the next,
                            // give five rows: heading, class, class, heading, class.
                            if (!months.contains(month)) {
                                months.add(month);
                                data.add(month);
                            }
                            data.add(pt);
                        }
                    }
                    // Rows are bound only after the whole list is built.
                    reloadListView();
                }
            }
        });
    }

    /**
     * Sets up the adapter and row clicks once. Later calls only notify the existing adapter, which
     * is enough because its methods read the data field directly, so a list swapped in by
     * reloadData shows up after the notify.
     */
    public void reloadListView() {
        if (listView == null || data == null) {
            return;
        }
        if (listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            return;
        }
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public Object getItem(int position) {
                return data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                Object object = getItem(position);
                // Type 0 for heading strings and 1 for PTClazz classes; getView switches on this
                // value.
                return object instanceof String ? 0 : 1;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int itemType = getItemViewType(position);
                switch (itemType) {
                    case 1:{
                        PTClazz clazz = (PTClazz) getItem(position);
                        // Whether the class start has already passed, which changes how display
                        // draws the row.
                        boolean past = Util.isPast(clazz.start);
                        LvScheduleHolder holder = null;
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_schedule_common, null);
                            convertView.setBackgroundResource(R.color.pt_row);
                            holder = new LvScheduleHolder(getActivity(), convertView);
                        } else {
                            // A recycled row of the same type, whose tag must hold the holder made
                            // when it was inflated.
                            holder = (LvScheduleHolder)convertView.getTag();
                        }
                        holder.tvDate.setText(Constants.DF_EEE_dd.format(clazz.start()));
                        holder.tvTime.setText(Constants.DF_HHmm.format(clazz.start()));
                        holder.tvClient.setText(clazz.name());
                        // The trainer column is hidden on this list.
                        holder.tvTrainer.setVisibility(View.GONE);
                        holder.display(false, httpClient().isCorp(), past);
                        break;
                    }
                    default: {
                        SectionViewHolder holder = null;
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_section, null);
                            holder = new SectionViewHolder(convertView);
                        } else {
                            holder = (SectionViewHolder) convertView.getTag();
                        }
                        // The heading row shows the month string itself.
                        holder.tvTitle.setText(getItem(position).toString());
                        break;
                    }
                }
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Object item = parent.getItemAtPosition(position);
                // Taps on heading rows do nothing; only class rows open their appointment.
                if (item instanceof PTClazz) {
                    PTClazz clazz = (PTClazz) item;
                    AppointmentDetailFragment fragment = new AppointmentDetailFragment();
                    fragment.setPtClazz(clazz);
                    goNextFragment(fragment);
                }
            }
        });
    }
}
