package tech.calnevia.sopu;

import androidx.fragment.app.Fragment;

/**
 * A pager page: its tab title and its fragment.
 */
public class FragmentInfo {
    private String title;
    private Fragment fragment;

    public FragmentInfo(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
