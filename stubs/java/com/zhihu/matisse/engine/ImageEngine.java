// Stand-in for the Matisse library's image engine type, written from the app's calls. The system
// picker draws its own thumbnails, so the picker calls no engine method.
package com.zhihu.matisse.engine;

/**
 * This is empty here, unlike Matisse's ImageEngine, which declares the image loading methods.
 */
public interface ImageEngine {
}
