/*
 * Fetches the notification list, turns each JSON object into a Message and shows the titles and
 * dates in a ListView; tapping a row pushes a MessageDetailsFragment holding that message.
 * reloadData replaces the list field and then calls reloadListView, which creates the adapter on
 * its first call and only refreshes it afterwards. This works because the adapter reads the list
 * field on every call instead of holding its own copy.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Message;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment {
    private static final String TAG = MessageFragment.class.getSimpleName();
    @AutoFind
    private ListView listView;
    /**
     * Replaced, not appended to, on each successful load; the adapter and click listener always
     * read the current reference.
     */
    private List<Message> list = new ArrayList<Message>();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        reloadData();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        if (httpClient().isCorp()) {
            // setDivider takes the drawable's own height, so the explicit height has to be set
            // after it. getDimension gives pixels as a float, and the cast truncates, for example
            // 1.5 to 1.
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    void reloadData() {
        httpClient().notification_list(httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                JSONArray array = resp.apiList();
                // A missing list leaves the previous messages and the view unchanged.
                if (array != null) {
                    list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        Message message = new Message(json);
                        list.add(message);
                    }
                    reloadListView();
                }
            }
        });
    }

    public void reloadListView() {
        // The response can arrive when no list view is set; the data stays in list and is shown on
        // the next reload that finds the view.
        if (listView == null) {
            return;
        }
        // From the second load on, only a refresh is needed, since the adapter reads the newly
        // assigned list field.
        if (listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public Object getItem(int position) {
                    return list.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    Holder holder;
                    if (convertView == null) {
                        // Corporate accounts get a different row layout. The choice is made only
                        // when a row is first inflated, so recycled rows keep their layout.
                        int viewId = R.layout.listview_mesage;
                        if (httpClient().isCorp()) {
                            viewId = R.layout.listview_mesage_common;
                        }
                        // Passing no parent means the row's root layout parameters from XML are
                        // not applied.
                        convertView = LayoutInflater.from(getContext()).inflate(viewId, null);
                        convertView.setBackgroundResource(R.color.pt_row);
                        holder = new Holder(convertView);
                    } else {
                        // Relies on the Holder constructor having stored itself as the view's tag,
                        // since no tag is set in this method.
                        holder = (Holder) convertView.getTag();
                    }
                    Message message = list.get(position);
                    holder.tvTitle.setText(message.title);
                    holder.tvDate.setText(Util.dateString(message.date, "dd/MM/yyyy"));
                    return convertView;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position maps straight into list because getItemId returns the position and
                    // the list has no header rows.
                    Message message = list.get(position);
                    MessageDetailsFragment fragment = new MessageDetailsFragment();
                    fragment.setMessage(message);
                    goNextFragment(fragment);
                }
            });
        }
    }


    /**
     * Row view holder whose two text views are looked up from the row passed to the constructor;
     * getView uses both without null checks.
     */
    final class Holder extends ViewHolder {
        @AutoFind
        TextView tvTitle;
        @AutoFind
        TextView tvDate;

        public Holder(View contentView) {
            super(contentView);
        }
    }
}
