/*
 * Draws one of six player icons from canvas shapes, centred and sized to the view's shorter side.
 * setIcon invalidates so onDraw repaints, and the public colour fields are read only in onDraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A player control drawn plainly. Icons: 0 play, 1 pause, 2 replay, 3 rewind, 4 zoom (fit),
 * 5 zoomed.
 */
public final class IconButtonView extends View {
    public int iconColor = Color.WHITE;
    public int backgroundColor = Color.TRANSPARENT;
    public int icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IconButtonView(Context context) {
        super(context);
    }

    public void setIcon(int icon) {
        this.icon = icon;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float s = Math.min(w, h);
        float cx = w / 2f;
        float cy = h / 2f;
        if (backgroundColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(cx, cy, s / 2f, paint);
        }
        paint.setColor(iconColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(s / 12f);
        // Shapes are laid out in u, a quarter of the shorter side: a 48 by 64 view gives u 12, so
        // the pause bars span x from cx-12 to cx-4 and from cx+4 to cx+12.
        float u = s / 4f;
        Path path = new Path();
        switch (icon) {
            case 1:
                canvas.drawRect(cx - u, cy - u, cx - u / 3f, cy + u, paint);
                canvas.drawRect(cx + u / 3f, cy - u, cx + u, cy + u, paint);
                return;
            case 2:
                paint.setStyle(Paint.Style.STROKE);
                // The 300-degree sweep leaves a 60-degree gap in the circle; the s/12 stroke width
                // matters only for this and the zoom outlines.
                canvas.drawArc(cx - u, cy - u, cx + u, cy + u, -60f, 300f, false, paint);
                return;
            case 3:
                path.moveTo(cx, cy - u);
                path.lineTo(cx - u, cy);
                path.lineTo(cx, cy + u);
                path.moveTo(cx + u, cy - u);
                path.lineTo(cx, cy);
                path.lineTo(cx + u, cy + u);
                break;
            case 4:
            case 5:
                paint.setStyle(Paint.Style.STROKE);
                // Icon 4 draws a 2u by 2u outline, icon 5 a wider 3u by 2u one.
                float inset = icon == 4 ? u : u * 1.5f;
                canvas.drawRect(cx - inset, cy - u, cx + inset, cy + u, paint);
                return;
            // Any unhandled value, 0 included, draws the play triangle.
            default:
                path.moveTo(cx - u * 0.7f, cy - u);
                path.lineTo(cx + u, cy);
                path.lineTo(cx - u * 0.7f, cy + u);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
