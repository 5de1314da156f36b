package com.ixbenex.xiaadbtool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The keep-alive live wallpaper: while it is the wallpaper the system keeps the app's process
 * running. Its engine draws one plain colour.
 */
public class LiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new Engine() {
            @Override
            public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                super.onSurfaceChanged(holder, format, width, height);
                // lockCanvas returns null when the surface cannot be locked, and drawing is then
                // skipped until the next surface change. Each successful lock must be paired with
                // unlockCanvasAndPost.
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.rgb(0x33, 0x99, 0xff));
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        };
    }
}
