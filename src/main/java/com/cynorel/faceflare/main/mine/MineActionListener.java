/*
 * Two callbacks with no arguments or results: one asks for a refresh, the other starts a Facebook
 * login.
 */
package com.cynorel.faceflare.main.mine;

/**
 * 我的页操作回调。
 */
public interface MineActionListener {
    void onRefreshRequested();

    void startFacebookLogin();
}
