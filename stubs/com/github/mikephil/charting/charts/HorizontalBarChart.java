// Stand-in for MPAndroidChart's HorizontalBarChart (the chart library is not served here): a plain
// View that draws the bars it is given as rectangles running left to right, one row per entry's x
// (top to bottom), with the x values, the bar values, the data set's label and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * Unlike the library's chart, this is a plain View: it takes no touch or zoom, draws no axis
 * lines, and shows y values only as text beside each bar.
 */
public class HorizontalBarChart extends View {
    private static final int BAR_COLOR = Color.rgb(74, 144, 217);
    private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);
    private static final int GRID_COLOR = Color.rgb(240, 240, 240);

    private BarData data;
    private Description description = new Description();
    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;
    /**
     * The default is true here, while the library's chart leaves the grid background off until
     * setDrawGridBackground(true) is called.
     */
    private boolean drawGridBackground = true;
    private boolean fitBars;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalBarChart(Context context) {
        this(context, null);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /** Widens the x range by half a bar at each end, so the first and last bars are whole. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float line = textPaint.getTextSize() * 1.5f;
        if (data == null || !hasEntries()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = 0f;
        String widestLabel = "";
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
                if (format(e.getX()).length() > widestLabel.length()) {
                    widestLabel = format(e.getX());
                }
            }
        }
        float half = data.getBarWidth() / 2f;
        if (fitBars) {
            xMin -= half;
            xMax += half;
        }
        if (xMax == xMin) {
            xMax = xMin + 1f;
        }
        if (yMax == yMin) {
            yMax = yMin + 1f;
        }

        RectF content = new RectF(textPaint.measureText(widestLabel) + line / 2, line / 2,
                getWidth() - textPaint.measureText(format(yMax)) - line, getHeight() - line * 1.5f);
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(GRID_COLOR);
            canvas.drawRect(content, paint);
        }
        float unitX = content.height() / (xMax - xMin);
        float unitY = content.width() / (yMax - yMin);
        float zero = content.left - yMin * unitY;

        canvas.save();
        canvas.clipRect(content.left - line, content.top, getWidth(), content.bottom);
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getEntries()) {
                float top = content.top + (e.getX() - half - xMin) * unitX;
                float bottom = content.top + (e.getX() + half - xMin) * unitX;
                if (drawBarShadow) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(SHADOW_COLOR);
                    canvas.drawRect(content.left, top, content.right, bottom, paint);
                }
                float end = zero + e.getY() * unitY;
                RectF bar = new RectF(Math.min(zero, end), top, Math.max(zero, end), bottom);
                paint.setStyle(Paint.Style.FILL);
                // Bars are always filled with BAR_COLOR, not with a colour taken from the data set
                // as in the library.
                paint.setColor(BAR_COLOR);
                canvas.drawRect(bar, paint);
                if (set.getBarBorderWidth() > 0f) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(set.getBarBorderWidth());
                    paint.setColor(Color.BLACK);
                    canvas.drawRect(bar, paint);
                }
                float baseline = (top + bottom) / 2f + textPaint.getTextSize() / 3f;
                String value = format(e.getY());
                textPaint.setTextAlign(Paint.Align.LEFT);
                if (drawValueAboveBar) {
                    canvas.drawText(value, bar.right + line / 4, baseline, textPaint);
                } else {
                    canvas.drawText(value, bar.right - textPaint.measureText(value) - line / 4, baseline, textPaint);
                }
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(format(e.getX()), content.left - line / 4, baseline, textPaint);
            }
        }
        canvas.restore();

        // Legend: a square in the bar colour and the first data set's label, bottom left.
        float legendTop = getHeight() - line;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(BAR_COLOR);
        canvas.drawRect(content.left, legendTop, content.left + line / 2, legendTop + line / 2, paint);
        textPaint.setTextAlign(Paint.Align.LEFT);
        // Only the first data set gets a legend entry, where the library lists one entry per data
        // set.
        String label = data.getDataSets().get(0).getLabel();
        canvas.drawText(label == null ? "" : label, content.left + line * 0.75f, legendTop + line / 2, textPaint);
        if (description != null && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - line / 4, getHeight() - line / 4, textPaint);
        }
    }

    private boolean hasEntries() {
        for (BarDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String format(float value) {
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
