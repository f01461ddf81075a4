/*
 * Builds a tooltip attached to a view from a title and text, and lets callers hide or move it.
 */
package net.pellara.permissions;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;

import net.pellara.demo.R;
import net.pellara.views.TooltipView;
import net.pellara.views.TooltipView.TooltipBuilder;
import net.pellara.views.TooltipView.TooltipListener;

final public class TourTooltip {
    TooltipView tooltip;

    Activity activity;
    View anchorView;

    public TourTooltip(Activity activity, View anchorView, String title, String text) {
        this.activity = activity;
        this.anchorView = anchorView;

        // The text is parsed as HTML and then flattened to plain text, so tags are dropped and
        // entities are decoded. The listener's callbacks are empty, so touching or dismissing the
        // tooltip causes no extra action here.
        tooltip = new TooltipBuilder(activity)
                .setAnchor(anchorView)
                .setTitle(title)
                .setText(Html.fromHtml(text).toString())
                .setBackgroundColor(R.color.colorAccent)
                .setTitleSize(14.0F)
                .setTextSize(9.0F)
                .setTitleColor(Color.BLACK)
                .setTextColor(Color.parseColor("#666666"))
                .setListener(new TooltipListener() {
                    @Override
                    public void onTouch(MotionEvent motionEvent, boolean insideView) {}

                    @Override
                    public void onDismiss() {}
                })
                .build();
    }

    public void dismiss() {
        // Hides the tooltip built in the constructor; calling it again simply calls hide again.
        tooltip.hide();
    }

    /**
     * Passes the coordinates directly to TooltipView.moveTo.
     */
    public void setPosition(float x, float y) {
        tooltip.moveTo(x, y);
    }
}
