/*
 * Draws a translucent dark mask over the whole view with a rectangular hole in the middle,
 * outlines the hole in white, and reports the hole's bounds. onSizeChanged rebuilds the hole and
 * the mask path for each new size, onDraw only paints what was prepared there, and getMaskBounds
 * hands out a copy, so a caller that changes it doesn't move the drawn frame.
 */
package com.sensetime.sample.common.idcard.quality;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the preview outside a centred frame shaped like an ID card (85.6 x 54 mm), where the
 * user places the card.
 */
public class CardOverlayView extends View {

    private final Rect maskBounds = new Rect();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();

    public CardOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        // With EVEN_ODD, the area inside both rectangles counts as outside the path, so drawPath
        // leaves the frame unpainted.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width is 90% of the view and height keeps the 856:540 ratio; for w = 1080, cardWidth is
        // 972 and cardHeight is 972 * 540 / 856 = 613 after integer division.
        int cardWidth = w * 9 / 10;
        int cardHeight = cardWidth * 540 / 856;
        maskBounds.set((w - cardWidth) / 2, (h - cardHeight) / 2, (w + cardWidth) / 2, (h + cardHeight) / 2);
        // Resetting first keeps the rectangles from earlier sizes from piling up in the path.
        maskPath.reset();
        maskPath.addRect(0, 0, w, h, Path.Direction.CW);
        maskPath.addRect(maskBounds.left, maskBounds.top, maskBounds.right, maskBounds.bottom, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(maskPath, maskPaint);
        canvas.drawRect(maskBounds, framePaint);
    }

    /**
     * The card frame in this view's coordinates; empty until the view has been laid out.
     */
    public Rect getMaskBounds() {
        return new Rect(maskBounds);
    }
}
