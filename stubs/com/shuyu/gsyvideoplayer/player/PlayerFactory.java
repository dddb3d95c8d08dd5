// Stand-in for GSYVideoPlayer's PlayerFactory (GSYVideoPlayer is not served): remembers the chosen player kind.
package com.shuyu.gsyvideoplayer.player;

import tv.danmaku.ijk.media.exo2.Exo2PlayerManager;

public class PlayerFactory {
    private static Class<?> manager = Exo2PlayerManager.class;

    public static void setPlayManager(Class<?> playManager) {
        manager = playManager;
    }

    /** A new player of the chosen kind. */
    public static Object getPlayManager() {
        try {
            return manager.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
