/*
 * Holds the custom dialog's message text and three buttons. inflate goes through DataBindingUtil,
 * which passes the layout id to DataBinderMapperImpl, and its matching branch calls this
 * constructor.
 */
package kr.co.obvatec.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import kr.co.obvatec.R;

/** Written by hand where the data binding generator's output would stand: layout_custom_dialog. */
public class LayoutCustomDialogBinding extends ViewsBinding {
    public final TextView tvMessage;
    public final Button btnLeft;
    public final Button btnRight;
    public final Button btnCancel;

    public LayoutCustomDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tvMessage = root.findViewById(R.id.tv_message);
        btnLeft = root.findViewById(R.id.btn_left);
        btnRight = root.findViewById(R.id.btn_right);
        btnCancel = root.findViewById(R.id.btn_cancel);
    }

    public static LayoutCustomDialogBinding inflate(LayoutInflater inflater) {
        // With no parent and no attaching, the root stands alone, to be placed by whoever shows
        // the dialog.
        return DataBindingUtil.inflate(inflater, R.layout.layout_custom_dialog, null, false);
    }
}
