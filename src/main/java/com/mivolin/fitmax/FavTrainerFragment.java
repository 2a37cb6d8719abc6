/*
 * Fetches favourites of kind "T" once the view exists and lists each as a row with a title, a
 * subtitle and a photo. It follows the same pattern as FavFeedFragment but uses the
 * listview_fav_trainer row layout. The asynchronous reloadData callback replaces the list field
 * and calls reloadListView, which installs the adapter and item listener on the first call and
 * only notifies the adapter on later calls. A tap hands a TrainerDetailFragment for that
 * favourite's trainer to the parent BaseFragment. FavouritesFragment reaches this page through
 * reffreshFavTrainer.
 */
package com.mivolin.fitmax;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.mivolin.fitmax.model.Favorite;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FavTrainerFragment extends BaseFragment {
    private static final String TAG = FavTrainerFragment.class.getSimpleName();

    @AutoFind
    private ListView listView;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_fav_feed;
    }

    /**
     * The adapter reads this field on each call rather than keeping its own reference, so
     * assigning a new list in reloadData takes effect on the next notifyDataSetChanged.
     */
    private List<Favorite> list = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new request is sent every time the view is created, and the rows appear only when its
        // response arrives.
        reloadData();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        // In corporate mode the list uses a grey divider sized by listview_divider_height.
        if (httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    void reloadData() {
        httpClient().favorite_list("T", httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                JSONArray array = resp.apiList();
                // If the response has no list, the old rows stay in place; an empty array replaces
                // them with nothing.
                if (array != null) {
                    list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject json = array.getJSONObject(i);
                        Favorite fav = new Favorite(json);
                        list.add(fav);
                    }
                    reloadListView();
                }
            }
        });
    }

    public void reloadListView() {
        if (listView != null) {
            // The adapter exists only after the first successful load, so that call sets up the
            // adapter and listener. Later calls, such as one after reffreshFavTrainer, just redraw
            // at the new list size.
            if (listView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            } else {
                listView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return list.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return list.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        // Ids are simply row positions and change when the list is reloaded.
                        return i;
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        Holder holder;
                        // Styling happens only when a row is inflated. A recycled row keeps its
                        // colours, gets its Holder back from the view tag, and has only its title,
                        // subtitle and photo rebound.
                        if (view == null) {
                            view = LayoutInflater.from(getContext()).inflate(R.layout.listview_fav_trainer, null);
                            view.setBackgroundResource(R.color.pt_row);
                            holder = new Holder(view);
                            if (httpClient().isCorp()) {
                                holder.tvName.setTextColor(getResources().getColor(R.color.black));
                                holder.tvDate.setTextColor(getResources().getColor(R.color.h666666));
                                holder.ivArrow.setImageResource(R.drawable.ic_arrow_right_common);
                            }
                        } else {
                            holder = (Holder) view.getTag();
                        }
                        Favorite favorite = list.get(i);
                        holder.tvName.setText(favorite.title);
                        holder.tvDate.setText(favorite.subtitle);
                        displayImage(favorite.image, holder.ivPhoto);
                        return view;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Fragment fragment = getParentFragment();
                        // Nothing happens unless the parent is a BaseFragment and this favourite
                        // has a trainer.
                        if (fragment instanceof BaseFragment) {
                            Favorite favorite = list.get(i);
                            if (favorite.trainer != null) {
                                TrainerDetailFragment trainerDetailFragment = new TrainerDetailFragment();
                                trainerDetailFragment.setTrainer(favorite.trainer);
                                ((BaseFragment) fragment).goNextFragment(trainerDetailFragment);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the row view references for listview_fav_trainer, where ivArrow changes only in
     * corporate mode.
     */
    final class Holder extends ViewHolder {
        @AutoFind
        ImageView ivArrow;
        @AutoFind
        ImageView ivPhoto;
        @AutoFind
        TextView tvName;
        @AutoFind
        TextView tvDate;

        public Holder(View contentView) {
            super(contentView);
        }
    }
}
