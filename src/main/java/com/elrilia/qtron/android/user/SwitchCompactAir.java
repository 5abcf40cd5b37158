package com.elrilia.qtron.android.user;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * The on/off switch of an appliance tile.
 */
public class SwitchCompactAir extends SwitchCompat {
    public SwitchCompactAir(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
