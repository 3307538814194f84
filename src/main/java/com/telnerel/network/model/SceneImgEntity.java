package com.telnerel.network.model;

public class SceneImgEntity {
}
