// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: a list of the games' names; a tap opens
// the game's screen.
package com.qq.e.o.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.qq.e.o.d.m.gi;

import java.util.ArrayList;
import java.util.List;

public class HXADFragmentGameList extends Fragment {
    public static HXADFragmentGameList newInstance() {
        return new HXADFragmentGameList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<gi> games = HXADGameH5.games(inflater.getContext());
        List<String> names = new ArrayList<>();
        for (gi game : games) {
            names.add(game.getGn());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(HXADActivityGame.intent(view.getContext(), games.get(position)));
            }
        });
        return list;
    }
}
