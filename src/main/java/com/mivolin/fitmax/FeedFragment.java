/*
 * Loads the feed list from the server and shows each feed as a row with a cover, coloured titles,
 * counts and a share button; tapping a row opens FeedDetailFragment with that feed. reloadData
 * replaces data on each successful response, and reloadListView creates the adapter once and
 * afterwards only notifies it. A share tap stores the chosen feed in the feed field and posts
 * message 0 to handler, which calls shareFeed to read that field.
 */
package com.mivolin.fitmax;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.mivolin.fitmax.model.Feed;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.ShareDialog;
import com.mivolin.fitmax.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FeedFragment extends BaseFragment {

    public final static String TAG = FeedFragment.class.getSimpleName();

    @Override
    protected int rootViewId() {
        return R.layout.fragment_feed;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.showCorpLogo = true;
        super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.title_feed);
        reloadData();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
    }

    /**
     * Replaced by a new list on each successful reload. It stays null until the first response
     * arrives, and while it is null reloadListView builds no adapter.
     */
    List<Feed> data;

    @AutoFind
    ListView listView;

    /**
     * When the response has no list, the previous data and rows stay as they are; null entries in
     * the array are skipped while parsing.
     */
    public void reloadData() {
        httpClient().feed_list(httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                JSONArray array = resp.apiList();
                if (array != null) {
                    data = new ArrayList<>();
                    for (int i=0; i < array.size(); ++i) {
                        JSONObject json = array.getJSONObject(i);
                        if (json != null) {
                            Feed feed = new Feed(json);
                            data.add(feed);
                        }
                    }
                    reloadListView();
                }
            }
        });
    }

    /**
     * The adapter and the item click listener are set only on the first call. Later calls notify
     * the existing adapter, whose methods read the data field at call time and so pick up the
     * newly assigned list.
     */
    public void reloadListView() {
        if (this.listView != null && this.data != null) {
            if (this.listView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) this.listView.getAdapter()).notifyDataSetChanged();
            } else {
                this.listView.setAdapter(new BaseAdapter() {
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
                    public View getView(int position, View convertView, ViewGroup parent) {
                        Holder holder;
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.listview_feed, null);
                            holder = new Holder(convertView);

                            // Listeners are attached only when a row is first inflated. The
                            // position comes from the view's tag, which getView resets on every
                            // bind, so a recycled row shares the item it currently shows.
                            holder.ivShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getTag() instanceof Integer) {
                                        int pos = (Integer)v.getTag();
                                        Log.d(TAG, "onClick: " + pos);
                                        // Assigns the fragment's feed field, since the local feed
                                        // in getView is declared later and is out of scope here;
                                        // shareFeed then reads that field.
                                        feed = data.get(pos);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            });

                            holder.tvShare.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getTag() instanceof Integer) {
                                        int pos = (Integer)v.getTag();
                                        feed = data.get(pos);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            });
                        } else {
                            holder = (Holder) convertView.getTag();
                        }

                        Feed feed = (Feed)getItem(position);

                        int color = getResources().getColor(R.color.app_black);

                        // Accepts titleColor with or without a leading '#', so "FF0000" becomes
                        // "#FF0000". An unparsable or null value throws, and the exception is
                        // swallowed, leaving the app_black default.
                        try {
                            color = Color.parseColor(feed.titleColor.startsWith("#") ? feed.titleColor : "#" + feed.titleColor);
                        } catch (Exception e) { }

                        holder.tvTitle.setText(feed.title);
                        holder.tvTitle.setTextColor(color);

                        holder.tvSubtitle.setText(feed.subtitle);
                        holder.tvSubtitle.setTextColor(color);

                        holder.tvSubtitle2.setText(feed.subtitle2);
                        holder.tvSubtitle2.setTextColor(color);

                        holder.tvLikes.setText(Integer.toString(feed.likes));
                        holder.tvLikes.setTextColor(color);
                        holder.tvComment.setText(Integer.toString(feed.comments));

                        // Both share views get the current position as their tag, which is what
                        // their click listeners read to pick the item.
                        holder.ivShare.setTag(Integer.valueOf(position));
                        holder.tvShare.setTag(Integer.valueOf(position));
                        holder.tvShare.setText(Integer.toString(feed.shares));

                        displayImage(feed.cover, holder.ivCover);

                        return convertView;
                    }
                });

                // Only rows whose item is a Feed open the detail screen. The Feed object held in
                // data is passed itself, so fields the detail screen updates, such as fav, change
                // on this list's item too.
                this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object item = parent.getItemAtPosition(position);
                        if (item instanceof Feed) {
                            Feed feed = (Feed) item;
                            FeedDetailFragment fragment = new FeedDetailFragment();
                            fragment.setFeed(feed);
                            goNextFragment(fragment);
                        }
                    }
                });
            }
        }
    }

    /**
     * Holds the feed most recently chosen by a share tap; shareFeed reads it when the handler
     * message arrives.
     */
    private Feed feed;

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment; message 0 runs shareFeed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    shareFeed();
                    break;
                }
            }
        }
    };

    /**
     * Fills the share_feed template's "[share_link]" with the selected feed's link and falls back
     * to the bare link if the template can't be read. It returns early without a selected feed or
     * share link.
     */
    private void shareFeed() {
        if (this.feed == null || Util.isEmpty(this.feed.shareLink)) return;
        String subject = getString(R.string.feed_share_subject) + this.feed.title;
        String text;
        try {
            text = Util.readTextFromInputStream(getResources().openRawResource(R.raw.share_feed));
        } catch (Exception e) {
            e.printStackTrace();
            text = "[share_link]";
        }
        text = text.replace("[share_link]", this.feed.shareLink);
        new ShareDialog(getBaseActivity(), this.feed.shareLink, text, null, subject);
    }

    /**
     * Row views filled by AutoFind through the ViewHolder base; getView takes the holder back from
     * the row's tag when a row is reused.
     */
    final class Holder extends ViewHolder {
        @AutoFind
        ImageView ivCover;

        @AutoFind
        TextView tvTitle;

        @AutoFind
        TextView tvSubtitle;

        @AutoFind
        TextView tvSubtitle2;

        @AutoFind
        TextView tvLikes;

        @AutoFind
        TextView tvComment;

        @AutoFind
        ImageView ivComment;

        @AutoFind
        ImageView ivShare;

        @AutoFind
        TextView tvShare;

        public Holder(View contentView) {
            super(contentView);
        }
    }
}
