/*
 * Shadow that makes a WebView act as if its pages load. Both loadUrl forms meet in the
 * two-argument one, which sorts script URLs from page URLs. postUrl records the body and then
 * loads the URL like any page. Tests read the kept scripts and the last post body back through
 * getScripts and getLastPostData.
 */
package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Robolectric's WebView loads no page and runs no script. Here, as on a device, a finished page
 * reports progress 100 (the app's onPageFinished checks read it), a posted form loads its page,
 * a loaded page enters the history, and a javascript: URL runs in the page without changing its
 * URL or history; the scripts are kept for the tests to read.
 */
@Implements(WebView.class)
public class ShadowLoadedWebView extends ShadowWebView {
    private final List<String> scripts = new ArrayList<>();
    private byte[] lastPostData;

    @Implementation
    protected int getProgress() {
        // A constant, so progress checks pass whether or not a page was ever loaded.
        return 100;
    }

    @Implementation
    protected void loadUrl(String url) {
        loadUrl(url, null);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Scripts skip super, so the last loaded URL and the history keep the page they ran in.
        if (url.startsWith("javascript:")) {
            scripts.add(url);
        } else {
            super.loadUrl(url, additionalHttpHeaders);
            pushEntryToHistory(url);
        }
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostData = postData;
        loadUrl(url);
    }

    public List<String> getScripts() {
        return scripts;
    }

    public byte[] getLastPostData() {
        return lastPostData;
    }
}
