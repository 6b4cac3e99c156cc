/*
 * Draws seven bars, one per day, under date labels that run from six days ago to today and are
 * computed once in the constructor. setData replaces the value array and refresh invalidates the
 * view, so onDraw repaints. Bars are scaled against the largest value, and each bar shows its
 * value through AppUtils.formatBytes.
 */
package net.zaltatro.uuwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

import net.zaltatro.uuwifi.util.AppUtils;
import net.zaltatro.uuwifi.util.DateUtils;

/**
 * 一周流量柱状图：7 个 "MM-dd" 标签，最后一个是今天
 */
public class ChartView extends View {
    private final String[] xLabel = new String[7];
    private int[] data = new int[7];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar day = Calendar.getInstance();
        // Starting six days back and adding one day per label puts today in xLabel[6].
        day.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < xLabel.length; i++) {
            xLabel[i] = DateUtils.formatDate(day.getTime(), "MM-dd");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        barPaint.setColor(Color.parseColor("#00a2e9"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(24);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String[] getxLabel() {
        return xLabel;
    }

    public void setData(int[] data) {
        this.data = data;
    }

    public void refresh() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Starting at 1 keeps the divisor non-zero when every value is zero.
        int max = 1;
        for (int value : data) {
            max = Math.max(max, value);
        }
        float slot = getWidth() / (float) xLabel.length;
        // Three text heights are left for labels. For example, with height 300 and text size 24,
        // chartHeight is 228, the bar baseline sits at 264, and the tallest bar's top is at 36,
        // which leaves room above it for its value.
        float chartHeight = getHeight() - 3 * textPaint.getTextSize();
        for (int i = 0; i < xLabel.length; i++) {
            // Each bar is half a slot wide and centred in its slot; each date label sits 4 pixels
            // above the bottom edge.
            float center = slot * i + slot / 2;
            float top = getHeight() - 1.5f * textPaint.getTextSize() - chartHeight * data[i] / max;
            canvas.drawRect(center - slot / 4, top, center + slot / 4, getHeight() - 1.5f * textPaint.getTextSize(), barPaint);
            canvas.drawText(AppUtils.formatBytes(data[i]), center, top - 4, textPaint);
            canvas.drawText(xLabel[i], center, getHeight() - 4, textPaint);
        }
    }
}
