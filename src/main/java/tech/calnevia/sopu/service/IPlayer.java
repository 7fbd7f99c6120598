/*
 * Declares the controls a player offers, a repeating timer switch, and integer duration and
 * progress queries.
 */
package tech.calnevia.sopu.service;

public interface IPlayer {

    void play();

    void pause();

    void stop();

    /**
    * 开启定时器
     * */
    void startTimer();

    /**
     * 关闭定时器
     * */
    void stopTimer();

    int getDuration();

    int getProgress();
}
