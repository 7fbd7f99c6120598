package tech.calnevia.sopu.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import tech.calnevia.sopu.FragmentInfo;

/**
 * The search screen's result pages: one page per FragmentInfo entry, titled by it. The pages are
 * the very fragments the list holds, so the screen can search them directly.
 */
public class SearchActivityPagerAdapter extends FragmentPagerAdapter {

    private List<FragmentInfo> mFragments;

    public SearchActivityPagerAdapter(FragmentManager fm, int behavior, List<FragmentInfo> fragments) {
        super(fm, behavior);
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
