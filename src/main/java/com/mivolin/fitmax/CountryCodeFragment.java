/*
 * Shows a fast-scrolling list of country codes mixed with section headers, hands the tapped code
 * back to a delegate, then removes itself from the back stack. Rows come from
 * Constants.COUNTRY_CODE_DATA; the adapter tells headers from codes by their type and inflates a
 * different layout for each.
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

import com.mivolin.fitmax.model.CountryCode;
import com.mivolin.fitmax.util.Constants;
import com.mivolin.fitmax.widget.AutoFind;
import com.mivolin.fitmax.widget.BaseFragment;

import java.util.List;

public class CountryCodeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = CountryCodeFragment.class.getSimpleName();

    List<Object> data = Constants.COUNTRY_CODE_DATA;
    /**
     * Indexed by getItemViewType: 0 for section rows, 1 for CountryCode rows. Both layouts need a
     * view with id tvTitle, since getView looks it up in either one.
     */
    int[] layoutIds = new int[]{R.layout.listview_section, R.layout.listview_select_activity};

    @AutoFind
    private ListView listCountryCode;

    @Override
    protected int rootViewId() {
        return R.layout.fragment_country_code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    public void initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initViews(inflater, container, savedInstanceState);

        listCountryCode.setAdapter(adapter);
        listCountryCode.setOnItemClickListener(this);

        listCountryCode.setFastScrollEnabled(true);

        // Divider color and height are set only when httpClient().isCorp() is true; otherwise the
        // list keeps its layout's dividers.
        if (httpClient().isCorp()) {
            listCountryCode.setDivider(getResources().getDrawable(R.color.h666666));
            listCountryCode.setDividerHeight((int) getResources().getDimension(R.dimen.listview_divider_height));
        }
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);

            // Example: a CountryCode item returns 1 and uses listview_select_activity; any other
            // object returns 0 and uses listview_section.
            return item instanceof CountryCode ? 1 : 0;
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
            Object item = getItem(position);
            String text = item.toString();
            int layoutId = layoutIds[getItemViewType(position)];

            Holder holder = null;
            // Reusing convertView is sound across the two layouts because, with getViewTypeCount
            // and getItemViewType, ListView passes back only a view of the same type.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, null);
                holder = new Holder();
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tvTitle.setText(text);

            return convertView;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
        Object item = view.getItemAtPosition(position);
        // Taps on section rows are ignored. With no delegate the choice is dropped, but the
        // fragment still pops.
        if (item instanceof CountryCode) {
            if (delegate != null) delegate.selectedCountryCode((CountryCode) item);
            getFragmentManager().popBackStack();
        }
    }

    private CountryCodeFragmentDelegate delegate;

    public CountryCodeFragmentDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(CountryCodeFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public interface CountryCodeFragmentDelegate {
        void selectedCountryCode(CountryCode countryCode);
    }

    final class Holder {
        TextView tvTitle;
    }
}
