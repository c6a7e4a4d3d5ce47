package com.cyvenor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/** implementation of a fullscreen dialog view
 * This is a full Ad view with close buttons. It is displayed over a background whose alpha comes from the settings.
 */
final class ExDialogView extends ExView {

    /** Constructor for an overlay full screen dialog view
     * 
     * @param activity parent view of this dialog
     * @param content Content to be loaded
     */
    protected ExDialogView(Activity activity, Impression content, Map<Integer, Bitmap> bitmaps) {
        super(activity, content, bitmaps);
        slot = ExViewManager.TYPE_DIALOG;
        layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        // determine size as a percentage of the smaller screen side, 90 percent by default
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int percent = ExViewManager.getFullscreenPercent(Exchanger.getInstance().getOrientation());
        // A zero setting means unset and falls back to 90 percent.
        percent = (percent != 0) ? percent : 90;
        // Dialog side as a percentage of the smaller screen side, with integer math: 1080x1920 at
        // 90 percent gives 1080*90/100 = 972 px. A zero result is only logged and construction
        // continues.
        width = (Math.min(metrics.heightPixels, metrics.widthPixels) * percent) / 100;
        if (width == 0) {
            Logger.error(getClass().toString(), "Error when computing the webview size. parentActivity.getResources()"
                    + ".getDisplayMetrics() returned metrics.widthPixels : " + metrics.widthPixels + " and metrics.heightPixels "
                    + metrics.heightPixels);
        }
        outsideClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(ExDialogView.this.getClass().toString(), "catch the out of dialog click event");
                ExDialogView.this.dismissWithReason(REASON_CLOSE);
            }
        };
        /* alpha of background aka outside screen */
        backgroundAlpha = ExViewManager.getFullscreenOutsideAlpha();
        dialogMode = true;
        // Keep new settings above this call so the build sees them.
        buildAndLoadOn(activity);
    }

    @Override
    protected int getMarginLeft(int imageId, int width) {
        if (imageId == 0 || imageId == 1) {
            int r = ExViewManager.getFullscreenRadius();
            // inset of the rounded corner at 45 degrees
            int offset = r - (int) (r * Math.sin(Math.toRadians(45)));
            final int marginSize = width / 2 + offset;
            int margin = ((imageId == 1) ? 3 * width / 4 + offset : marginSize);
            // A negative margin pulls the image outside the dialog edge by its half or
            // three-quarter size, the corner inset and the configured margin in px.
            return -margin - Exchanger.dpToPx(getContext(), ExViewManager.getFullscreenMargin());
        }
        return super.getMarginLeft(imageId, width);
    }

    @Override
    protected int getMarginRight(int imageId, int width) {
        if (imageId == 2) {
            int r = ExViewManager.getFullscreenRadius();
            int offset = r - (int) (r * Math.sin(Math.toRadians(45)));
            return -(3 * width / 4 + offset) - Exchanger.dpToPx(getContext(), ExViewManager.getFullscreenMargin());
        }
        return super.getMarginRight(imageId, width);
    }

    @Override
    protected int getMarginTop(int imageId, int height) {
        if (imageId == 2 || imageId == 1) {
            int r = ExViewManager.getFullscreenRadius();
            int offset = r - (int) (r * Math.cos(Math.toRadians(45)));
            return -(height / 2 + offset) - Exchanger.dpToPx(getContext(), ExViewManager.getFullscreenMargin());
        }
        return super.getMarginTop(imageId, height);
    }

    @Override
    protected int getMarginBottom(int imageId, int height) {
        if (imageId == 0) {
            int r = ExViewManager.getFullscreenRadius();
            int offset = r - (int) (r * Math.cos(Math.toRadians(45)));
            return -(height / 2 + offset) - Exchanger.dpToPx(getContext(), ExViewManager.getFullscreenMargin());
        }
        return super.getMarginBottom(imageId, height);
    }
}
