package net.pellara.sensors.light.flash;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Surface the camera preview is drawn on. Its buffers are sized to the camera's preview frames.
 */
public class PreviewView extends SurfaceView {

    public PreviewView(Context context) {
        super(context);
    }

    /**
     * Sizes the surface buffers to the preview frames, whatever size the view is laid out at.
     */
    public void setPreviewSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }
}
