/*
 * Shadow of the file chooser's static result parser. Only an OK result carrying a data Uri becomes
 * a one-element array; any other result, including a missing Intent, gives null, as the app's file
 * callback then receives.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no WebView provider to read a file picker's result; as a device's WebView does,
 * a picked file is answered, and a cancelled picker answers null.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {
    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[] {data.getData()};
    }
}
