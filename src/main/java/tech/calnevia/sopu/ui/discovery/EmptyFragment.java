/*
 * Fragment whose only behaviour is inflating the fragment_ask layout without attaching it to the
 * container, leaving attachment to the fragment manager.
 */
package tech.calnevia.sopu.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tech.calnevia.sopu.R;

public class EmptyFragment extends Fragment {

  @Override
  public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_ask, container, false);
    return view;
  }

}
