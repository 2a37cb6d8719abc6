/*
 * Shows one trainer's profile, passed in the "trainer" argument, and lets the user mark or unmark
 * that trainer as a favorite. onCreateView fills the text fields and hides empty sections, then
 * calls loadData to ask the server whether a favorite already exists. The fav field carries the
 * favorite state between loadData, the favorite icon's click handler and the add and delete
 * callbacks: 0 means not a favorite, and a positive value is the favorite record id that
 * delete_favorite needs. A successful add or remove sends a broadcast so other screens can
 * refresh.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mivolin.fitmax.model.Trainer;
import com.mivolin.fitmax.util.RespJSON;
import com.mivolin.fitmax.util.Util;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

import java.io.Serializable;

public class TrainerDetailFragment extends BaseFragment {

    /**
     * Trainer shown by this screen, taken from the "trainer" argument in onCreateView or set
     * through setTrainer; it can stay null.
     */
    Trainer  trainer;
    /**
     * Favorite record id: 0 while the trainer is not a favorite, and set from the server's
     * "favorite.rid" after loadData or add_favorite; fav() picks remove or add by testing fav > 0.
     */
    int       fav;

    @AutoFind
    TextView tvName;
    @AutoFind
    TextView tvDesc;
    @AutoFind
    Button btnViewSchedule;
    @AutoFind
    ImageView ivTrainer;
    @AutoFind
    ImageView ivFav;

    @AutoFind
    TextView introLabel;
    @AutoFind
    TextView qualiLabel;
    @AutoFind
    private TextView areaLabel;
    @AutoFind
    private TextView awardsLabel;
    @AutoFind
    private TextView interestsLabel;
    @AutoFind
    private TextView philoLabel;

    @AutoFind
    TextView tvIntro;
    @AutoFind
    TextView tvQuali;
    @AutoFind
    private TextView tvArea;
    @AutoFind
    private TextView tvAwards;
    @AutoFind
    private TextView tvInterests;
    @AutoFind
    private TextView tvPhilo;

    @AutoFind
    private View introLiner;
    @AutoFind
    private View qualiLiner;
    @AutoFind
    private View areaLiner;
    @AutoFind
    private View awardsLiner;
    @AutoFind
    private View interestsLiner;
    @AutoFind
    private View philoLiner;


    @AutoFind
    private View septIntro;
    @AutoFind
    private View septQuali;
    @AutoFind
    private View septArea;
    @AutoFind
    private View septAwards;
    @AutoFind
    private View septInterests;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_trainer;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The @AutoFind views are read only after this call returns.
        super.onCreateView(inflater, container, savedInstanceState);

        // A trainer passed as the "trainer" argument replaces any trainer set earlier through
        // setTrainer; without the argument the earlier value is kept.
        if (getArguments() != null) {
            Serializable val = getArguments().getSerializable("trainer");
            if (val != null) {
                setTrainer((Trainer) val);
            }
        }

        // Without a trainer or its rid the views keep their layout defaults and no favorite
        // request is sent, because loadData and the favorite calls build their request from
        // trainer.rid.
        if (trainer != null && trainer.rid != null) {
            tvName.setText(trainer.fullname);
            tvDesc.setText(trainer.desc);
            tvIntro.setText(trainer.intro);
            tvQuali.setText(trainer.qualification);
            tvArea.setText(trainer.area);
            tvAwards.setText(trainer.award);
            tvInterests.setText(trainer.interests);
            tvPhilo.setText(trainer.philo);

            // Each empty section hides both its row and the separator under it, so no blank row or
            // stray divider stays; for example, an empty award hides awardsLiner and septAwards.
            if (Util.isEmpty(trainer.intro)) {
                introLiner.setVisibility(View.GONE);
                septIntro.setVisibility(View.GONE);
            }

            if (Util.isEmpty(trainer.qualification)) {
                qualiLiner.setVisibility(View.GONE);
                septQuali.setVisibility(View.GONE);
            }

            if (Util.isEmpty(trainer.area)) {
                areaLiner.setVisibility(View.GONE);
                septArea.setVisibility(View.GONE);
            }

            if (Util.isEmpty(trainer.award)) {
                awardsLiner.setVisibility(View.GONE);
                septAwards.setVisibility(View.GONE);
            }

            if (Util.isEmpty(trainer.interests)) {
                interestsLiner.setVisibility(View.GONE);
                septInterests.setVisibility(View.GONE);
            }

            // The philosophy section is last, so it has no separator to hide.
            if (Util.isEmpty(trainer.philo)) {
                philoLiner.setVisibility(View.GONE);
            }

            // The thumbnail is shown here, while tapping it opens trainer.photo, which may be a
            // different image.
            displayImage(trainer.thumb, ivTrainer);

            loadData();
        }

        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        btnViewSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The schedule screen gets the same Trainer object; it may be null if no trainer
                // was supplied.
                TrainerScheduleFragment fragment = new TrainerScheduleFragment();
                fragment.trainer = trainer;
                goNextFragment(fragment);
            }
        });

        ivTrainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (trainer != null) {
                    goImageFragment(trainer.photo);
                }
            }
        });

        ivFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fav();
            }
        });

        // In corp mode the button background, the text colors and the separator colors are
        // restyled, and the separators are made transparent.
        if(httpClient().isCorp()) {
            btnViewSchedule.setBackgroundResource(R.drawable.but_viewschedule_common);

            tvName.setTextColor(getResources().getColor(R.color.white));

            tvDesc.setTextColor(getResources().getColor(R.color.h999999));

            int iColor = getResources().getColor(R.color.h303030);
            introLabel.setTextColor(iColor);
            qualiLabel.setTextColor(iColor);
            areaLabel.setTextColor(iColor);
            awardsLabel.setTextColor(iColor);
            interestsLabel.setTextColor(iColor);
            philoLabel.setTextColor(iColor);

            int tColor = getResources().getColor(
                    R.color.transparent);

            septIntro.setBackgroundColor(tColor);
            septQuali.setBackgroundColor(tColor);
            septArea.setBackgroundColor(tColor);
            septAwards.setBackgroundColor(tColor);
            septInterests.setBackgroundColor(tColor);
        }
    }

    public Trainer getTrainer() {
        return trainer;
    }

    public void setTrainer(Trainer trainer) {
        this.trainer = trainer;
    }

    /**
     * Asks the server whether a favorite of type "T" exists for this trainer, and sets the icon to
     * match; the caller must make sure trainer.rid is non-null.
     */
    void loadData() {
        httpClient().favorite(trainer.rid.toString(), "T", httpClient().new HttpClientHandler(){
            @Override
            public void onSuccess(RespJSON resp) {
                JSONObject favorite = resp.getJSONObject("favorite");
                // If the response has no favorite object, fav keeps its previous value (0 on a new
                // fragment), so the icon shows as not favorited.
                if (favorite != null) {
                    fav = favorite.getIntValue("rid");
                }

                if (fav > 0) {
                    ivFav.setImageResource(R.drawable.icon_favorite_over);
                } else {
                    ivFav.setImageResource(R.drawable.icon_favorite);
                }
            }
        });
    }

    /**
     * The confirmation dialog is chosen by the current state: fav 42 asks to remove record 42, and
     * fav 0 asks to add one. The server call runs only after the user confirms, and the local
     * state changes only when apiResult() is 0.
     */
    void fav() {
        if (trainer != null && trainer.rid != null) {
            if (fav > 0) {
                showYesNoDialog(getString(R.string.remove_trainer_fav_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                httpClient().delete_favorite(fav, httpClient().new HttpClientHandler() {
                                    @Override
                                    public void onSuccess(RespJSON resp) {
                                        if (resp.apiResult() == 0) {
                                            // Resetting fav to 0 makes the next tap offer "add"
                                            // again.
                                            fav = 0;
                                            ivFav.setImageResource(R.drawable.icon_favorite);
                                            sendFavUpdateBroadcast();
                                        }
                                    }
                                });
                            }
                        });
            } else {
                showYesNoDialog(getString(R.string.add_trainer_fav_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                httpClient().add_favorite(trainer.rid.toString(), "T", httpClient().new HttpClientHandler(){
                                    @Override
                                    public void onSuccess(RespJSON resp) {
                                        if (resp.apiResult() == 0) {
                                            // If the add succeeds but the response has no favorite
                                            // object, fav stays 0; the icon still shows as
                                            // favorited, but the next tap will offer "add".
                                            if (resp.getJSONObject("favorite") != null) {
                                                fav = resp.getJSONObject("favorite").getIntValue("rid");
                                            }
                                            ivFav.setImageResource(R.drawable.icon_favorite_over);
                                            sendFavUpdateBroadcast();
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Sends the "broadcast_fav_update" action with the extra "fav" set to 2 after a favorite is
     * added or removed.
     */
    void sendFavUpdateBroadcast() {
        Intent intent = new Intent("broadcast_fav_update");
        intent.putExtra("fav", 2);
        getActivity().sendBroadcast(intent);
    }
}
