// Stand-in for the Baidu map SDK's overlay description (a renderer stand-in).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
