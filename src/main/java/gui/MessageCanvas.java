/*
 * Shows one group or private chat as a list of speech bubbles on a full-screen canvas, loading
 * pages of messages over HTTP on its own thread. The constructor sets up the layout and starts the
 * thread. run loads a page through initList, then repaints every 100 ms and now and then reloads
 * the first page. initList fills the parallel arrays MSGS, NAME and SELF and the strip arrays my
 * and mh. paint reads them through drawList, which skips them while load is set. Keys scroll pos
 * through mh, move to other pages by restarting the thread, or open a soft-key menu.
 */
package gui;

import com.norrivia.MainMIDlet;

import gui.control.GUIControler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import util.Conf;
import util.LoginData;
import util.SS;
import org.json.JSONArray;
import org.json.JSONObject;

public final class MessageCanvas extends Canvas implements Runnable {
	private int color_sel = 0x004186;
	private javax.microedition.lcdui.Image chat_frame;

	private boolean run;
	private volatile Thread loop;
	/**
	 * clipX, clipY, clipW and clipH give source rectangles inside chat_frame for the bubble
	 * corners: indices 0-3 are the own bubble's top-left, top-right, bottom-left and bottom-right,
	 * and 4-7 the same corners for other senders. my holds each layout strip's running offset and
	 * mh its height.
	 */
	private int[] clipX, clipY, clipW, clipH, my, mh;
	/**
	 * MSGS, NAME and SELF are parallel and indexed by message, oldest-to-newest as reordered in
	 * initList; SELF[i] is true when NAME[i] equals the trimmed LoginData.NAME.
	 */
	private String[] MSGS;
	private String[] NAME;
	private boolean[] SELF;
	private CanvasList command;
	private int sHeight = 0, fontHeight;
	private String[][] text;
	private Font df, tf;
	private boolean cmd;
	private int mode;
	private int id;// rid
	private static final String GMU = "/api/chat/group/message.php";
	private StringBuffer sb;
	/**
	 * page is the page number sent to the server; pos counts how many strips of mh the view is
	 * pushed down, with 0 putting the last strip on the bottom bar.
	 */
	private int page = 0, pos;
	private int width;// 左右气泡宽度

	public static final int MODE_GROUP = 0;
	public static final int MODE_PRIVATE = 1;
	private String title;
	private boolean init;// 点击刷新
	private int dir;// 0为刷新第一页

	private boolean load = false;
	/**
	 * Counts 100 ms ticks down to an automatic refresh, so 1145 ticks is at least about 114.5 s
	 * between reloads.
	 */
	private int refCounter = 1145;

	public MessageCanvas(int mode, int id, String title) {
		super();
		run = true;
		this.setFullScreenMode(true);
		this.mode = mode;
		this.title = title;
		this.id = id;
		pos = 0;
		// 初始化相对布局
		width = 40 + Conf.WIDTH / 3;
		clipX = new int[] { 0, 8, 16, 24, 50, 60, 70, 60 };
		clipY = new int[] { 0, 0, 0, 0, 0, 0, 0, 8 };
		clipW = new int[] { 8, 8, 8, 26, 10, 10, 26, 10 };
		clipH = new int[] { 10, 10, 10, 25, 8, 8, 22, 8 };
		init = true;// 刷新
		text = new String[][] { { "选项", "新消息" }, { "管理", "刷新", "返回" } };
		tf = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		df = Font.getDefaultFont();
		fontHeight = df.getHeight();
		command = new CanvasList(df, text[1], 0, 0x3B99FC, 0xD4D4D4, Conf.WIDTH,
				fontHeight * text[1].length + 4, 0, Conf.HEIGHT - 50 - fontHeight * text[1].length + 4, false);
		try {
			// If the image fails to load, chat_frame stays null.
			chat_frame = javax.microedition.lcdui.Image.createImage("/chat_frame.png");
		} catch (Exception e) {
		}
		this.start();
	}

