// Stand-in for the Aliyun VOD upload SDK's file upload states.
package com.alibaba.sdk.android.vod.upload.model;

public enum UploadStateType {
    INIT, UPLOADING, SUCCESS, FAILURE
}
