// Replacement for the CircleMenu library (com.hitomi.cmlibrary), written for this app's callers:
// they only declare a field of this type and never use it, so it is a plain empty view.
package com.hitomi.cmlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleMenu extends View {
    public CircleMenu(Context context) {
        super(context);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
