/*
 * Abstract fragment base that makes every subclass implement scrollToTop.
 */
package tech.calnevia.sopu.common;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    public abstract void scrollToTop();
}