	public void run() {
		if (init)
			initList(0);
		else
			initList(page);
		// start() replaces loop, so an older thread leaves this loop as soon as a newer one has
		// been started, even though run is true again.
		while (run && loop == Thread.currentThread()) {
			// Post-decrement fires at the tick after reaching zero; an automatic reload is skipped
			// while a load is still running.
			if (refCounter-- == 0) {
				refCounter = 1145;
				if (!load)
					reflush();
			}
			this.repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Drops the bubble image only when the canvas was stopped, not when this thread was just
		// replaced by a restart.
		if (!run)
			chat_frame = null;
	}

	public final void start() {
		this.run = true;
		(loop = new Thread(this)).start();
	}

	public final void stop() {
		this.run = false;
	}

	protected void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, Conf.WIDTH, Conf.HEIGHT);
		drawList(g);
		g.setColor(0x3B99FC);
		// Top and bottom bars share one colour; the chat area between them is what drawList clips
		// to.
		g.fillRect(0, Conf.HEIGHT - fontHeight - 4, Conf.WIDTH, fontHeight + 4);
		g.fillRect(0, 0, Conf.WIDTH, 4 + fontHeight);
		if (cmd) {
			g.setColor(color_sel);
			// While the menu is open, the left half of the bottom bar is highlighted under its
			// label.
			g.fillRect(0, Conf.HEIGHT - fontHeight - 4, Conf.WIDTH / 2, fontHeight + 4);
		}
		g.setColor(0xffffff);
		g.setFont(df);
		g.drawString(title, Conf.WIDTH / 2, 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString(text[0][0], 0, Conf.HEIGHT - fontHeight - 2, 0);
		g.drawString(text[0][1], Conf.WIDTH, Conf.HEIGHT - fontHeight - 2, Graphics.RIGHT | Graphics.TOP);

		if (cmd)
			command.draw(g);
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		// 右软键
		case -22:
		case -7:
			this.stop();
			// Stops the refresh thread before handing this chat's mode, id and title to
			// GUI.insert.
			MainMIDlet.GUI.insert(mode, id, title);
			break;
		// 左软键
		case -21:
		case -6:
			cmd = !cmd;
			break;
		// 确认键
		case -5:
		case KEY_NUM5:
			if (cmd) {
				// Menu indices follow text[1]: 0 calls viewGroup only for group chats, 1 reloads
				// the first page, 2 stops the thread and goes home.
				switch (command.getSelectIndex()) {
				case 0:
					this.cmd = false;
					if (mode == MODE_GROUP)
						MainMIDlet.NET.viewGroup(id, 0, title);
					break;
				case 1:
					this.cmd = false;
					reflush();
					break;
				case 2:
					this.cmd = false;
					this.stop();
					MainMIDlet.GUI.home();
					break;
				}
			}
			break;
		// 下
		case -2:
		case KEY_NUM8:
			if (cmd)
				command.down();
			else {
				// At the bottom edge: on page 0 this reloads page 0, otherwise it loads page - 1
				// and, with dir = 1, opens it scrolled to its last strip.
				if (pos == 0) {
					if (page == 0) {
						init = true;// 刷新
						dir = 0;
						this.stop();
						this.start();
					} else {
						page--;
						init = false;
						dir = 1;
						this.stop();
						this.start();
					}
				} else
					pos--;
			}
			break;
		// 上
		case -1:
		case KEY_NUM2:
			if (cmd)
				command.up();
			else if (mh != null) {
				// Past the last strip the next page is fetched and shown from pos 0; if the server
				// has nothing, initList steps page back.
				if (pos == mh.length) {
					page++;
					dir = 0;
					init = false;
					this.stop();
					this.start();
				} else
					pos++;
			}
			break;
		}
	}

	public final void keyReleased(int keyCode) {
	}

	public final void keyRepeated(int keyCode) {
	}

	/**
	 * Only page 0 is ever reloaded; on other pages both the menu entry and the timer do nothing.
	 */
	private final void reflush() {
		if (page == 0) {// 首页刷新
			init = true;
			dir = 0;
			this.stop();
			this.start();
		}
	}

	/**
	 * Fetches one page of messages, converts them into bubble heights and sets pos; any exception
	 * shows an error alert. The old data stays when the reply is empty or refused.
	 */
	private final void initList(int page) {
		// Makes drawList skip painting while the arrays below are being replaced.
		load = true;
		sb = new StringBuffer();
		String postmsg = null;
		String url = null;
		switch (mode) {
		case 0:// GMU
			sb.append("uid=");
			sb.append(LoginData.UID);
			sb.append("&password=");
			sb.append(InsertBox.urlEncode(LoginData.PASSWORD));
			sb.append("&page=");
			sb.append(page);
			sb.append("&id=");
			sb.append(id);
			postmsg = sb.toString();
			sb = new StringBuffer();
			sb.append("http://chat.example:53556");
			sb.append(GMU);
			url = sb.toString();
			break;
		case 1:// PMU
			sb.append("uid=");
			sb.append(LoginData.UID);
			sb.append("&password=");
			sb.append(InsertBox.urlEncode(LoginData.PASSWORD));
			sb.append("&page=");
			sb.append(page);
			sb.append("&to=");
			sb.append(id);
			postmsg = sb.toString();
			sb = new StringBuffer();
			sb.append("http://chat.example:53556");
			sb.append("/api/chat/privatemessage.php");
			url = sb.toString();
			break;
		}
		try {
			// 初始化连接参数
			HttpConnection hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			hc.setRequestMethod(HttpConnection.POST);
			hc.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
			hc.setRequestProperty("Accept",
					"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
			hc.setRequestProperty("Accept-language", "zh-CN");
			hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 输出流
			OutputStream os = hc.openOutputStream();
			os.write(postmsg.getBytes("UTF-8"));
			os.flush();
			os.close();
			os = null;
			// 获取返回值
			int code = hc.getResponseCode();
			// A reply counts only when the status is 200 and the header msg equals success;
			// anything else leaves the current data as it was.
			if (code == HttpConnection.HTTP_OK && hc.getHeaderField("msg").equals("success")) {// 直接读取
				InputStream input = hc.openInputStream();
				byte[] bytes = null;
				byte[] buffer = new byte[1024];
				int len = 0;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				while ((len = input.read(buffer)) != -1) {
					dos.write(buffer, 0, len);
				}
				dos.close();
				dos = null;
				input.close();
				input = null;
				hc.close();
				hc = null;
				bytes = baos.toByteArray();
				String data = new String(bytes, "UTF-8");
				StringBuffer sbData = new StringBuffer(data);
				// The first character of the body is always dropped before the JSON is checked or
				// parsed.
				sbData.deleteCharAt(0);
				data = sbData.toString();
				// No messages: pos resets and a page advanced by the up key is stepped back, so
				// page again names the page still on screen.
				if (data.trim().equals("{\"data\":}") || data.length() < 7) {
					// 无内容
					System.out.println("无内容");
					pos = 0;
					if (page != 0)
						page--;
					return;
				}
				JSONObject jo = new JSONObject(data);
				JSONArray ja = jo.getJSONArray("data");
				// 处理加工信息
				int length = ja.length();
				String[] temp = new String[length];
				String[] tempname = new String[length];
				SELF = new boolean[length];
				for (int i = 0; i < length; i++) {
					JSONObject item = ja.getJSONObject(i);
					temp[i] = item.getString("content");
					tempname[i] = item.getString("name");
				}
				ja = null;
				jo = null;
				MSGS = new String[length];
				NAME = new String[length];
				System.gc();
				// 处理消息内容
				for (int i = 0; i < length; i++) {
					// Reverses the server's order so the last array entry is drawn lowest on
					// screen.
					MSGS[i] = temp[length - 1 - i];
					NAME[i] = tempname[length - 1 - i];
					if (NAME[i].equals(LoginData.NAME.trim()))
						SELF[i] = true;
					else
						SELF[i] = false;
				}
				temp = null;
				tempname = null;
				System.gc();
				// 处理消息方格
				int mhLen = 0;
				Vector heights = new Vector();
				for (int i = 0; i < length; i++) {
					// Height per message is 55 (own) or 50 (others) plus one line per wrapped row
					// and one for the name, e.g. 3 rows at fontHeight 16 give 55 + 4 * 16 = 119.
					String[] sp = SS.wrapString(MSGS[i], width, df);
					if (SELF[i]) {
						int h = 55 + (sp.length + 1) * fontHeight;
						sHeight += h;
						// A bubble taller than the chat area is split into two strips, so mh can
						// be longer than MSGS. For example, with a 320 px screen and fontHeight
						// 16, the cap is 280, and h = 300 becomes 280 and 20.
						if (h > Conf.HEIGHT - fontHeight * 2 - 8) {
							mhLen += 2;
							heights.addElement(new Integer(Conf.HEIGHT - fontHeight * 2 - 8));
							heights.addElement(new Integer(h - (Conf.HEIGHT - fontHeight * 2 - 8)));
						} else {
							mhLen++;
							heights.addElement(new Integer(h));
						}
					} else {
						int h = 50 + (sp.length + 1) * fontHeight;
						sHeight += h;
						if (h > Conf.HEIGHT - fontHeight * 2 - 8) {
							mhLen += 2;
							heights.addElement(new Integer(Conf.HEIGHT - fontHeight * 2 - 8));
							heights.addElement(new Integer(h - (Conf.HEIGHT - fontHeight * 2 - 8)));
						} else {
							mhLen++;
							heights.addElement(new Integer(h));
						}
					}
				}
				my = new int[mhLen];
				mh = new int[mhLen];
				int sum = 0;
				// Prefix sums: heights 119, 90 give my = {0, 119}.
				for (int i = 0; i < mhLen; i++) {
					Integer heightItem = (Integer) heights.elementAt(i);
					my[i] = sum;
					mh[i] = heightItem.intValue();
					sum += mh[i];
				}
				heights = null;
				// dir 0 shows the newest strip at the bottom; dir 1 starts scrolled to the oldest.
				if (dir == 0)// 刷新回第一页
					pos = 0;
				else
					pos = mh.length - 1;
				load = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			GUIControler.openErrorAlert("发生错误:" + e.getMessage());
		} finally {
			// Also clears the flag after the early return, a refused reply or an exception.
			load = false;
		}
	}

	/**
	 * Draws bubbles top to bottom, with the whole list shifted by pos strips. The heights must
	 * match initList's formulas or the bottom alignment breaks.
	 */
	private final void drawList(Graphics g) {
		if (MSGS == null || load)
			return;
		// Keeps bubbles from drawing over the title and soft-key bars.
		g.setClip(0, fontHeight + 4, Conf.WIDTH, Conf.HEIGHT - 8 - fontHeight * 2);
		// Starts at the top of the bottom bar and subtracts every strip height, so the last bubble
		// ends on the bar. Each of the first pos strips then pushes the list down by its height.
		int mPoint = Conf.HEIGHT - 4 - fontHeight;
		int selfX = Conf.WIDTH - width;
		// 计算起始位置
		for (int i = 0; i < mh.length; i++) {
			mPoint -= mh[i];
		}
		for (int i = 0; i < pos; i++) {// 移到pos
			mPoint += mh[i];
		}
		for (int i = 0; i < SELF.length; i++) {
			String[] sp = SS.wrapString(MSGS[i], width, df);
			if (SELF[i]) {
				int h = 55 + (sp.length + 1) * fontHeight;
				// 气泡正文区
				g.setColor(0x3B99FC);
				g.fillRect(Conf.WIDTH - 26 - width, mPoint, width, 20 + fontHeight * sp.length);
				g.fillRect(Conf.WIDTH - 34 - width, mPoint + 10, width + 16, fontHeight * sp.length);
				// 左上角
				g.setClip(Conf.WIDTH - 26 - width - 8, mPoint, 8, 10);
				// Shifting the image by the source offset puts region (clipX[k], clipY[k]) of
				// chat_frame exactly inside the clip window.
				g.drawImage(chat_frame, Conf.WIDTH - 26 - width - 8 - clipX[0], mPoint - clipY[0], 0);
				// 右上角
				g.setClip(Conf.WIDTH - 26, mPoint, 8, 10);
				g.drawImage(chat_frame, Conf.WIDTH - 26 - clipX[1], mPoint - clipY[1], 0);
				// 左下角
				g.setClip(Conf.WIDTH - 26 - width - 8, mPoint + 10 + sp.length * fontHeight, 8, 10);
				g.drawImage(chat_frame, Conf.WIDTH - 26 - width - 8 - clipX[2],
						mPoint + 10 + sp.length * fontHeight - clipY[2], 0);
				// 右下角
				g.setClip(Conf.WIDTH - 26 - 18, mPoint + 10 + sp.length * fontHeight, 26, 25);
				g.drawImage(chat_frame, Conf.WIDTH - 26 - 18 - clipX[3],
						mPoint + 10 + sp.length * fontHeight - clipY[3], 0);
				// 还原操作,绘制正文
				g.setClip(0, fontHeight + 4, Conf.WIDTH, Conf.HEIGHT - 8 - fontHeight * 2);
				int sh = 0;
				g.setColor(0x000000);
				g.drawString(NAME[i], Conf.WIDTH, mPoint + 10 + 26 + fontHeight * sp.length,
						Graphics.RIGHT | Graphics.TOP);
				for (int j = 0; j < sp.length; j++) {
					g.drawString(sp[j], Conf.WIDTH - 26 - width, mPoint + 10 + sh, 0);
					sh += fontHeight;
				}
				// 结束
				mPoint += h;
			} else {
				int h = 50 + (sp.length + 1) * fontHeight;
				// 气泡正文区
				g.setColor(0xe0e0e0);
				// Other senders' bubbles are left-aligned at x = 25, with the name under the
				// bubble at the left edge.
				g.fillRect(25, mPoint + 8, width, sp.length * fontHeight);
				g.fillRect(35, mPoint, width - 20, sp.length * fontHeight + 16);
				// 左上角
				g.setClip(25, mPoint, 10, 8);
				g.drawImage(chat_frame, 25 - clipX[4], mPoint - clipY[4], 0);
				// 右上角
				g.setClip(15 + width, mPoint, 10, 8);
				g.drawImage(chat_frame, 15 + width - clipX[5], mPoint - clipY[5], 0);
				// 左下角
				g.setClip(20, mPoint + 8 + sp.length * fontHeight, 25, 22);
				g.drawImage(chat_frame, 20 - clipX[6], mPoint + 8 + sp.length * fontHeight - clipY[6], 0);
				// 右下角
				g.setClip(width + 15, mPoint + 8 + sp.length * fontHeight, 10, 8);
				g.drawImage(chat_frame, width + 15 - clipX[7], mPoint + 8 + sp.length * fontHeight - clipY[7], 0);
				// 还原操作,绘制正文
				g.setClip(0, fontHeight + 4, Conf.WIDTH, Conf.HEIGHT - 8 - fontHeight * 2);
				int sh = 0;
				g.setColor(0x000000);
				g.drawString(NAME[i], 0, mPoint + 30 + fontHeight * sp.length, 0);
				for (int j = 0; j < sp.length; j++) {
					g.drawString(sp[j], 35, mPoint + 8 + sh, 0);
					sh += fontHeight;
				}
				// 结束
				mPoint += h;
			}
		}
		// Restores the full clip so paint's bars and labels are not cut off.
		g.setClip(0, 0, Conf.WIDTH, Conf.HEIGHT);
	}
}
