/*
 * Serves tab pages from a list of FragmentInfo, each giving the page's fragment by position and
 * its title for the tab.
 */
package tech.calnevia.sopu.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import tech.calnevia.sopu.FragmentInfo;

/**
 * Tab pages with their titles, for a ViewPager under a TabLayout.
 */
public class TopAdapter extends FragmentPagerAdapter {
    private List<FragmentInfo> mFragments;

    public TopAdapter(FragmentManager fm, List<FragmentInfo> fragments) {
        // Without a behavior given, uses BEHAVIOR_SET_USER_VISIBLE_HINT, so pages learn their
        // visibility through setUserVisibleHint.
        this(fm, BEHAVIOR_SET_USER_VISIBLE_HINT, fragments);
    }

    public TopAdapter(FragmentManager fm, int behavior, List<FragmentInfo> fragments) {
        super(fm, behavior);
        // The list is kept as given, so the pager's count follows it.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragments.get(position).getTitle();
    }
}
