/*
 * Shows the messages held in ChatStore as a scrollable list, drawing sender headers and wrapped
 * text into an off-screen image that paint copies below the title bar. The constructor measures
 * every message once to fix maxScroll and to start near the end. scrollOffset then moves one line
 * at a time, either from keys or, during a drag, from a 50 ms thread that startScrolling must
 * start. Scrolling past maxScroll and the 0 key both clear running and call startLoadNewMessages
 * for ChatStore.roomId; the back actions only clear running.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.LoginData;
import util.SS;

public final class MessageListCanvas extends Canvas implements Runnable {
	private String title;
	private int width;
	private int height;
	private Font normalFont;
	private Font boldFont;
	private int lineHeight;
	private int headerHeight;
	private int messageCount;
	private int scrollOffset;
	private String[][] messageLines;
	private int maxScroll;
	private boolean running = true;
	private Thread scrollThread;
	private Image buffer;
	private Graphics bufferGraphics;
	private int yOffset = 0;
	private int bufferHeight;
	private int blockHeight;
	public static boolean active;
	private int pointerX;
	private int pointerY;
	private boolean isDragging = false;
	private int dragX;
	private int dragY;
	public MessageListCanvas(String title) {
		setFullScreenMode(true);
		this.width = getWidth();
		this.height = getHeight();
		this.title = title;
		this.normalFont = Font.getDefaultFont();
		this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		this.lineHeight = this.normalFont.getHeight();
		this.headerHeight = this.boldFont.getHeight();
		this.messageCount = ChatStore.messages.length;
		this.maxScroll = 0;
		messageLines = new String[messageCount][];
		// Total content height is one header per message plus every wrapped line; a null message
		// adds only its header.
		maxScroll += headerHeight * messageCount;
		for (int i = 0; i < messageCount; i++) {
			if (ChatStore.messages[i] != null) {
				messageLines[i] = SS.wrapString(ChatStore.messages[i], width, normalFont);
				maxScroll += lineHeight * messageLines[i].length;
			}
		}
		bufferHeight = height - lineHeight - headerHeight - 10;
		// maxScroll is the content height minus the viewport plus one line, and the view starts
		// one line above it. With 600 pixels of content and a 276-pixel viewport, maxScroll is 340
		// and scrollOffset starts at 324.
		this.maxScroll -= bufferHeight;
		this.maxScroll += lineHeight;
		System.out.println(maxScroll);
		this.scrollOffset = maxScroll - lineHeight;
		try {
			buffer = Image.createImage(width, bufferHeight);
			bufferGraphics = buffer.getGraphics();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void run() {
		while (running) {
			// During a drag, each tick moves one line toward the side of the press point the
			// finger is on, as long as horizontal travel stays under 100 pixels. pointerY is set
			// only on press, so holding the drag keeps scrolling.
			if (isDragging) {
				if (this.pointerY < this.dragY && Math.abs(this.dragX - this.pointerX) < 100) {
					this.scrollOffset -= lineHeight;
					if (this.scrollOffset < -lineHeight) {
						this.scrollOffset += lineHeight;
					}
				} else if (this.pointerY > this.dragY && Math.abs(this.dragX - this.pointerX) < 100) {
					this.scrollOffset += lineHeight;
					if (this.scrollOffset > maxScroll) {
						this.scrollOffset -= lineHeight;
						// Going past the end stops this loop and asks for newer messages instead
						// of scrolling further.
						running = false;
						MainMIDlet.rooms.startLoadNewMessages(ChatStore.roomId);
					}
				}
			}
			repaint();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void startScrolling() {
		this.running = true;
		this.scrollThread = new Thread(this);
		this.scrollThread.start();
	}

	protected final void paint(Graphics g) {
		g.setColor(0xececec);
		g.fillRect(0, 0, this.width, height);
		g.setColor(0x343434);
		g.fillRoundRect(0, 0, this.width, this.headerHeight + 6, 5, 5);
		g.fillRoundRect(0, height - this.lineHeight - 4, width, this.lineHeight + 4, 5, 5);
		g.setColor(0xffffff);
		g.setFont(this.boldFont);
		g.drawString(title, width / 2, 3, Graphics.HCENTER | Graphics.TOP);
		g.setFont(this.normalFont);
		g.drawString("[0]刷新", width / 2, height - 2, Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("返回", 2, height - 2, Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("发消息", width - 2, height - 2, Graphics.RIGHT | Graphics.BOTTOM);
		paintBuffer(g);
		g.drawImage(buffer, 0, headerHeight + 6, Graphics.TOP | Graphics.LEFT);
	}

	private void paintBuffer(Graphics g) {
		// Each block starts at the sum of the previous blocks' heights, shifted up by
		// scrollOffset. Blocks outside the buffer are still drawn and simply fall off the image.
		this.yOffset = 0;
		bufferGraphics.setColor(0xececec);
		bufferGraphics.fillRect(0, 0, width, bufferHeight);
		for (int i = 0; i < messageCount; i++) {
			if (i != 0) {
				this.yOffset += this.headerHeight + this.lineHeight * this.messageLines[i - 1].length;
			}
			this.blockHeight = this.headerHeight + this.lineHeight * this.messageLines[i].length;
			// Blocks are compared by sender name, with both names trimmed: one's own blocks get a
			// filled background and others only an outline.
			if (ChatStore.senders[i].trim().equals(LoginData.NAME.trim())) {
				bufferGraphics.setColor(0xe0ffd6);
				bufferGraphics.fillRoundRect(0, this.yOffset - this.scrollOffset, width, this.blockHeight, 5, 5);
			} else {
				bufferGraphics.setColor(0x343434);
				bufferGraphics.drawRoundRect(0, this.yOffset - this.scrollOffset, width, this.blockHeight, 5, 5);
			}
			bufferGraphics.setColor(0x343434);
			bufferGraphics.setFont(this.boldFont);
			bufferGraphics.drawString(ChatStore.senders[i] + ":", 2, this.yOffset - this.scrollOffset, Graphics.LEFT | Graphics.TOP);
			bufferGraphics.setFont(this.normalFont);
			for (int j = 0; j < this.messageLines[i].length; j++) {
				if (this.messageLines[i][j] != null) {
					bufferGraphics.drawString(this.messageLines[i][j], 0, j * this.normalFont.getHeight() + this.yOffset + this.headerHeight - this.scrollOffset, Graphics.LEFT | Graphics.TOP);
				}
			}
		}
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		// The send keys leave the scroll thread running while the send screen is shown, whereas
		// the back keys stop it.
		case -22:
		case -7:
			MainMIDlet.navigator.showSendScreen(this);
			break;
		case -21:
		case -6:
			MainMIDlet.navigator.showRoomList();
			running = false;
			break;
		case -1:
			// The up and down keys use the same bounds as dragging: never below -lineHeight, and
			// going past maxScroll triggers a load instead.
			this.scrollOffset -= lineHeight;
			if (this.scrollOffset < -lineHeight) {
				this.scrollOffset += lineHeight;
			}
			break;
		case -2:
			this.scrollOffset += lineHeight;
			if (this.scrollOffset > maxScroll) {
				this.scrollOffset -= lineHeight;
				running = false;
				MainMIDlet.rooms.startLoadNewMessages(ChatStore.roomId);
			}
			break;
		case KEY_NUM0:
			running = false;
			MainMIDlet.rooms.startLoadNewMessages(ChatStore.roomId);
			break;
		}
		System.out.println(this.scrollOffset);
	}

	public final void keyReleased(int keyCode) {
	}

	public final void keyRepeated(int keyCode) {
	}

	public final void pointerPressed(int x, int y) {
		// The press point is kept as the reference that run compares drag positions against.
		pointerX = x;
		pointerY = y;
		if (y >= height - this.lineHeight - 4 && y <= height) {
			if (x < width / 2) {
				MainMIDlet.navigator.showRoomList();
				running = false;
			} else if (x > width / 2) {
				MainMIDlet.navigator.showSendScreen(this);
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// Releasing ends drag scrolling at the next tick of run.
		isDragging = false;
	}

	public final void pointerDragged(int x, int y) {
		isDragging = true;
		dragX = x;
		dragY = y;
	}
}
