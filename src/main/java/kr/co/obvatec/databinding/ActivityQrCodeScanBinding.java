/*
 * Holds the QR scan screen's views, each found once by id in the constructor and kept final for
 * the binding's life. The scanner view comes from the ZXing Android Embedded library. The rest are
 * the title, the guide, a description block of three symbol and text rows, and the cancel button.
 */
package kr.co.obvatec.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import kr.co.obvatec.R;

/** Written by hand where the data binding generator's output would stand: activity_qr_code_scan. */
public class ActivityQrCodeScanBinding extends ViewsBinding {
    /**
     * Every lookup below needs its id in activity_qr_code_scan. An id that is not found leaves its
     * field null, which shows up only where the screen uses that field.
     */
    public final DecoratedBarcodeView barcodeScannerView;
    public final TextView tvTitle;
    public final TextView tvGuide;
    /**
     * Typed as View, so any kind of view in the layout fits.
     */
    public final View descBar;
    public final TextView tvDescSubject;
    public final TextView tvDesc1Symbol;
    public final TextView tvDesc1;
    public final TextView tvDesc2Symbol;
    public final TextView tvDesc2;
    public final TextView tvDesc3Symbol;
    public final TextView tvDesc3;
    public final Button btnCancel;

    public ActivityQrCodeScanBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        barcodeScannerView = root.findViewById(R.id.barcode_scanner_view);
        tvTitle = root.findViewById(R.id.tv_title);
        tvGuide = root.findViewById(R.id.tv_guide);
        descBar = root.findViewById(R.id.desc_bar);
        tvDescSubject = root.findViewById(R.id.tv_desc_subject);
        tvDesc1Symbol = root.findViewById(R.id.tv_desc1_symbol);
        tvDesc1 = root.findViewById(R.id.tv_desc1);
        tvDesc2Symbol = root.findViewById(R.id.tv_desc2_symbol);
        tvDesc2 = root.findViewById(R.id.tv_desc2);
        tvDesc3Symbol = root.findViewById(R.id.tv_desc3_symbol);
        tvDesc3 = root.findViewById(R.id.tv_desc3);
        btnCancel = root.findViewById(R.id.btn_cancel);
    }
}
