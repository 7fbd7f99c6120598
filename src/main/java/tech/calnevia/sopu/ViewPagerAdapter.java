/*
 * Feeds a ViewPager from a list of FragmentInfo entries. The page count is the list's size, and
 * each position's fragment and page title come from the entry at that index. As a
 * FragmentStatePagerAdapter, it lets pages far from view be destroyed, keeping only their saved
 * state.
 */
package tech.calnevia.sopu;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private List<FragmentInfo> mFragments;

    public ViewPagerAdapter(FragmentManager fm, Context context,
                            List<FragmentInfo> fragments) {
        super(fm);
        mContext = context;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Called by the base class when a page's fragment has to be created, including again after
        // that page was destroyed.
        return mFragments.get(position).getFragment();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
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
