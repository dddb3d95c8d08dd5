// Stand-in for GSYVideoPlayer's ProxyCacheManager (GSYVideoPlayer is not served): hands out the proxy stand-in.
package com.shuyu.gsyvideoplayer.cache;

import android.content.Context;
import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyCacheManager {
    private static final ProxyCacheManager INSTANCE = new ProxyCacheManager();

    public static ProxyCacheManager instance() {
        return INSTANCE;
    }

    /**
     * Unlike the library, this stub ignores the context.
     */
    public HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer();
    }
}
