/*
 * A full-screen animation that cycles the sending label with one, two and then three dots, drawn
 * centred in white and black. run must be given to a thread. It loops until running is set to
 * false or an exception, such as an interrupt during sleep, ends it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import util.Conf;

/**
 * 发送动画
 */
public final class SendingCanvas extends Canvas implements Runnable {
    /**
     * 是否运行
     */
    public boolean running;
    /**
     * 间隔
     */
    private int tickCounter = 3;
    /**
     * 文字数组
     */
    private String[] frames = {"发送中.","发送中..","发送中..."};
    /**
     * 索引
     */
    private int frameIndex;

    /**
     * 构造方法
     */
    public SendingCanvas() {
        setFullScreenMode(true);
        this.running = true;
    }

    /**
     * 绘制函数
     * @param g 画笔
     * @see javax.microedition.lcdui.Graphics
     */
    protected final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, Conf.WIDTH, Conf.HEIGHT);
        g.setColor(0);
        g.drawString(this.frames[this.frameIndex], Conf.WIDTH / 2, Conf.HEIGHT / 2, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * 多线程执行
     */
    public final void run() {
        while(true) {
            if(!this.running) {
                return;
            }
            try	{
                // The counter is tested before it is decremented, so starting from 3 the frame
                // advances on every fourth pass, about 600 ms at 150 ms per pass. frameIndex goes
                // 0, 1, 2, 0.
                if(this.tickCounter-- == 0) {
                    this.tickCounter = 3;
                    if(this.frameIndex < 2) {
                        this.frameIndex += 1;
                    } else {
                        this.frameIndex = 0;
					}
                }
                repaint();
                Thread.sleep(150L);
            }
            catch(Exception ex)
            {
                return;
            }
		}
	}
}
