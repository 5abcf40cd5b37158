// Stand-in for the SimpleArcLoader library's configuration (see SimpleArcLoader).
package com.leo.simplearcloader;

import android.content.Context;

public class ArcConfiguration {
    SimpleArcLoader.STYLE style = SimpleArcLoader.STYLE.SIMPLE_ARC;
    String text = "";
    int speed = SimpleArcLoader.SPEED_SLOW;

    public ArcConfiguration(Context context) {
    }

    public ArcConfiguration(Context context, SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAnimationSpeedWithIndex(int speed) {
        this.speed = speed;
    }
}
