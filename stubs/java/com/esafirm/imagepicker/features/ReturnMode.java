/*
 * Stand-in for the esafirm image picker's ReturnMode (com.esafirm.imagepicker), which no
 * reachable registry serves. ALL: the pick is returned as soon as it is made, which the
 * platform chooser used by ImagePicker always does.
 */
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    ALL
}
