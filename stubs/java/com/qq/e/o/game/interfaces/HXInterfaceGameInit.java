// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: the outcome of HXADGameH5.init.
package com.qq.e.o.game.interfaces;

public interface HXInterfaceGameInit {
    /** games: a JSON array of groups, each with its games under "gs". */
    void initSuccess(String games);

    void initFail();
}
