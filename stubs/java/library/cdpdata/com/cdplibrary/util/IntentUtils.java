// Stand-in for the CDP real-name SDK's library.cdpdata.com.cdplibrary.util.IntentUtils: hands over the face image the liveness screen took.
package library.cdpdata.com.cdplibrary.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class IntentUtils {
    private static String facePath;

    public static void setFacePath(String path) {
        facePath = path;
    }

    public static Bitmap getBimmapFromPath() {
        return facePath == null ? null : BitmapFactory.decodeFile(facePath);
    }
}
