/*
 * Runs a full-screen intro of five image pages in a ViewPager, with a row of dot indicators that
 * follows the selected page. All page and dot views are built once in onCreate and kept in arrays
 * whose indexes match pager positions; the adapter only attaches and detaches them. Tapping the
 * last page saves a per-version "intro shown" setting, opens MemberActivity if the launching
 * intent asked for it, and finishes.
 */
package com.mivolin.fitmax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivolin.fitmax.model.Setting;
import com.mivolin.fitmax.util.Util;

public class IntroActivity extends AppCompatActivity {

    /**
     * Read from the "start_member_activity" extra and left false when there are no extras; decides
     * whether MemberActivity is opened after the intro.
     */
    boolean startMemberActivity;

    /**
     * The length of this array sets the number of pages, dots and prebuilt views.
     */
    int[] imgIds = new int[] {R.drawable.ug1, R.drawable.ug2, R.drawable.ug3,
            R.drawable.ug4, R.drawable.ug5};
    LinearLayout vDot;
    ImageView[] dots;
    ImageView[] imageViews;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            startMemberActivity = bundle.getBoolean("start_member_activity");
        }
        setContentView(R.layout.fragment_intro);
        // Both the framework and the support action bar are hidden, so the pages can fill the
        // screen.
        if(getActionBar() != null){
            getActionBar().hide();
        }
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }
        vDot = (LinearLayout) findViewById(R.id.vDot);
        dots = new ImageView[imgIds.length];
        imageViews = new ImageView[imgIds.length];
        for (int i = 0; i < imgIds.length; i++) {
            ImageView iv = new ImageView(IntroActivity.this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    Util.dip2px(this, 13),
                    Util.dip2px(this, 13)
            ));
            // The first dot starts highlighted because the pager opens on page 0.
            if(i == 0){
                iv.setImageResource(R.drawable.ug_dotover);
            }else{
                iv.setImageResource(R.drawable.ug_dot);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            // A 5dp margin on each side puts 10dp between neighbouring dots.
            layoutParams.leftMargin = Util.dip2px(this, 5);
            layoutParams.rightMargin = Util.dip2px(this, 5);
            vDot.addView(iv, layoutParams);
            dots[i] = iv;
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(imgIds[i]);
            // Tapping the last page ends the intro
            if(i == imgIds.length - 1){
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goMemberActivity();
                    }
                });
            }
            imageViews[i] = imageView;
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt view is returned as the page key, so isViewFromObject can compare
                // by identity.
                ImageView iv = imageViews[position];
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is detached but kept in the array; it must leave its parent here before
                // instantiateItem adds it again when the page comes back.
                container.removeView(imageViews[position]);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the selected dot gets the highlighted image; for position 2, dots[2] is
                // highlighted and the other four are plain.
                for (int i = 0; i < dots.length; i++) {
                    ImageView iv = dots[i];
                    if(i == position){
                        iv.setImageResource(R.drawable.ug_dotover);
                    }else{
                        iv.setImageResource(R.drawable.ug_dot);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void goMemberActivity(){
        // The version is part of the key, so the flag is stored separately for each app version.
        String introShownKey = Util.getAppVersion(this) + "_intro_shown";
        Setting.saveSetting(this, introShownKey, "1");
        // finish runs in either case, so without the extra the intro simply closes and returns to
        // the previous screen.
        if(startMemberActivity){
            Intent intent = new Intent(this, MemberActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
