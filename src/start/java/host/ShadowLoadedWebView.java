package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView loads no page and reports no progress; a page that has finished loading
 * reports 100, as a device's does, so the app's onPageFinished checks see a loaded page.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    @Implementation
    protected int getProgress() {
        return 100;
    }
}
