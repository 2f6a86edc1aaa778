package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView loads no page: here a finished page reports the progress 100 a device's
 * does, so the app's onPageFinished checks see a loaded page, and a posted form loads its page.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    private byte[] lastPostData;

    @Implementation
    protected int getProgress() {
        return 100;
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostData = postData;
        loadUrl(url);
    }

    public byte[] getLastPostData() {
        return lastPostData;
    }
}
