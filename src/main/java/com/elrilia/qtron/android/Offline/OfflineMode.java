/*
 * Declares an empty public class that has no fields, constructors of its own or methods.
 */
package com.elrilia.qtron.android.Offline;

public class OfflineMode {
}
