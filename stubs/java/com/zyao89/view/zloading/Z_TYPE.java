// Replacement for the ZLoading library (com.zyao89.view.zloading), written for this app's callers:
// the loading animation kinds they name. This replacement draws one plain spinner for each.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE,
    ROTATE_CIRCLE
}
