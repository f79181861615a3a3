package tech.melvirix.emergencyinformation.utils.Animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view's height from 0 to the given height (type 0, expand) or shrinks it from that height
 * to 0 (type 1, collapse), after which the view is GONE. The height is the view's measured one.
 */
public class ExpandCollapseAnimation extends Animation {
    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    private final View view;
    private final int type;
    private final int height;

    public ExpandCollapseAnimation(View view, int duration, int type, int height) {
        this.view = view;
        this.type = type;
        this.height = height;
        setDuration(duration);
        if (type == EXPAND) {
            view.getLayoutParams().height = 0;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1f) {
            float shown = type == EXPAND ? interpolatedTime : 1f - interpolatedTime;
            view.getLayoutParams().height = (int) (height * shown);
        } else {
            // At the end the view takes its own height again, and a collapsed one is gone
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (type == COLLAPSE) view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
