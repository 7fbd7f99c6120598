// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: a screen holding the game list.
package com.qq.e.o.game;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class HXADActivityGameList extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, HXADFragmentGameList.newInstance()).commit();
        }
    }
}
