// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: opening a game shows a plain screen that
// names it (found by the "id" extra), since the games themselves are not here.
package com.qq.e.o.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.o.d.m.gi;

public class HXADActivityGame extends Activity {
    static Intent intent(Context context, gi game) {
        return new Intent(context, HXADActivityGame.class)
                .putExtra("url", game.getGu())
                .putExtra("id", game.getGun())
                .putExtra("js", game.getGjs());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra("id", -1);
        String name = getIntent().getStringExtra("url");
        for (gi game : HXADGameH5.games(this)) {
            if (game.getGun() == id) {
                name = game.getGn();
            }
        }
        setTitle(name);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24);
        text.setText(name);
        setContentView(text);
    }
}
