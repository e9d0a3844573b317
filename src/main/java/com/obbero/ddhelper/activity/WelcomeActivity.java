/*
 * Runs a three-page introduction on first launch and otherwise goes straight to IndexActivity. A
 * shared-preferences flag, read with a default of true, decides which happens. isFrist checks it
 * after the pager is built, and the start button, shown only on the last page, writes it as false
 * before opening IndexActivity. Page dots in ll_pointer track the selected page.
 */
package com.obbero.ddhelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbero.ddhelper.R;
import com.obbero.ddhelper.utils.Constan;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener {

    private ViewPager viewPager;
    private LinearLayout llPointer;
    private List<View> views;
    /**
     * One indicator dot per page, taken from the children of llPointer; the layout must hold at
     * least as many ImageView children as there are pages.
     */
    private ImageView[] imageViewList;
    //开启软件的按钮
    private Button welcomeBtnStart;

    private void assginViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager_yingdao);
        llPointer = (LinearLayout) findViewById(R.id.ll_pointer);
        welcomeBtnStart = (Button) findViewById(R.id.welcome_btn_start);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        assginViews();
        //初始化视图
        initViews();
        //设置按钮的监听
        welcomeBtnStart.setOnClickListener(this);
        //判断是否是软件的第一启动
        isFrist();

    }

    private void initViews() {

        views = new ArrayList<>();
        views.add(getLayoutInflater().inflate(R.layout.viewpager_item1, null));
        views.add(getLayoutInflater().inflate(R.layout.viewpager_item2, null));
        views.add(getLayoutInflater().inflate(R.layout.viewpager_item4, null));

        imageViewList = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            ImageView iv = (ImageView) llPointer.getChildAt(i);
            imageViewList[i] = iv;
        }

        // Pages are inflated once and reused. Each page's View is itself the key returned from
        // instantiateItem, which is why isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every other dot is reset to icon01 and the chosen one set to icon02. With three
                // pages, selecting position 2 shows the start button and any earlier page hides
                // it.
                for (int i = 0; i < imageViewList.length; i++) {
                    if (i != position) {
                        imageViewList[i].setImageResource(R.drawable.icon01);
                    }
                }
                if (position == views.size() - 1) {
                    welcomeBtnStart.setVisibility(View.VISIBLE);
                } else {
                    welcomeBtnStart.setVisibility(View.GONE);
                }
                imageViewList[position].setImageResource(R.drawable.icon02);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.welcome_btn_start:
                // Same preference file and key that isFrist reads, so the next launch skips the
                // guide.
                SharedPreferences sp = getSharedPreferences(Constan.SHAREPERFER, MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                // The first-run flag is cleared only here.
                edit.putBoolean(Constan.IS_APPLICATION_FRIST_START, false);
                edit.commit();
                //跳转到IndexActivity
                Intent intent = new Intent(this, IndexActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    private void isFrist() {
        SharedPreferences sp = getSharedPreferences(Constan.SHAREPERFER, MODE_PRIVATE);
        // A missing key counts as a first run, so a fresh install always sees the guide.
        boolean is_frist = sp.getBoolean(Constan.IS_APPLICATION_FRIST_START, true);
        // On later runs the activity finishes at once, and the pager set up in onCreate is never
        // shown.
        if (!is_frist) {
            //转到IndexActivity
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
