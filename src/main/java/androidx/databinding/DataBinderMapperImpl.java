/*
 * Maps a layout resource id to its binding class. DataBindingUtil hands each view here together
 * with its layout id, and a matching id builds the binding over that view. Only the three listed
 * layouts are known. Every other question gets an empty answer (null or 0), so any other layout
 * gets no binding from this mapper.
 */
package androidx.databinding;

import android.view.View;

import kr.co.obvatec.R;
import kr.co.obvatec.databinding.ActivityPopupWebviewBinding;
import kr.co.obvatec.databinding.ActivityQrCodeScanBinding;
import kr.co.obvatec.databinding.LayoutCustomDialogBinding;

/**
 * Written by hand where the data binding generator's output would stand: DataBindingUtil loads
 * the mapper by this name and asks it for the binding of each bound layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_popup_webview) {
            return new ActivityPopupWebviewBinding(component, view);
        } else if (layoutId == R.layout.activity_qr_code_scan) {
            return new ActivityQrCodeScanBinding(component, view);
        } else if (layoutId == R.layout.layout_custom_dialog) {
            return new LayoutCustomDialogBinding(component, view);
        }
        // Any other layout id ends here, so a new bound layout needs its own branch above.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No bound layout has a <merge> root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag gives 0, so no layout id is ever found by tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // There are no binding variables, so no id has a name.
        return null;
    }
}
