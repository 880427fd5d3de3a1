/*
 * Custom view that draws its icon from its current size on every onDraw, so it scales with its
 * layout. It draws a stroked ring, then a filled bar and dot, all with one paint.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** The error overlay's icon, drawn plainly: a ring with an exclamation mark. */
public final class ErrorIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ErrorIconView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#1DB1C1"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // r is half the shorter side. In a 100 by 100 view r is 50, which gives a ring of radius
        // 45 with a 6.25 stroke, a bar from y 25 to about 58, and a dot of radius 5 centred at y
        // 70.
        float r = Math.min(w, h) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 8f);
        canvas.drawCircle(w / 2f, h / 2f, r * 0.9f, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w / 2f - r / 12f, h / 2f - r / 2f, w / 2f + r / 12f, h / 2f + r / 6f, paint);
        canvas.drawCircle(w / 2f, h / 2f + r / 2.5f, r / 10f, paint);
    }
}
