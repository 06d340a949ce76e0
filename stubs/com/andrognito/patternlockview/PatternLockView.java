/*
 * Draws every pattern in one white stroke over gray and white dots, with no view modes, no dot
 * animation and no public way to clear it, unlike the library's view, which has setViewMode,
 * clearPattern and animated dots.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.andrognito.patternlockview:patternlockview (not served here): a 3x3 grid of dots.
 * A finger put down on a dot and dragged across others draws a pattern; the listeners hear
 * onStarted at the first dot, onProgress at each dot added and onComplete with the dots when the
 * finger lifts. The pattern stays drawn until the next touch.
 */
public class PatternLockView extends View {
    private static final int SIZE = 3;

    /** A dot of the grid; the same object for the same place. */
    public static class Dot {
        private static final Dot[][] DOTS = new Dot[SIZE][SIZE];

        static {
            for (int row = 0; row < SIZE; row++) {
                for (int column = 0; column < SIZE; column++) DOTS[row][column] = new Dot(row, column);
            }
        }

        private final int row;
        private final int column;

        private Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /** row * 3 + column: 0 to 8, left to right, top to bottom. */
        public int getId() {
            return row * SIZE + column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final ArrayList<Dot> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fingerX;
    private float fingerY;
    private boolean drawing;

    /**
     * Custom XML attributes are ignored, so the grid stays 3x3 with fixed colors and stroke width,
     * whereas the library reads attributes such as dotCount, pathWidth and state colors.
     */
    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    private float centerX(Dot dot) {
        return (dot.column + 0.5f) * getWidth() / SIZE;
    }

    private float centerY(Dot dot) {
        return (dot.row + 0.5f) * getHeight() / SIZE;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / (SIZE * 8f);
    }

    private Dot dotAt(float x, float y) {
        float reach = Math.min(getWidth(), getHeight()) / (SIZE * 3f);
        for (Dot[] row : Dot.DOTS) {
            for (Dot dot : row) {
                if (Math.hypot(x - centerX(dot), y - centerY(dot)) <= reach) return dot;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                drawing = true;
                addDotAtFinger();
                break;
            case MotionEvent.ACTION_MOVE:
                addDotAtFinger();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) listener.onComplete(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                pattern.clear();
                for (PatternLockViewListener listener : listeners) listener.onCleared();
                break;
        }
        invalidate();
        return true;
    }

    private void addDotAtFinger() {
        Dot dot = dotAt(fingerX, fingerY);
        if (dot == null || pattern.contains(dot)) return;
        pattern.add(dot);
        if (pattern.size() == 1) {
            for (PatternLockViewListener listener : listeners) listener.onStarted();
        }
        for (PatternLockViewListener listener : listeners) listener.onProgress(new ArrayList<>(pattern));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < pattern.size(); i++) {
            Dot from = pattern.get(i - 1);
            Dot to = pattern.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), pathPaint);
        }
        if (drawing && !pattern.isEmpty()) {
            Dot last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, pathPaint);
        }
        for (Dot[] row : Dot.DOTS) {
            for (Dot dot : row) {
                dotPaint.setColor(pattern.contains(dot) ? Color.WHITE : Color.GRAY);
                canvas.drawCircle(centerX(dot), centerY(dot), radius(), dotPaint);
            }
        }
    }
}
