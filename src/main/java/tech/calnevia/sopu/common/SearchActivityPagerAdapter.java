package tech.calnevia.sopu.common;

import androidx.fragment.app.FragmentManager;

import java.util.List;

import tech.calnevia.sopu.FragmentInfo;
import tech.calnevia.sopu.ui.adapter.TopAdapter;

/**
 * The search screen's result pages: one page per FragmentInfo entry, titled by it. The pages are
 * the very fragments the list holds, so the screen can search them directly.
 */
public class SearchActivityPagerAdapter extends TopAdapter {

    public SearchActivityPagerAdapter(FragmentManager fm, int behavior, List<FragmentInfo> fragments) {
        super(fm, behavior, fragments);
    }
}
