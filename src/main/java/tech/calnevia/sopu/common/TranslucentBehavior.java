/*
 * Fades a Toolbar's background in as a TextView in the same CoordinatorLayout moves down. The
 * alpha is the TextView's y divided by twice the Toolbar's bottom, capped at 255.
 */
package tech.calnevia.sopu.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/*
    随依赖的TextView位置改变Toolbar背景的透明度
 */
public class TranslucentBehavior extends CoordinatorLayout.Behavior<Toolbar>{

    //记录toolbar的高度, 取toolbar底部位置的两倍
    private int mToolbarHeight = 0;

    public TranslucentBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    //挂载的控件依赖
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {


        // Any TextView sibling becomes a dependency, so each one's movement triggers
        // onDependentViewChanged.
        return  dependency instanceof TextView;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {

        // The reference height is taken once, the first time it comes out non-zero. A bottom of
        // 168 px gives 336, so a TextView at y = 168 gives rate 0.5 and alpha 127, and a y of 336
        // or more gives full opacity.
        if( mToolbarHeight == 0 ){
            //获取toolbar的高度
            this.mToolbarHeight = child.getBottom()*2;
        }

        //dependency 依赖textView控件Y轴坐标
        float rate =  dependency.getY() / mToolbarHeight;

        int alphaColor= (int) ((rate >= 1 ? 1 : rate) * 0xff);
        child.setBackgroundColor(Color.argb(alphaColor,63,81,181));


        // true tells the CoordinatorLayout that the Toolbar changed.
        return true;
    }
}
