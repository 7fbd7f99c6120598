/*
 * Holds one fixed placeholder string in LiveData, set once in the constructor, which a discovery
 * screen can observe through getText.
 */
package tech.calnevia.sopu.ui.discovery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DiscoveryViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public DiscoveryViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is discovery fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
