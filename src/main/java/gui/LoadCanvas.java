/*
 * A full-screen canvas that shows a loading text centred on a white background. Its constructor
 * stores the full-screen size in Conf.WIDTH and Conf.HEIGHT, which CanvasList.draw uses to reset
 * its clip.
 */
package gui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import util.Conf;

public final class LoadCanvas extends Canvas {
    private final String text;

    public LoadCanvas() {
        this.setFullScreenMode(true);
        Conf.WIDTH = this.getWidth();
        Conf.HEIGHT = this.getHeight();
        this.text = "加载中";
    }

    protected void paint(Graphics g) {
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, Conf.WIDTH, Conf.HEIGHT);
        g.setColor(0x00000000);
        g.drawString(this.text, Conf.WIDTH / 2, Conf.HEIGHT / 2 - 10,
                Graphics.HCENTER | Graphics.TOP);
    }
}
