// Stand-in for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider (the backend replacement needs no STS token).
package com.alibaba.sdk.android.oss.common.auth;

public class OSSAuthCredentialsProvider {
    private final String authServerUrl;

    public OSSAuthCredentialsProvider(String authServerUrl) {
        this.authServerUrl = authServerUrl;
    }
}
