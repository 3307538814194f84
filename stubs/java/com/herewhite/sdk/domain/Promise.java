// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.Promise (async result).
package com.herewhite.sdk.domain;

public interface Promise<T> {
    void then(T t);

    void catchEx(SDKError t);
}
