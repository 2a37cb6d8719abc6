/*
 * Shows one feed item in detail: a swipeable banner with page dots, its date, titles, author, body
 * text and closing picture, plus like, favourite, share and a comment list. The feed must be
 * supplied through setFeed before the view is built, because onCreateView reads it to fill the
 * views and skips all of that when it is null. The like, favourite and comment actions each go
 * through an httpClient request and change the feed fields and icons only when the response's
 * apiResult is 0. Sharing is posted as a Handler message that calls shareFeed. Comments live in a
 * list that the comment ListView's adapter reads directly.
 */
package com.mivolin.fitmax;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Comment;
import com.mivolin.fitmax.model.Feed;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.JustifiedTextView;
import com.mivolin.fitmax.widget.ShareDialog;
import com.mivolin.fitmax.widget.holder.CommentHolder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FeedDetailFragment extends BaseFragment {

    public final static String TAG = FeedDetailFragment.class.getSimpleName();

    /**
     * Set by the caller through setFeed before display; while it is null the layout stays unfilled
     * and every network action guarded on it returns early.
     */
    private Feed feed;

    @AutoFind
    ViewGroup vBanner;

    @AutoFind
    ViewPager viewPager;

    @AutoFind
    LinearLayout vDot;

    @AutoFind
    TextView tvDate;

    @AutoFind
    TextView tvInnerTitle;

    @AutoFind
    TextView tvInnerSubtitle;

    @AutoFind
    TextView tvAuthor;

    @AutoFind
    WebView webView;

    @AutoFind
    JustifiedTextView tvContent;

    @AutoFind
    ImageView ivEndPic;

    @AutoFind
    ImageView ivHeart;

    @AutoFind
    ImageView ivShare;

    @AutoFind
    EditText editComment;

    @AutoFind
    ImageView btnSend;

    @AutoFind
    ListView listView;

    /**
     * Holds one banner ImageView per entry of feed.banners, built once in onCreateView and handed
     * out by the pager adapter; dotList holds the matching page indicators in the same order.
     */
    List<ImageView> imageViewList;

    List<ImageView> dotList;

    /**
     * Formats feed.date for tvDate as a two-digit day, then a two-digit month, then a four-digit
     * year.
     */
    final DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected int rootViewId() {
        return R.layout.fragment_feed_detail;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without a feed nothing below is filled and only reloadComments runs, which returns at
        // once for a null feed.
        if (this.feed != null) {
            if (this.feed.banners != null && !this.feed.banners.isEmpty()) {
                this.imageViewList = new ArrayList<>();
                this.dotList = new ArrayList<>();

                // Tracks the banner index so only the first dot starts in the "on" state, matching
                // the pager's initial page 0.
                int i = 0;
                for (String banner : this.feed.banners) {
                    ImageView iv = new ImageView(getContext());
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);
                    displayImage(banner, iv);
                    this.imageViewList.add(iv);

                    ImageView dot = new ImageView(getContext());
                    if (i == 0) {
                        dot.setImageResource(R.drawable.viewpager_on);
                    } else {
                        dot.setImageResource(R.drawable.viewpager_off);
                    }
                    // Each dot is 8dp square with 5dp on each side, so it takes 18dp of the row;
                    // three banners give a 54dp-wide dot row.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(Util.dip2px(getContext(), 8), Util.dip2px(getContext(), 8)));
                    layoutParams.leftMargin = Util.dip2px(getContext(), 5);
                    layoutParams.rightMargin = Util.dip2px(getContext(), 5);
                    vDot.addView(dot, layoutParams);
                    this.dotList.add(dot);
                    i++;
                }

                vBanner.setVisibility(View.VISIBLE);

                // The pages are the prebuilt views themselves, and instantiateItem returns the
                // view as its page key. That is why isViewFromObject compares by identity and
                // destroyItem only detaches the same view, leaving it in imageViewList for reuse.
                viewPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return imageViewList.size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        ImageView iv = imageViewList.get(position);
                        container.addView(iv);
                        return iv;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(imageViewList.get(position));
                    }
                });

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Lights only the dot whose index equals the selected page; with three
                        // banners, selecting page 1 gives dots off, on, off.
                        for (int i = 0; i < dotList.size(); i ++) {
                            ImageView iv = dotList.get(i);
                            if (i == position) {
                                iv.setImageResource(R.drawable.viewpager_on);
                            } else {
                                iv.setImageResource(R.drawable.viewpager_off);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            } else {
                // Hides the whole banner area, dots included, when banners is null or empty.
                vBanner.setVisibility(View.GONE);
            }

            this.tvDate.setText(df.format(this.feed.date));
            this.tvInnerTitle.setText(this.feed.innerTitle);
            this.tvInnerSubtitle.setText(this.feed.innerSubtitle);
            this.tvAuthor.setText(this.feed.author);
            final String replaced = feed.content.replace("\n", "<br />");
            final String html = "<html><body><p align=\"justify\">" + replaced + "</p></body></html>";

            tvContent.setText(feed.content);

            // TextUtils.isEmpty treats null and "" alike, so a missing end picture hides the view;
            // otherwise feed_preload_bg is passed twice to displayImage along with the URL.
            if (TextUtils.isEmpty(this.feed.endPic)) {
                this.ivEndPic.setVisibility(View.GONE);
            } else {
                this.ivEndPic.setVisibility(View.VISIBLE);
                displayImage(this.feed.endPic, this.ivEndPic, R.drawable.feed_preload_bg, R.drawable.feed_preload_bg);
            }

            // A liked value of 0 means not yet liked, so the heart stays tappable with the plain
            // icon. Any other value disables it and shows the red icon, which is the same state
            // like() sets after a successful request.
            this.ivHeart.setEnabled(this.feed.liked == 0);
            if (this.ivHeart.isEnabled()) {
                this.ivHeart.setImageResource(R.drawable.icon_heart_big);
            } else {
                this.ivHeart.setImageResource(R.drawable.icon_heart_big_red);
            }

            // A positive feed.fav is the existing favourite's rid, so it selects the "over"
            // favourite icon on btnFun, which is inherited from BaseFragment.
            if (this.feed.fav > 0) {
                this.btnFun.setImageResource(R.drawable.icon_favorite_over);
            } else {
                this.btnFun.setImageResource(R.drawable.icon_favorite);
            }
        }

        // Runs after the views are filled; it returns immediately when there is no feed or feed
        // id.
        reloadComments();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        this.ivHeart.setEnabled(false);
        this.ivHeart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });

        // Makes the inherited btnFun visible and uses it as the favourite toggle on this screen.
        this.btnFun.setVisibility(View.VISIBLE);
        this.btnFun.setContentDescription(getString(R.string.favourites));
        this.btnFun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav();
            }
        });

        this.btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        this.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is posted to handler as message 0 instead of being called directly;
                // handleMessage dispatches it to shareFeed.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Toggles the favourite after a yes/no confirmation, choosing the action from feed.fav. A
     * positive value is the existing favourite's rid and is sent to delete_favorite, while 0 adds
     * a favourite for feed.rid with type "F". On success feed.fav and the icon are updated and a
     * fav-update broadcast is sent; on a nonzero apiResult nothing changes.
     */
    void fav() {
        if (this.feed == null || this.feed.rid == null) return;
        if (this.feed.fav > 0) {
            showYesNoDialog(getString(R.string.remove_feed_fav_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    httpClient().delete_favorite(feed.fav, httpClient().new HttpClientHandler() {
                        @Override
                        public void onSuccess(RespJSON resp) {
                            if (resp.apiResult() == 0) {
                                // Resetting to 0 makes the next tap take the add branch.
                                feed.fav = 0;
                                btnFun.setImageResource(R.drawable.icon_favorite);
                                sendFavUpdateBroadcast();
                            }
                        }
                    });
                }
            });
        } else {
            showYesNoDialog(getString(R.string.add_feed_fav_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    httpClient().add_favorite(feed.rid.toString(), "F", httpClient().new HttpClientHandler() {
                        @Override
                        public void onSuccess(RespJSON resp) {
                            if (resp.apiResult() == 0) {
                                if (resp.getJSONObject("favorite") != null) {
                                    // Keeps the new favourite's rid so a later tap can delete it
                                    // by that id.
                                    feed.fav = resp.getJSONObject("favorite").getIntValue("rid");
                                }
                                btnFun.setImageResource(R.drawable.icon_favorite_over);
                                sendFavUpdateBroadcast();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends a like for this feed with type "F"; on apiResult 0 the heart is disabled and turned
     * red, so it can't be liked again from this screen.
     */
    void like() {
        httpClient().like_photo(this.feed.rid.toString(), "F", httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                if (resp.apiResult() == 0) {
                    ivHeart.setEnabled(false);
                    ivHeart.setImageResource(R.drawable.icon_heart_big_red);
                }
            }
        });
    }

    public Feed getFeed() {
        return this.feed;
    }

    public void setFeed(Feed feed) {
        this.feed = feed;
    }

    /**
     * Broadcasts the "broadcast_fav_update" action with extra fav = 1 for both add and remove, so
     * receivers learn only that favourites changed, not which way.
     */
    void sendFavUpdateBroadcast() {
        Intent intent = new Intent("broadcast_fav_update");
        intent.putExtra("fav", 1);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Fetches the feed's comments with type "F" and rebuilds the comments list in place. The list
     * is cleared before parsing, so a response with no list leaves the comment view empty; null
     * entries in the array are skipped.
     */
    void reloadComments() {
        if (this.feed == null || this.feed.rid == null) return;
        httpClient().photo_comment_list(this.feed.rid.toString(), "F", httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                comments.clear();
                JSONArray array = resp.apiList();
                if (array != null) {
                    for (int i=0; i < array.size(); ++i) {
                        JSONObject json = array.getJSONObject(i);
                        if (json != null) {
                            Comment comment = new Comment(json);
                            comments.add(comment);
                        }
                    }
                }
                reloadListView();
            }
        });
    }

    /**
     * Creates the comment adapter on the first call and afterwards only notifies it. This works
     * because the adapter reads the same comments list object that reloadComments clears and
     * refills.
     */
    public void reloadListView() {
        if (this.listView != null && this.comments != null) {
            if (this.listView.getAdapter() instanceof BaseAdapter) {
                ((BaseAdapter) this.listView.getAdapter()).notifyDataSetChanged();
            } else {
                this.listView.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return comments.size();
                    }

                    @Override
                    public Object getItem(int position) {
                        return comments.get(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // A recycled row supplies its holder from its tag; a new row gets a fresh
                        // CommentHolder over the inflated listview_comment layout.
                        CommentHolder holder;
                        if (convertView == null) {
                            convertView = getLayoutInflater().inflate(R.layout.listview_comment, null);
                            holder = new CommentHolder(convertView);
                        } else {
                            holder = (CommentHolder)convertView.getTag();
                        }

                        Comment comment = (Comment)getItem(position);

                        holder.tvName.setText(comment.name);
                        holder.tvComment.setText(comment.content);
                        holder.tvDate.setText(Constants.DF_dd_MM_yyyy.format(comment.date));
                        displayImage(comment.photo, holder.ivPhoto);

                        return convertView;
                    }
                });
            }
        }
    }

    /**
     * Owned by this fragment and changed only in place, so the adapter's reference stays valid
     * across reloads.
     */
    List<Comment> comments = new ArrayList<>();

    /**
     * Posts the text of editComment as a comment on this feed; an empty field or a missing feed or
     * feed id sends nothing.
     */
    void addComment() {
        if (this.feed == null || this.feed.rid == null) return;
        if (TextUtils.isEmpty(this.editComment.getText())) return;
        httpClient().add_photo_comment(this.feed.rid.toString(), "F", this.editComment.getText().toString(), httpClient().new HttpClientHandler() {
            @Override
            public void onSuccess(RespJSON resp) {
                if (resp.apiResult() == 0) {
                    // Hiding the keyboard is best effort: any exception is printed, and the field
                    // is still cleared and the comments reloaded.
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);
                        }
                    } catch (Exception e) { e.printStackTrace(); }
                    
                    editComment.setText("");
                    reloadComments();
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment; message 0 is the only one handled, and it triggers shareFeed.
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
     * Builds the share text from the raw share_feed template by replacing "[share_link]" with
     * feed.shareLink. If the template can't be read, the text falls back to "[share_link]" alone,
     * which the replace turns into just the link. The subject is the feed_share_subject string
     * followed by the feed title, and nothing happens without a feed or share link.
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
}
