/*
 * Configures an ExView for slot 2 as a strip along one screen edge. The gravity is limited to the
 * four edges, the strip's thickness is the impression's "vertical" width converted from dp to
 * pixels, and the other dimension fills the parent.
 */
package com.cyvenor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

import java.util.Map;

/**
 * Internal class not to use by inheritance or composition
 */
final class EdgeView extends ExView {
    protected EdgeView(Activity activity, Impression imp, Map<Integer, Bitmap> loadedBitmaps, int gravity) {
        super(activity, imp, loadedBitmaps);

        slot = 2;

        // Set gravity value with default to TOP
        if (gravity != Gravity.TOP && gravity != Gravity.BOTTOM && gravity != Gravity.LEFT && gravity != Gravity.RIGHT) {
            gravity = Gravity.TOP;
        }
        this.gravity = gravity;

        int size;
        // Requires the impression's widths to contain the vertical key; a missing entry unboxes
        // null and throws NullPointerException. Example: TOP with vertical 50 gives a full-width
        // view 50 dp high.
        if (this.gravity == Gravity.TOP || this.gravity == Gravity.BOTTOM) {
            if (this.gravity != Gravity.TOP && this.gravity != Gravity.BOTTOM) {
                size = imp.getWidths().get(Impression.horizontalKey);
            } else {
                size = imp.getWidths().get(Impression.verticalKey);
            }
            layoutWidth = LayoutParams.MATCH_PARENT;
            layoutHeight = Exchanger.dpToPx(getContext(), size);
            width = layoutWidth;
            height = layoutHeight;
        } else {
            if (this.gravity != Gravity.LEFT && this.gravity != Gravity.RIGHT) {
                size = imp.getWidths().get(Impression.horizontalKey);
            } else {
                size = imp.getWidths().get(Impression.verticalKey);
            }
            layoutWidth = Exchanger.dpToPx(getContext(), size);
            layoutHeight = LayoutParams.MATCH_PARENT;
            width = layoutWidth;
            height = LayoutParams.MATCH_PARENT;
        }
    }
}
