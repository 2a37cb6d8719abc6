/*
 * Lets the user pick audio files from the device's external media store and hands the chosen file
 * paths to the MusicPlayer singleton. onCreateView copies the player's current selection into a
 * working list, then listMusic fills two parallel lists of names and paths from a MediaStore
 * query, and reloadListView builds or refreshes the adapter. Row 0 of the list is a segment
 * control whose two halves call selectAll and deselectAll, and every later row maps to index
 * position - 1 in names and uris. The working selection is written back to the player, and the
 * listener told, only when Done is pressed; leaving by the back button discards it.
 */
package com.mivolin.fitmax;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivolin.fitmax.util.MusicPlayer;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.Segment;
import com.mivolin.fitmax.widget.ViewHolder;
import com.mivolin.fitmax.widget.holder.TickHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectMusicFragment extends BaseFragment {
    private static final String TAG = SelectMusicFragment.class.getSimpleName();

    @AutoFind
    ListView listView;
    /**
     * names and uris are filled together, so index i of each comes from the same media row;
     * selected holds paths from the DATA column, never display names.
     */
    List<String> names = new ArrayList<>();
    List<String> uris = new ArrayList<>();
    List<String> selected;

    /**
     * Last header segment bound in getView, kept so a row tap can clear its highlighted half; null
     * until row 0 has been drawn once.
     */
    Segment segment;
    @Override
    protected int rootViewId() {
        return R.layout.fragment_uom;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A copy, so ticks and unticks stay local to this screen until Done hands the list back to
        // the player.
        selected = new ArrayList<>(MusicPlayer.getInstance().getSelectedMusicList());

        // listMusic ends in reloadListView, which uses listView, so it must run after
        // super.onCreateView has built rootView.
        listMusic();

        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        setTitle(R.string.select_music);

        // When httpClient().isCorp() is true the list gets a coloured divider of a fixed dimension
        // instead of the layout's default.
        if (httpClient().isCorp()) {
            listView.setDivider(getResources().getDrawable(R.color.h666666));
            listView.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(R.string.done);
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done is the only place the working selection is committed; the listener, if
                    // any, is told after the player has the new list.
                    MusicPlayer.getInstance().setSelectedMusicList(selected);
                    if(musicListUpdatedListener != null){
                        musicListUpdatedListener.listUpdated();
                    }
                    goBack();
                }
            });
        }
    }

    /**
     * Set to true by any row toggle, by selectAll, and by deselectAll when it actually clears
     * something.
     */
    boolean listUpdated = false;

    /**
     * Rebuilds names and uris from scratch, ordered by the media store's TITLE_KEY, then refreshes
     * the list.
     */
    void listMusic(){
        names.clear();
        uris.clear();

        ContentResolver cr = getActivity().getContentResolver();
        Cursor cur = cr.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Media.TITLE_KEY);
        int count = cur.getCount();

        if (count > 0) {
            cur.moveToFirst();
            for (int i = 0; i < count; i++) {
                String name = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                String uri = cur.getString(cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

                Log.d(TAG, "listMusic: " + name);
                Log.d(TAG, "listMusic: " + uri);
                // Rows missing either a display name or a path are skipped as a pair, which keeps
                // names and uris the same length and aligned for getView and onItemClick.
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(uri)) {
                    names.add(name);
                    uris.add(uri);
                }

                cur.moveToNext();
            }
        }
        cur.close();

        reloadListView();
    }

    /**
     * Adds each listed path not already present, so repeated calls add no duplicates; for example
     * selected {a} with uris {a, b} becomes {a, b}. Paths selected earlier that are no longer in
     * the media store are kept.
     */
    public void selectAll(){
        listUpdated = true;
        for(String uri:uris){
            if(!selected.contains(uri)){
                selected.add(uri);
            }
        }
        reloadListView();
    }
    /**
     * With nothing selected this does nothing, not even a redraw, and listUpdated is left as it
     * was.
     */
    public void deselectAll(){
        if(!selected.isEmpty()){
            listUpdated = true;

            selected.clear();
            reloadListView();
        }
    }

    /**
     * The first call installs the adapter and click listener; later calls only notify, since the
     * adapter reads names, uris and selected directly.
     */
    void reloadListView() {
        if (listView.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        } else {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // One extra row for the select-all header: with 3 songs the count is 4, and
                    // positions 1 to 3 map to list indexes 0 to 2.
                    return names.size() + 1;
                }

                @Override
                public Object getItem(int position) {
                    if(position == 0){
                        return "";
                    }
                    return names.get(position - 1);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                // Two view types keep the header and song rows from being recycled into each
                // other, which the casts of getTag below depend on.
                @Override
                public int getItemViewType(int position) {
                    if(position == 0){
                        return 0;
                    }
                    return 1;
                }

                @Override
                public int getViewTypeCount() {
                    return 2;
                }

                // The header row is not clickable as a list item; its segment takes its own taps.
                @Override
                public boolean isEnabled(int position) {
                    if(position > 0){
                        return true;
                    }
                    return false;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    int type = getItemViewType(position);
                    if (type == 0) {
                        SegHolder segHolder;
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_selectall, null);
                            segHolder = new SegHolder(convertView);

                            // The segment listener is attached only when the header is first
                            // inflated, since a recycled header view already has it.
                            segHolder.segment.setText1(R.string.selectAll);
                            segHolder.segment.setText2(R.string.unselect);
                            segHolder.segment.setOnSegmentViewClickListener(new Segment.OnSegmentViewClickListener() {
                                @Override
                                public void onSegmentViewClieck(View segView, int pos) {
                                    if(pos == 0){
                                        selectAll();
                                    }else{
                                        deselectAll();
                                    }
                                }
                            });
                        } else {
                            segHolder = (SegHolder) convertView.getTag();
                        }

                        segment = segHolder.segment;
                    } else {
                        TickHolder tickHolder;
                        if (convertView == null) {
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_tick, null);
                            tickHolder = new TickHolder(convertView);
                        } else {
                            tickHolder = (TickHolder) convertView.getTag();
                        }

                        // Recycled rows keep the previous row's tick, so it is hidden first and
                        // shown again only if this row's path is selected.
                        tickHolder.tickView.setVisibility(View.GONE);
                        if (httpClient().isCorp()) {
                            tickHolder.tickView.setImageResource(R.drawable.but_tick_common);
                            tickHolder.textView.setTextColor(getResources().getColor(R.color.h303030));
                        }

                        tickHolder.textView.setText(getItem(position).toString());
                        String uri = uris.get(position - 1);
                        if(selected != null && selected.contains(uri)){
                            tickHolder.tickView.setVisibility(View.VISIBLE);
                        }
                    }

                    return convertView;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps on the header row are ignored here.
                    if(position == 0){
                        return;
                    }
                    String uri = uris.get(position - 1);
                    if(selected.contains(uri)){
                        selected.remove(uri);
                    }else{
                        selected.add(uri);
                    }

                    listUpdated = true;

                    // A single toggle means the selection may no longer be all or none, so neither
                    // half of the segment stays highlighted.
                    if(segment != null) {
                        segment.getTextView1().setSelected(false);
                        segment.getTextView2().setSelected(false);
                    }
                    reloadListView();
                }
            });
        }
    }

    final class SegHolder extends ViewHolder {
        @AutoFind
        Segment segment;

        public SegHolder(View contentView) {
            super(contentView);
        }
    }

    private MusicListUpdatedListener musicListUpdatedListener;

    public MusicListUpdatedListener getMusicListUpdatedListener() {
        return musicListUpdatedListener;
    }

    public void setMusicListUpdatedListener(MusicListUpdatedListener musicListUpdatedListener) {
        this.musicListUpdatedListener = musicListUpdatedListener;
    }

    /**
     * Called when Done has stored the new selection in the player, before the fragment goes back.
     */
    public interface MusicListUpdatedListener{
        public void listUpdated();
    }
}
