// Stand-in for the Matisse library's CaptureStrategy, written from the app's calls: where camera
// captures would be stored (capture is off in the app, so nothing reads it).
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
