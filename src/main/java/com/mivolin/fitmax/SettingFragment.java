/*
 * Shows the settings menu as a list whose titles come from Constants.SETTING_DEFAULT, with extra
 * controls chosen by fixed row position. Row 0 carries a switch bound to the member's receiveEmail
 * flag and sends each change through update_member_setting, row 1 shows the current unit system,
 * and row 6 is drawn red and bold. Taps are dispatched by position in itemOnClicker, which opens
 * other fragments, an activity, or a logout confirmation. The positions used by the adapter and
 * the click handler must match the order of the constant array.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;
import com.mivolin.fitmax.widget.holder.SettingHolder;

import java.util.Arrays;
import java.util.List;

public class SettingFragment extends BaseFragment {
    private static final String TAG = SettingFragment.class.getSimpleName();

    @AutoFind
    private ListView listSetting;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_setting;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView so listSetting has been found before the adapter is built.
        reloadListView();
        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);
        tvTitle.setText(R.string.title_setting);

        if (httpClient().isCorp()) {
            listSetting.setDivider(getResources().getDrawable(R.color.h666666));
            listSetting.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    void reloadListView(){
        if (listSetting.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) listSetting.getAdapter()).notifyDataSetChanged();
        } else {
            listSetting.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // getData wraps the same constant array on every call, so the count and items
                    // always follow SETTING_DEFAULT.
                    return getData().size();
                }

                @Override
                public Object getItem(int position) {
                    return getData().get(position);
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    SettingHolder settingHolder;
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_setting, null);
                        settingHolder = new SettingHolder(convertView);
                    } else {
                        settingHolder = (SettingHolder) convertView.getTag();
                    }

                    // Every bind resets the switch, right-hand text, title colour and bold state,
                    // because a recycled view may carry decoration from another position.
                    settingHolder.sw.setVisibility(View.GONE);
                    settingHolder.tvRight.setVisibility(View.GONE);
                    settingHolder.tvTitle.setTextColor(getResources().getColor(R.color.dark_grey_text));
                    settingHolder.tvTitle.getPaint().setFakeBoldText(false);
                    if (httpClient().isCorp()) {
                        settingHolder.tvTitle.setTextColor(getResources().getColor(R.color.h303030));
                        settingHolder.tvRight.setTextColor(getResources().getColor(R.color.h303030));
                        convertView.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    settingHolder.tvTitle.setText(getItem(position).toString());
                    if(position == 0){
                        settingHolder.sw.setVisibility(View.VISIBLE);
                        // The switch is set from the stored member on each bind; a change sends
                        // only the middle argument, with null for the other two.
                        settingHolder.sw.setChecked(httpClient().getMember().realmGet$receiveEmail());
                        settingHolder.sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                httpClient().update_member_setting(null, isChecked, null);
                            }
                        });
                    }
                    if(position == 1){
                        settingHolder.tvRight.setVisibility(View.VISIBLE);
                        // A uom of 1 shows imperial; any other value shows metric.
                        if(httpClient().getMember().realmGet$uom() == 1){
                            settingHolder.tvRight.setText(R.string.imperial);
                        }else{
                            settingHolder.tvRight.setText(R.string.metric);
                        }
                    }
                    // Row 6 is the logout row, styled as a warning.
                    if(position == 6){
                        settingHolder.tvTitle.setTextColor(getResources().getColor(R.color.red));
                        settingHolder.tvTitle.getPaint().setFakeBoldText(true);
                    }

                    return convertView;
                }
            });

            listSetting.setOnItemClickListener(itemOnClicker);
        }
    }

    private AdapterView.OnItemClickListener itemOnClicker= new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 has no case: its switch takes the input, and the tap falls to default.
            switch (position){
                case 1:
                    UOMFragment uom = new UOMFragment();
                    goNextFragment(uom);
                    break;

                case 2:
                    goNextFragment(new AboutFragment());
                    break;

                case 3:
                    ShowDocumentFragment terms = new ShowDocumentFragment();
                    terms.setTitle(getString(R.string.terms_and_conditions));
                    // The name is an asset file that ShowDocumentFragment loads when its view is
                    // created.
                    terms.setDoc("terms_and_conditions.pdf");
                    goNextFragment(terms);
                    break;

                case 4:
                    ShowDocumentFragment privacyPolicy = new ShowDocumentFragment();
                    privacyPolicy.setTitle(getString(R.string.privacy_policy));
                    privacyPolicy.setDoc("privacy_policy.pdf");
                    goNextFragment(privacyPolicy);
                    break;

                case 5:
                    Intent intent = new Intent(getActivity(), IntroActivity.class);
                    startActivity(intent);
                    break;

                case 6:
                    showYesNoDialog(getString(R.string.logout_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Receivers must be registered for exactly this action string to
                            // react; the activity is finished right after sending.
                            Intent intent=new Intent("broadcase_logout");
                            getContext().sendBroadcast(intent);
                            getActivity().finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private List<String> getData(){
        return Arrays.asList(Constants.SETTING_DEFAULT);
    }

}
