package com.valsalio.didi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsalio.didi.R;

/**
 * Bottom sheet of share targets: a row of cells, each an icon over its label, and a cancel row.
 * Tapping a cell closes the sheet and reports the cell's index.
 */
public class MyGridShareDialog extends Dialog {

    public interface OnItemClick {
        void setOnItemClick(int index);
    }

    /**
     * @param cellWidth  width of one cell in pixels (callers give screen width / cell count)
     * @param topPadding extra space above the cells, in pixels
     * @param icons      drawable resources, one per cell
     * @param texts      string resources, in the same order as icons
     */
    public MyGridShareDialog(Context context, int cellWidth, int topPadding, Integer[] icons, Integer[] texts, OnItemClick onItemClick) {
        super(context, R.style.DialogTheme);
        float density = context.getResources().getDisplayMetrics().density;
        int iconSize = (int) (48 * density);
        int gap = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFF4F5F7);

        LinearLayout cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        cells.setBackgroundColor(Color.WHITE);
        cells.setPadding(0, gap + topPadding, 0, gap);
        int count = Math.min(icons.length, texts.length);
        for (int i = 0; i < count; i++) {
            final int index = i;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView icon = new ImageView(context);
            icon.setImageResource(icons[i]);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

            TextView label = new TextView(context);
            label.setText(texts[i]);
            label.setTextSize(13);
            label.setTextColor(0xFF333333);
            label.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelLp.topMargin = (int) (8 * density);
            cell.addView(label, labelLp);

            cell.setOnClickListener(v -> {
                dismiss();
                if (onItemClick != null) {
                    onItemClick.setOnItemClick(index);
                }
            });
            cells.addView(cell, new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(cells, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(context);
        cancel.setText(R.string.cancel);
        cancel.setTextSize(16);
        cancel.setTextColor(0xFF333333);
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (52 * density));
        cancelLp.topMargin = (int) (8 * density);
        root.addView(cancel, cancelLp);

        setContentView(root);
        setCanceledOnTouchOutside(true);
        MyListDialog.placeAtBottom(getWindow());
    }
}
