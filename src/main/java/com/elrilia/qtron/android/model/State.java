/*
 * Defines the two string constants ON and OFF used as state values.
 */
package com.elrilia.qtron.android.model;

public final class State {

    public static final String STATE_ON = "ON";
    public static final String STATE_OFF = "OFF";
}
