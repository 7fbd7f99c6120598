// Stand-in for the HX game SDK (com.qq.e.o), not rebuilt: one mini game as the game list holds it
// (icon url, name, game url, script, id).
package com.qq.e.o.d.m;

public class gi {
    private String giu;
    private String gn;
    private String gu;
    private String gjs;
    private int gun;

    public String getGiu() {
        return giu;
    }

    public void setGiu(String giu) {
        this.giu = giu;
    }

    public String getGn() {
        return gn;
    }

    public void setGn(String gn) {
        this.gn = gn;
    }

    public String getGu() {
        return gu;
    }

    public void setGu(String gu) {
        this.gu = gu;
    }

    public String getGjs() {
        return gjs;
    }

    public void setGjs(String gjs) {
        this.gjs = gjs;
    }

    public int getGun() {
        return gun;
    }

    public void setGun(int gun) {
        this.gun = gun;
    }

    @Override
    public String toString() {
        return gun + " " + gn;
    }
}
