// Stand-in for the image loader library's LoadFuture: the pending result of a load.
package com.image.async.future;

import java.util.concurrent.Future;

public interface LoadFuture<T> extends Future<T> {
}
