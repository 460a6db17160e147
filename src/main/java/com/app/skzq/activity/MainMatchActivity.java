/*
 * Shows the match screen inside a left menu drawer, switching one frame between a schedule
 * fragment and a data fragment from two header tabs. The schedule fragment is added at startup.
 * The data fragment is created on the first click of its tab. After that both are kept and toggled
 * with hide and show. The tab currently shown is made non-clickable and styled as selected, so
 * each click comes from the other tab.
 */
package com.app.skzq.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.app.skzq.R;
import com.app.skzq.common.CommonMenuActivity;
import com.app.skzq.fragment.MatchDataFragment;
import com.app.skzq.fragment.MatchScheduleFragment;
import com.app.skzq.util.ApplicationUtil;
import com.app.skzq.util.ColorUtils;
import com.umeng.analytics.MobclickAgent;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainMatchActivity extends CommonMenuActivity implements View.OnClickListener {

    /**
     * A new transaction is begun for each switch, because a committed transaction cannot be used
     * again.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private MatchScheduleFragment scheduleFragment;
    /**
     * Stays null until the data tab is first clicked.
     */
    private MatchDataFragment dataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer is attached and given this layout before super.onCreate runs, and header
        // fields such as match_iv are used only after it returns.
        mMenuDrawer = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND,
                Position.LEFT);
        mMenuDrawer.setContentView(R.layout.activity_main_match);
        super.onCreate(savedInstanceState);
        ApplicationUtil.addActivity(this);
        fragmentManager = getSupportFragmentManager();
        initView();
    }

    private void initView() {
        match_iv.setImageResource(R.drawable.maintab_match_selected);
        title_tv.setVisibility(View.GONE);
        matchTitle_ll.setVisibility(View.VISIBLE);
        match_ll.setClickable(false);
        matchTitleSchedule_tv.setOnClickListener(this);
        matchTitleData_tv.setOnClickListener(this);
        // The schedule tab starts out non-clickable. So the schedule branch of onClick, which
        // hides dataFragment, can only run after the data branch has created it.
        matchTitleSchedule_tv.setClickable(false);
        transaction = fragmentManager.beginTransaction();
        scheduleFragment = new MatchScheduleFragment();
        transaction.add(R.id.mainMatch_frame, scheduleFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.commonMenuHead_matchTitleSchedule_tv:
                matchTitleSchedule_tv.setClickable(false);
                matchTitleData_tv.setClickable(true);
                transaction = fragmentManager.beginTransaction();
                transaction.hide(dataFragment);
                matchTitleData_tv.setBackgroundColor(ColorUtils.WHITE);
                matchTitleData_tv.setTextColor(ColorUtils.BG_GRAY);
                matchTitleSchedule_tv
                        .setBackgroundResource(R.drawable.homepage_navigationcolumn_bg);
                matchTitleSchedule_tv.setTextColor(ColorUtils.MAIN_COLOR);
                transaction.show(scheduleFragment);
                transaction.commit();
                break;
            case R.id.commonMenuHead_matchTitleData_tv:
                matchTitleData_tv.setClickable(false);
                matchTitleSchedule_tv.setClickable(true);
                transaction = fragmentManager.beginTransaction();
                transaction.hide(scheduleFragment);
                // The first click adds the fragment to the frame, and later clicks only show the
                // existing one.
                if (dataFragment == null) {
                    dataFragment = new MatchDataFragment();
                    transaction.add(R.id.mainMatch_frame, dataFragment);
                } else
                    transaction.show(dataFragment);
                matchTitleSchedule_tv.setBackgroundColor(ColorUtils.WHITE);
                matchTitleSchedule_tv.setTextColor(ColorUtils.BG_GRAY);
                matchTitleData_tv
                        .setBackgroundResource(R.drawable.homepage_navigationcolumn_bg);
                matchTitleData_tv.setTextColor(ColorUtils.MAIN_COLOR);
                transaction.commit();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics agent along with the activity lifecycle.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
