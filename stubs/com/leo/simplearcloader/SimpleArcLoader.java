// Stand-in for the SimpleArcLoader library's loader view (not served by Maven Central): a turning arc.
package com.leo.simplearcloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class SimpleArcLoader extends View {
    public enum STYLE { SIMPLE_ARC, COMPLETE_ARC }

    public static final int SPEED_SLOW = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArcConfiguration configuration;
    private float angle;

    public SimpleArcLoader(Context context, ArcConfiguration configuration) {
        super(context);
        this.configuration = configuration;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float sweep = configuration.style == STYLE.COMPLETE_ARC ? 360 : 270;
        canvas.drawArc(new RectF(8, 8, getWidth() - 8, getHeight() - 8), angle, sweep, false, paint);
        angle = (angle + 4 * configuration.speed) % 360;
        postInvalidateDelayed(16);
    }
}
