/*
 * Builds a bottom sheet in code with no layout file. A white column holds fixed-height rows with 1
 * px lines between them, and a cancel row sits 8 dp below it on the grey root. placeAtBottom then
 * pins the window to the bottom edge at full width. placeAtBottom is package-visible, and
 * MyGridShareDialog uses it too, so a change to it moves both sheets.
 */
package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsalio.didi.R;

/**
 * Bottom sheet with one row per string resource and a cancel row. Tapping a row closes the sheet
 * and reports the row's index (0 for the first item).
 */
public class MyListDialog extends Dialog {

    /**
     * Receives the tapped row's index in the order of the items array.
     */
    public interface OnItemClick {
        void setOnItemClick(int index);
    }

    public MyListDialog(Context context, Integer[] items, OnItemClick onItemClick) {
        super(context, R.style.DialogTheme);
        float density = context.getResources().getDisplayMetrics().density;
        // Used for the item rows and the cancel row alike: at density 2.75, 52 dp is 143 px.
        int rowHeight = (int) (52 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF4F5F7);

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < items.length; i++) {
            // A line goes only between rows, so n items give n - 1 lines. An empty array gives an
            // empty list, and only the cancel row shows.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFE6E8EB);
                list.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The loop counter is copied to a final local so that each row's listener keeps its
            // own index.
            final int index = i;
            TextView row = makeRow(context, items[i]);
            row.setOnClickListener(v -> {
                // The sheet is closed before the index is reported to the listener.
                dismiss();
                if (onItemClick != null) {
                    onItemClick.setOnItemClick(index);
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        root.addView(list);

        TextView cancel = makeRow(context, R.string.cancel);
        // makeRow sets no background, so the cancel row gets its own white; the root's grey shows
        // through the 8 dp margin above it as a gap.
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        cancelLp.topMargin = (int) (8 * density);
        root.addView(cancel, cancelLp);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        placeAtBottom(getWindow());
    }

    /**
     * Item rows get no background here, so they show the white of the list behind them.
     */
    private static TextView makeRow(Context context, int textRes) {
        TextView row = new TextView(context);
        row.setText(textRes);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(16);
        row.setTextColor(0xFF333333);
        return row;
    }

    static void placeAtBottom(Window window) {
        // With no window, the sheet keeps the dialog's default placement.
        if (window == null) return;
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The changed params take effect only once they are set back on the window.
        window.setAttributes(lp);
    }
}
