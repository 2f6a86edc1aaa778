/*
 * Shared helpers for single-request Volley queues, the device id, dialogs that respect a closing
 * screen, and the height of the side-menu list.
 */
package kr.co.Obvatec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import kr.co.Obvatec.R;

public class CommonUtil {

    /** A Volley queue whose threads stop once its request has finished. */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.addRequestEventListener((sent, event) -> {
            // Any finished request stops the queue, so each queue serves one request: the first
            // request to finish stops its threads.
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop();
        });
        return queue;
    }

    public static String getAndroidId(Context context) {
        // The per-device id from the system's secure settings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void showNetworkErrPopup(Activity activity) {
        // A finishing activity gets no dialog, since its window may already be gone.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.network_error)
                .setPositiveButton(R.string.confirm, null)
                .create().show();
    }

    /** Shows the dialog unless its screen is closing. */
    public static void showDialog(Dialog dialog) {
        // The cast needs the dialog's context to be a ContextWrapper, and its base context is the
        // one tested. A base that is not an Activity shows the dialog anyway.
        Context owner = ((ContextWrapper) dialog.getContext()).getBaseContext();
        if (!(owner instanceof Activity) || !((Activity) owner).isFinishing()) {
            dialog.show();
        }
    }

    public static void dismissDialog(Dialog dialog) {
        // A null or hidden dialog is left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sizes the list to its rows, so it can sit inside a scrolling side menu. The group at
     * clickedGroup is counted as it will be after the click (toggled); -1 toggles none.
     */
    public static void setExpandableListViewHeight(ExpandableListView listView, int clickedGroup) {
        ExpandableListAdapter adapter = listView.getExpandableListAdapter();
        if (adapter == null) {
            return;
        }
        // Rows are measured at the list's current width, and before the list is laid out that
        // width is 0.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        int height = 0;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            View groupView = adapter.getGroupView(group, false, null, listView);
            // The height is left unbounded, so each row reports its full height.
            groupView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += groupView.getMeasuredHeight();

            // Flips the state for clickedGroup only. A collapsed clicked group is counted as open,
            // an open one as closed, and the other groups as they are.
            boolean expanded = listView.isGroupExpanded(group) != (group == clickedGroup);
            if (expanded) {
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    View childView = adapter.getChildView(group, child, false, null, listView);
                    childView.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                    height += childView.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds dividers between groups only. Three 48 px groups, none open, with 2 px dividers
        // give 144 + 2 × 2 = 148; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getGroupCount() - 1, 0);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
