/*
 * Marker type with no members that identifies dialogs passed to CalcModelListener.
 */
package com.braberex.calc.dialog;

public interface DialogModel {
}
