// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: one group of mini games in the list that
// init hands over.
package com.qq.e.o.game.data;

import com.qq.e.o.d.m.gi;

import java.util.List;

public class Hxms {
    private List<gi> gs;

    public List<gi> getGs() {
        return gs;
    }

    public void setGs(List<gi> gs) {
        this.gs = gs;
    }

    @Override
    public String toString() {
        return String.valueOf(gs);
    }
}
