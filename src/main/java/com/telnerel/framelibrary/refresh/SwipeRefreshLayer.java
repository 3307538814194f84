/*
 * The contract for screens that can start a data refresh and show or hide its indicator.
 */
package com.telnerel.framelibrary.refresh;

public interface SwipeRefreshLayer {

    void requestDataRefresh();

    void setRefresh(boolean refresh);
}
