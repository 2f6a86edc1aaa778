/*
 * Holds the popup web view screen's three views, each looked up once by id when the binding is
 * built. An id missing from the layout leaves its field null.
 */
package kr.co.obvatec.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import kr.co.obvatec.BaseWebView;
import kr.co.obvatec.R;

/** Written by hand where the data binding generator's output would stand: activity_popup_webview. */
public class ActivityPopupWebviewBinding extends ViewsBinding {
    public final BaseWebView webView;
    public final TextView tvTitle;
    public final Button btnClose;

    public ActivityPopupWebviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        webView = root.findViewById(R.id.webView);
        tvTitle = root.findViewById(R.id.tv_title);
        btnClose = root.findViewById(R.id.btn_close);
    }
}
