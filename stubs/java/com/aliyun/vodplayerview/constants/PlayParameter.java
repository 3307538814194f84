// Stand-in for the Aliyun player demo module's com.aliyun.vodplayerview.constants.PlayParameter.
package com.aliyun.vodplayerview.constants;

public class PlayParameter {
    public static String PLAY_PARAM_URL = "";
}
