/*
 * A grid that can stop scrolling on its own and take the height of all its rows, for use inside a
 * scrolling parent. setExpanded only sets a flag that onMeasure reads, so the change shows at the
 * next measure pass.
 */
package bravetor.videojoiner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that, once expanded, is as tall as all its rows, so that it can sit in a scrolling
 * screen.
 */
public class ExpandableGridView extends GridView {

    private boolean expanded = false;

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // The largest height a measure spec holds, so that every row is measured
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
            // Writing the measured height into the layout params makes the parent lay the grid out
            // at its full height too.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
