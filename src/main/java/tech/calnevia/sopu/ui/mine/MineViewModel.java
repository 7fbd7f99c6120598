package tech.calnevia.sopu.ui.mine;

import androidx.lifecycle.ViewModel;

/**
 * The mine page's view model; the page keeps its state itself.
 */
public class MineViewModel extends ViewModel {
}
