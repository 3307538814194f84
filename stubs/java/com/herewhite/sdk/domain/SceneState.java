// Stand-in for the Herewhite whiteboard SDK's com.herewhite.sdk.domain.SceneState (the current page of a room).
package com.herewhite.sdk.domain;

public class SceneState {
    private final String scenePath;
    private final int index;

    public SceneState(String scenePath, int index) {
        this.scenePath = scenePath;
        this.index = index;
    }

    public String getScenePath() {
        return scenePath;
    }

    public int getIndex() {
        return index;
    }
}
