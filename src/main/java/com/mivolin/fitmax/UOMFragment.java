/*
 * Lets the member pick a unit of measurement from Constants.UOM_DETAILS, shown as a list with a
 * tick on the current choice. A row's position is the stored uom value. The value is read from the
 * logged-in member when the view is created. A tap stores the new index, sends it with
 * update_member_setting and redraws the tick at once.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.holder.TickHolder;

public class UOMFragment extends BaseFragment {
    private static final String TAG = UOMFragment.class.getSimpleName();

    /**
     * An index into Constants.UOM_DETAILS, matching a list position.
     */
    int uom;

    @AutoFind
    ListView listView;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_uom;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // uom must be a valid position in UOM_DETAILS. A value outside that range puts the tick on
        // no row.
        uom = httpClient().getMember().realmGet$uom();
        reloadListView();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        setTitle(R.string.unit_of_measurement);
        if (httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    void reloadListView() {
        // The first call creates the adapter and click listener. Later calls, such as after a
        // selection, only refresh rows so the tick moves.
        if (listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return Constants.UOM_DETAILS.length;
                }

                @Override
                public Object getItem(int i) {
                    return Constants.UOM_DETAILS[i];
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    TickHolder holder;
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.listview_tick, null);
                        holder = new TickHolder(view);
                    }
                    else {
                        holder = (TickHolder) view.getTag();
                    }
                    // Corporate builds use a different tick image and text colour.
                    if (httpClient().isCorp()) {
                        holder.tickView.setImageResource(R.drawable.but_tick_common);
                        holder.textView.setTextColor(getResources().getColor(R.color.h303030));
                    }
                    // UOM_DETAILS entries are string resource ids, so the Integer cast selects
                    // setText(int), which loads the resource.
                    holder.textView.setText((Integer)getItem(i));
                    // The tick is hidden first because rows are recycled. Otherwise a reused row
                    // could keep a tick from an earlier position.
                    holder.tickView.setVisibility(View.GONE);
                    if (i == uom) {
                        holder.tickView.setVisibility(View.VISIBLE);
                    }
                    return view;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The local choice changes before the server request, so the list redraws
                    // without waiting for a response.
                    uom = i;
                    updateSetting();
                }
            });
        }
    }

    public void updateSetting() {
        // Only the unit is sent. The two other setting arguments are passed as null.
        httpClient().update_member_setting(null,null, uom);
        reloadListView();
    }

}
