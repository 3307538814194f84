// Stand-in for the CDP real-name SDK's liveness screen: no camera check here; it returns the face image named by the run's setting stub.cdp.face, or the camera error (3) without one.
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

import library.cdpdata.com.cdplibrary.util.IntentUtils;

public class InteractiveActivity extends Activity {
    static final int RESULT_CAMERA_ERROR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String face = System.getProperty("stub.cdp.face");
        if (face != null && new File(face).isFile()) {
            IntentUtils.setFacePath(face);
            setResult(RESULT_OK);
        } else {
            IntentUtils.setFacePath(null);
            setResult(RESULT_CAMERA_ERROR);
        }
        finish();
    }
}
