/*
 * Full-screen canvas that records the display size in Conf.WIDTH and Conf.HEIGHT and paints a
 * fixed text centred on white.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import util.Conf;

public final class LoadingCanvas extends Canvas {
    private final String loadingText;

    public LoadingCanvas() {
        this.setFullScreenMode(true);
        // Measured after switching to full-screen mode, so the stored size covers the whole
        // display; paint draws with these shared values.
        Conf.WIDTH = this.getWidth();
        Conf.HEIGHT = this.getHeight();
        loadingText = "\u52a0\u8f7d\u4e2d";
    }

    protected final void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, Conf.WIDTH, Conf.HEIGHT);
        graphics.setColor(0);
        graphics.drawString(loadingText, Conf.WIDTH / 2, Conf.HEIGHT / 2 - 10, Graphics.HCENTER | Graphics.TOP);
    }
}
