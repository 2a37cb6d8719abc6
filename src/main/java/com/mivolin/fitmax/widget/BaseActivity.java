/*
 * Sets a FrameLayout with the shared container id as the whole content, then builds the root
 * fragment by reflection and adds it there on a first start.
 */
package com.mivolin.fitmax.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.mivolin.fitmax.R;
import com.mivolin.fitmax.util.HttpClient;

import java.lang.reflect.ParameterizedType;

/**
 * An activity that shows its root fragment F, or the fragment class given in the "rf_clazz" extra,
 * in the container that BaseFragment.goNextFragment replaces.
 */
public class BaseActivity<F extends BaseFragment> extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    protected F rootFragment;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.containerViewId);
        setContentView(container);
        try {
            Class<?> clazz = getRfClazz();
            if (clazz == null) {
                // Without the extra, F is read from the generic superclass. This works only for a
                // class declared directly as extending BaseActivity with a concrete fragment type;
                // otherwise the cast fails and ends in the IllegalStateException below.
                clazz = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            }
            // The fragment class needs a public no-argument constructor.
            rootFragment = (F) clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(TAG + ": no root fragment for " + getClass().getSimpleName(), e);
        }
        // After recreation the new instance only supplies the tag, and the instance restored by
        // the fragment manager replaces it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerViewId, rootFragment, rootFragment.tag())
                    .commit();
        } else {
            // recreated: the fragment manager has brought back the root fragment already
            rootFragment = (F) getSupportFragmentManager().findFragmentByTag(rootFragment.tag());
        }
    }

    public HttpClient httpClient() {
        return HttpClient.getInstance(this);
    }

    public Class<?> getRfClazz() {
        // Null without that extra, which sends onCreate to the generic type.
        return (Class<?>) getIntent().getSerializableExtra("rf_clazz");
    }
}
