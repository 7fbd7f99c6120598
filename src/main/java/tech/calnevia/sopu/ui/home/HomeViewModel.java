package tech.calnevia.sopu.ui.home;

import androidx.lifecycle.ViewModel;

/**
 * The home page's view model; the page keeps its state itself.
 */
public class HomeViewModel extends ViewModel {
}
