// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.DeviceType.
package com.herewhite.sdk.domain;

public enum DeviceType {
    desktop, touch
}
