package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas {
    private final String loadingText;

    public LoadingCanvas() {
        ((Canvas)this).setFullScreenMode(true);
        AppState.screenWidth = ((Displayable)this).getWidth();
        AppState.screenHeight = ((Displayable)this).getHeight();
        loadingText = "\u52a0\u8f7d\u4e2d";
    }

    protected final void paint(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
        graphics.setColor(0);
        graphics.drawString(loadingText, AppState.screenWidth / 2, AppState.screenHeight / 2 - 10, 17);
    }
}
