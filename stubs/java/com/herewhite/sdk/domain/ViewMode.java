// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.ViewMode.
package com.herewhite.sdk.domain;

public enum ViewMode {
    Freedom, Follower, Broadcaster
}
