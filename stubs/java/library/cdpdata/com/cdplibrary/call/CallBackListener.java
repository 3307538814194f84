// Stand-in for the CDP real-name SDK's library.cdpdata.com.cdplibrary.call.CallBackListener.
package library.cdpdata.com.cdplibrary.call;

public interface CallBackListener {
    void onSuccess(String result);

    void onFailure(String result);
}
