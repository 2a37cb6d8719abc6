/*
 * Lists the clients matching a text search and passes a tapped client either to a delegate or to a
 * client page. reloadData sends the search box text to the client list request, turns the returned
 * JSON objects into Client models and calls reloadListView. That method installs a fresh adapter
 * and click listener over the new list. The search runs once when the view is created and again on
 * each editor action from the search box. With a delegate set, the fragment acts as a picker and
 * closes itself after a choice.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Client;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.CircleImageView;
import com.mivolin.fitmax.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ScheduleClientFragment extends BaseFragment{
    private static final String TAG = ScheduleClientFragment.class.getSimpleName();

    /**
     * Callback for picker use. The fragment is passed along so that one delegate can tell apart
     * several pickers.
     */
    public interface ClientFragmentDelegate {

        void selectedClient(ScheduleClientFragment fragment, Client client);
    }

    @AutoFind
    EditText editSearch;
    @AutoFind
    ListView listView;

    private ClientFragmentDelegate delegate;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_schedule_client;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // reloadData runs after the base view setup. If listView is still null at that point, no
        // request is sent.
        super.onCreateView(inflater, container, savedInstanceState);

        reloadData();

        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        if (httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
        // Every editor action, such as the keyboard's search or done key, reruns the search.
        // Returning true marks the action as handled.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                reloadData();
                return true;
            }
        });
    }

    List<Client> clients;

    /**
     * The same search text is passed as both query arguments, and nothing happens until listView
     * exists. A successful non-null result replaces the previous clients, skipping null entries. A
     * null result leaves the old list on screen.
     */
    public void reloadData(){
        if (listView != null) {
            httpClient().client_list(editSearch.getText().toString(),
                    editSearch.getText().toString(), httpClient().new HttpClientHandler() {
                        @Override
                        public void onSuccess(RespJSON resp) {
                            JSONArray array = resp.apiList();
                            if (array != null) {
                                clients = new ArrayList<>();
                                for (int i = 0; i < array.size(); i++) {
                                    JSONObject json = array.getJSONObject(i);
                                    if (json == null) {
                                        continue;
                                    }
                                    Client client = new Client(json);
                                    clients.add(client);
                                }

                                reloadListView();
                            }
                        }
                    });
        }
    }

    /**
     * A new adapter is set on each call instead of notifying the old one, so the list always binds
     * to the current clients object. Nothing happens before the first successful search.
     */
    public void reloadListView(){
        if (listView != null && clients != null) {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return clients.size();
                }

                @Override
                public Object getItem(int i) {
                    return clients.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return clients.get(i).realmGet$rid();
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    Holder holder;
                    // New rows are inflated with a new Holder. Recycled rows are expected to carry
                    // their Holder as the view tag.
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.listview_client, null);
                        holder = new Holder(view);
                    } else {
                        holder = (Holder) view.getTag();
                    }
                    Client client = (Client) getItem(i);
                    holder.tvName.setText(client.realmGet$fullname());
                    displayImage(client.realmGet$thumb(), holder.ivPhoto);

                    return view;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d(TAG, "onItemClick: " + i);
                    Client client = (Client) adapterView.getItemAtPosition(i);
                    // With a delegate, the choice is reported and this page is popped off the back
                    // stack to return to the caller. Without one, a ClientFragment for that client
                    // is opened.
                    if (delegate != null){
                        delegate.selectedClient(ScheduleClientFragment.this, client);
                        getFragmentManager().popBackStack();
                    }
                    else {
                        ClientFragment fragment = new ClientFragment();
                        fragment.setClient(client);
                        goNextFragment(fragment);
                    }
                }
            });

        }
    }

    final class Holder extends ViewHolder{
        @AutoFind
        CircleImageView ivPhoto;
        @AutoFind
        TextView tvName;

        public Holder(View contentView) {
            super(contentView);
        }
    }

    public ClientFragmentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ClientFragmentDelegate delegate) {
        this.delegate = delegate;
    }
}
