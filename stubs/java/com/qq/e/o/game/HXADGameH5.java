// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: init hands over the short list of games
// in the app's asset stub_games.json (fails when it can't be read).
package com.qq.e.o.game;

import android.content.Context;

import com.qq.e.o.d.m.gi;
import com.qq.e.o.game.data.Hxms;
import com.qq.e.o.game.interfaces.HXInterfaceGameInit;
import com.qq.e.o.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HXADGameH5 {
    private static final HXADGameH5 INSTANCE = new HXADGameH5();

    public static HXADGameH5 getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int type, HXInterfaceGameInit callback) {
        String games;
        try {
            games = read(context);
        } catch (IOException e) {
            callback.initFail();
            return;
        }
        callback.initSuccess(games);
    }

    static String read(Context context) throws IOException {
        try (InputStream in = context.getAssets().open("stub_games.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** Every game of every group, in order; empty when the list can't be read. */
    static List<gi> games(Context context) {
        List<gi> games = new ArrayList<>();
        try {
            for (Hxms group : (Hxms[]) JsonUtil.parseArray(read(context), Hxms.class)) {
                games.addAll(group.getGs());
            }
        } catch (IOException e) {
            // no list, no games
        }
        return games;
    }
}
