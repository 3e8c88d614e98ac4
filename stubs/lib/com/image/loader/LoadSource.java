// Stand-in for the image loader library's LoadSource: where a loaded image came from.
package com.image.loader;

public class LoadSource {
    public static final int LOADED_FROM_CACHE = 1;
}
