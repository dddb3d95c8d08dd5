// Stand-in for danikula AndroidVideoCache's HttpProxyCacheServer (not served): no proxy; urls are played as they are.
package com.danikula.videocache;

public class HttpProxyCacheServer {
}
