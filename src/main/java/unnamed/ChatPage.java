/*
 * Shows one group or private conversation on a canvas, fetching a page of messages by HTTP POST on
 * a background thread and drawing them as bubbles between a title bar and a soft-key bar. The run
 * loop performs a load whenever loadPending is set and periodically reloads page 0. Key handlers
 * change page, fromStart and direction, then restart the thread so that its next iteration calls
 * loadMessages. loadMessages rebuilds the parallel arrays senderNames, messageTexts and
 * isOwnMessage plus the rowHeights scroll table, which paintMessages reads except while loading is
 * set. Leaving the screen goes through MainMIDlet.navigator after running is cleared.
 */
package unnamed;

import com.norrivia.MainMIDlet;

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
import javax.microedition.lcdui.Image;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Conf;
import util.LoginData;
import util.SS;

public final class ChatPage extends Canvas implements Runnable {
    private int contentHeight = 0;
    private Font font;
    private String title;
    private boolean running = true;
    /**
     * Identity of the current worker. run exits once this no longer refers to the executing
     * thread, which is how startThread replaces a worker without waiting for the old one.
     */
    private volatile Thread loop;
    private boolean fromStart;
    /**
     * senderNames, messageTexts and isOwnMessage are parallel by index and are rebuilt together by
     * each successful load.
     */
    private String senderNames[];
	private String messageTexts[];
	private int lineHeight;
    private int bubbleWidth;
    private Image frameImage;
    /**
     * Source positions of the corner and tail tiles inside frameImage. Entries 0 to 3 serve
     * own-message bubbles and 4 to 7 the other party's; each tile is drawn by shifting the whole
     * image so the tile lands under a small clip.
     */
    private int frameOffsetX[];
    private int frameOffsetY[];
    private int chatType;//聊天类型，0群聊，1私聊
    private int targetId;//那个群或用户的id
    private boolean isOwnMessage[];
    private boolean loadPending = false;
    private int page = 0;
    private boolean loading = false;
    /**
     * Number of leading rows whose heights are added back to the start position in paintMessages.
     * At 0 the content is bottom-aligned to the footer, and each increment moves everything down
     * by one row.
     */
    private int scrollIndex;
    /**
     * Scroll rows in message order. A message taller than the visible area takes two entries, so
     * the sum still equals the total drawn height.
     */
    private int rowHeights[];
    private int rowTops[];
    private StringBuffer requestBuilder;
    /**
     * The first row holds the two footer labels, and the second holds the action menu entries,
     * whose indexes keyPressed switches on.
     */
    private String menuLabels[][] = {
        {"选项", "新消息"},
        {"管理", "刷新","返回"}
    };
    private boolean menuOpen;
    /**
     * Countdown of run iterations until an automatic reload. With the 100 ms sleep, 1145 gives
     * roughly two minutes between refreshes.
     */
    private int refreshCounter = 1145;
    private ListMenu actionMenu;
    /**
     * Sets where loadMessages places the view after a load: 0 resets scrollIndex to 0, and 1 puts
     * it on the last row.
     */
    private int direction;
    private int highlightColor = 0x4186;
    public ChatPage(int chatType, int targetId, String title) {
        setFullScreenMode(true);
        this.chatType = chatType;
        this.title = title;
        this.targetId = targetId;
		scrollIndex = 0;
        // The bubble width grows with the screen: for a 240-pixel-wide screen it is 40 + 240/3 =
        // 120 pixels.
        bubbleWidth = 40+Conf.WIDTH/3;
        frameOffsetX = new int[]{0, 8, 16, 24, 50, 60, 70, 60};
        frameOffsetY = new int[]{0, 0, 0, 0, 0, 0, 0,8};
        this.fromStart = true;
        this.font = Font.getDefaultFont();
        lineHeight = this.font.getHeight();
        actionMenu = new ListMenu(this.font, menuLabels[1], 0, 0x3b99fc, 0xd4d4d4, Conf.WIDTH, this.font.getHeight() * menuLabels[1].length + 4, 0, Conf.HEIGHT - 50 - this.font.getHeight() * menuLabels[1].length + 4, false);
        try {
            // A missing or unreadable image is ignored and leaves frameImage null.
            frameImage = Image.createImage("/chat_frame.png");
        } catch (Exception e) {}
        // Because fromStart is already true, setting the flag before the thread starts makes the
        // first loop iteration fetch page 0.
        loadPending = true;
        startThread();
    }

    public final void run() {
        // The loop also ends when loop has been replaced by a newer thread, so an older worker
        // stops at its next check after a restart.
        while (running && loop == Thread.currentThread()) {
            if (loadPending) {
                loadPending = false;
                // fromStart forces page 0 whatever the page field holds; the down key on page 0
                // and reload use it to fetch the first page again.
                if (fromStart) {
                    loadMessages(0);
                } else {
                    loadMessages(page);
                }
            }
            // Because of the post-decrement, the reload fires when the counter reads 0, on the
            // 1146th iteration, and the counter is then rearmed. A load already in progress
            // suppresses that round.
            if (refreshCounter-- == 0) {
                refreshCounter = 1145;
                if (!loading) {
                    reload();
                }
            }
            // Repainting on every 100 ms tick keeps the screen current after loads and menu
            // changes, so the key handlers never call repaint themselves.
            repaint();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Only a real stop drops the image. A worker superseded by startThread finds running true
        // again and leaves the image for its successor.
        if (!running) {
            frameImage = null;
        }
    }

    private void startThread() {
        // running must go back to true here because callers clear it first. The new thread is
        // stored in loop before it starts, so the previous thread fails its identity check.
        running = true;
        (loop = new Thread(this)).start();
    }

    public final void stop() {
        running = false;
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, Conf.WIDTH, Conf.HEIGHT);
        // Messages are painted first so that the header and footer bars drawn afterwards cover any
        // tile or text that spills outside the content area.
        paintMessages(g);
		
		g.setColor(0x3b99fc);
        g.fillRect(0, Conf.HEIGHT - this.font.getHeight() - 4, Conf.WIDTH, this.font.getHeight() + 4);
        g.fillRect(0, 0, Conf.WIDTH, 4 + this.font.getHeight());
        if (menuOpen) {
            g.setColor(highlightColor);
            // Only the left half of the footer is highlighted, matching the half that
            // pointerPressed uses to toggle the menu.
            g.fillRect(0, Conf.HEIGHT - this.font.getHeight() - 4, Conf.WIDTH / 2, this.font.getHeight() + 4);
        }
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString(title, Conf.WIDTH / 2, 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString(menuLabels[0][0], 0, Conf.HEIGHT - this.font.getHeight() - 2, Graphics.LEFT | Graphics.TOP);
        g.drawString(menuLabels[0][1], Conf.WIDTH, Conf.HEIGHT - this.font.getHeight() - 2, Graphics.RIGHT | Graphics.TOP);
        if (menuOpen) {
            // The menu is drawn last so that it sits over both the messages and the footer.
            actionMenu.paint(g);
        }
    }

    private void paintMessages(Graphics g) {
        // Returning while loading keeps paint from reading arrays that loadMessages is replacing
        // one by one.
        if (messageTexts == null || loading) {
            return;
        }
        // Clips to the band between the two bars: its top is font height + 4, and its height is
        // HEIGHT - 8 - 2 * font height.
        g.setClip(0, this.font.getHeight() + 4, Conf.WIDTH, Conf.HEIGHT - 8 - (this.font.getHeight() << 1));
        // Starts at the footer's top edge minus the total row height, then adds back the rows
        // before scrollIndex. For example, with HEIGHT 320, font height 16 and rows 100 and 80,
        // the start is 300 - 180 = 120, and with scrollIndex 1 it is 220.
        int yPos = Conf.HEIGHT - 4 - this.font.getHeight();
        for (int i = 0; i < rowHeights.length; i++) {
            yPos -= rowHeights[i];
        }
        for (int i = 0; i < scrollIndex; i++) {
            yPos += rowHeights[i];
        }
        for (int i = 0; i < isOwnMessage.length; i++) {
        	// The lines are recomputed on every paint with the same width and font that
        	// loadMessages used, so the heights drawn here agree with rowHeights.
        	String lines[] = SS.wrapString(messageTexts[i], bubbleWidth, font);
            if (isOwnMessage[i]) {
                // For example, 2 lines at lineHeight 16 give 55 + 3 * 16 = 103 pixels.
                int messageHeight = 55 + (lines.length + 1) * this.lineHeight;
                g.setColor(0x3b99fc);
                // The two rectangles form a cross whose empty 8 by 10 corners are then filled with
                // rounded tiles. The bottom-right tile is a larger 26 by 25 piece.
                g.fillRect(Conf.WIDTH - 26 - this.bubbleWidth, yPos, this.bubbleWidth, 20 + this.lineHeight * lines.length);
                g.fillRect(Conf.WIDTH - 34 - this.bubbleWidth, yPos + 10, this.bubbleWidth + 16, this.lineHeight * lines.length);
                // Each tile is drawn by clipping to its target rectangle and offsetting the image
                // by the tile's frameOffset position. The content clip is restored afterwards.
                g.setClip(Conf.WIDTH - 26 - this.bubbleWidth - 8, yPos, 8, 10);
                g.drawImage(frameImage, Conf.WIDTH - 26 - this.bubbleWidth - 8 - this.frameOffsetX[0], yPos - this.frameOffsetY[0], Graphics.TOP | Graphics.LEFT);
                g.setClip(Conf.WIDTH - 26, yPos, 8, 10);
                g.drawImage(frameImage, Conf.WIDTH - 26 - this.frameOffsetX[1], yPos - this.frameOffsetY[1], Graphics.TOP | Graphics.LEFT);
                g.setClip(Conf.WIDTH - 26 - this.bubbleWidth - 8, yPos + 10 + lines.length * this.lineHeight, 8, 10);
                g.drawImage(frameImage, Conf.WIDTH - 26 - this.bubbleWidth - 8 - this.frameOffsetX[2], yPos + 10 + lines.length * this.lineHeight - this.frameOffsetY[2], Graphics.TOP | Graphics.LEFT);
                g.setClip(Conf.WIDTH - 26 - 18, yPos + 10 + lines.length * this.lineHeight, 26, 25);
                g.drawImage(frameImage, Conf.WIDTH - 26 - 18 - this.frameOffsetX[3], yPos + 10 + lines.length * this.lineHeight - this.frameOffsetY[3], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, this.font.getHeight() + 4, Conf.WIDTH, Conf.HEIGHT - 8 - (this.font.getHeight() << 1));
                int offset = 0;
                g.setColor(0);
                // The sender name is right-aligned below the bubble, 36 pixels past the text
                // block.
                g.drawString(senderNames[i], Conf.WIDTH, yPos + 10 + 26 + this.lineHeight * lines.length, Graphics.RIGHT | Graphics.TOP);
                for (int j = 0; j < lines.length; j++) {
                    g.drawString(lines[j], Conf.WIDTH - 26 - this.bubbleWidth, yPos + 10 + offset, Graphics.LEFT | Graphics.TOP);
                    offset += this.lineHeight;
                }
                yPos += messageHeight;
            } else {
                // The other party's bubble is 5 pixels shorter: 2 lines at lineHeight 16 give 50 +
                // 48 = 98.
                int messageHeight = 50 + (lines.length + 1) * this.lineHeight;
                g.setColor(0xe0e0e0);
                // This is the mirrored cross, with a full-width band from x 25 and a narrower band
                // from x 35. It leaves 10 by 8 corners, and the bottom-left tile is a 25 by 22
                // piece.
                g.fillRect(25, yPos + 8, this.bubbleWidth, lines.length * this.lineHeight);
                g.fillRect(35, yPos, this.bubbleWidth - 20, lines.length * this.lineHeight + 16);
                g.setClip(25, yPos, 10, 8);
                g.drawImage(frameImage, 25 - this.frameOffsetX[4], yPos - this.frameOffsetY[4], Graphics.TOP | Graphics.LEFT);
                g.setClip(15 + this.bubbleWidth, yPos, 10, 8);
                g.drawImage(frameImage, 15 + this.bubbleWidth - this.frameOffsetX[5], yPos - this.frameOffsetY[5], Graphics.TOP | Graphics.LEFT);
                g.setClip(20, yPos + 8 + lines.length * this.lineHeight, 25, 22);
                g.drawImage(frameImage, 20 - this.frameOffsetX[6], yPos + 8 + lines.length * this.lineHeight - this.frameOffsetY[6], Graphics.TOP | Graphics.LEFT);
                g.setClip(bubbleWidth + 15, yPos + 8 + lines.length * this.lineHeight, 10, 8);
                g.drawImage(frameImage, bubbleWidth + 15 - this.frameOffsetX[7], yPos + 8 + lines.length * this.lineHeight - this.frameOffsetY[7], Graphics.TOP | Graphics.LEFT);
                g.setClip(0, this.font.getHeight() + 4, Conf.WIDTH, Conf.HEIGHT - 8 - (this.font.getHeight() << 1));
                int offset = 0;
                g.setColor(0);
                g.drawString(senderNames[i], 0, yPos + 30 + this.lineHeight * lines.length, Graphics.LEFT | Graphics.TOP);
                for (int j = 0; j < lines.length; j++) {
                    g.drawString(lines[j], 35, yPos + 8 + offset, Graphics.LEFT | Graphics.TOP);
                    offset += this.lineHeight;
                }
                yPos += messageHeight;
            }
        }
		// The full-screen clip is restored so that the bars drawn afterwards in paint are not cut
		// off.
		g.setClip(0, 0, Conf.WIDTH, Conf.HEIGHT);
    }

    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // These key codes toggle the action menu, matching the left label in the footer.
            case -21:
            case -6:
                menuOpen = !menuOpen;
                break;
            case -7:
            case -22:
                // Clearing running before showing the composer stops the worker, which releases
                // frameImage at its next check.
                this.running = false;
        		MainMIDlet.navigator.showComposer(chatType, targetId, title);
                break;
            case KEY_NUM2:
            case -1:
                // While the menu is open, the up and down keys only move its selection.
                if(menuOpen){
                	actionMenu.moveUp();
                	break;
                }
                if (rowHeights == null) {
                    break;
                }
                // Once every row has been added back, another up press requests the next page and
                // restarts the worker, so the new page opens with scrollIndex 0.
                if (this.scrollIndex == rowHeights.length) {
                    this.page++;
                    this.direction = 0;
                    this.fromStart = false;
                    this.loadPending = true;
                    this.running = false;
                    startThread();
                } else {
                    this.scrollIndex++;
                }
                break;
            case KEY_NUM8:
            case -2:
                if(menuOpen){
                	actionMenu.moveDown();
                	break;
                }
                // A down press at scrollIndex 0 on page 0 reloads the first page. On a later page
                // it goes to page - 1 with direction 1, so that page opens on its last row.
                if (this.scrollIndex == 0) {
                    if (this.page == 0) {
                        this.fromStart = true;
                        this.direction = 0;
                        this.loadPending = true;
                        this.running = false;
                        startThread();
                    } else {
                        this.page--;
                        this.fromStart = false;
                        this.direction = 1;
                        this.loadPending = true;
                        this.running = false;
                        startThread();
                    }
                } else {
                    this.scrollIndex--;
                }
                break;
            case KEY_NUM5:
            case -5:
            	// The select key acts only while the menu is open, and only on the highlighted
            	// entry.
            	if(menuOpen)
                switch(actionMenu.getSelectedIndex()){
                case 0:
                	menuOpen = false;
                // Entry 0 opens the member list only for a group chat; for a private chat it just
                // closes the menu.
                if(chatType == 0)
                	MainMIDlet.chat.startGroupUsers(targetId,0,title);
                break;
                case 1:
            		menuOpen = false;
            		reload();
                return;
                case 2:
            		menuOpen = false;
            		this.running = false;
            		MainMIDlet.navigator.showChat();
                break;
                
                }
                break;
        }
    }

    public final void keyReleased(int keyCode) {}

    public final void keyRepeated(int keyCode) {}

    private final void reload() {
        // Acts only on page 0, so both the automatic refresh and the menu's refresh entry do
        // nothing while a later page is shown.
        if (this.page == 0) {
            this.loadPending = true;
            this.fromStart = true;
            this.direction = 0;
            this.running = false;
            startThread();
        }
    }

    public final void pointerPressed(int x, int y) {
    	// Only taps inside the footer bar count. The left half toggles the menu, and the right
    	// half stops the worker and opens the composer; menu entries cannot be chosen by touch.
    	if(y>=Conf.HEIGHT - this.font.getHeight() - 4&&y<=Conf.HEIGHT)if(x<=Conf.WIDTH / 2){
    		menuOpen = !menuOpen;
		}else{
			this.running = false;
    		MainMIDlet.navigator.showComposer(chatType, targetId, title);
		}
    }

    public final void pointerReleased(int x, int y) {}

    public final void pointerDragged(int x, int y) {}

    private final void loadMessages(int page) {
        // Runs on the worker thread. loading stays set for the whole call and is cleared in
        // finally, so paint skips the arrays and run skips its automatic reload meanwhile.
        loading = true;
        requestBuilder = new StringBuffer();
        String postData = null;
        String apiUrl = null;
        // The form body carries the credentials and page number, plus the group id as id for
        // chatType 0 or the peer's id as to for chatType 1. apiUrl is set to the matching
        // endpoint.
        switch (chatType) {
            case 0:
                requestBuilder.append("uid=");
                requestBuilder.append(LoginData.UID);
                requestBuilder.append("&password=");
                requestBuilder.append(MessageSender.encode(LoginData.PASSWORD));
                requestBuilder.append("&page=");
                requestBuilder.append(page);
                requestBuilder.append("&id=");
                requestBuilder.append(this.targetId);
                postData = requestBuilder.toString();
                requestBuilder = new StringBuffer();
                requestBuilder.append("http://www.chat.example");
                requestBuilder.append("/api/chat/group/message.php");
                apiUrl = requestBuilder.toString();
                break;
            case 1:
                requestBuilder.append("uid=");
                requestBuilder.append(LoginData.UID);
                requestBuilder.append("&password=");
                requestBuilder.append(MessageSender.encode(LoginData.PASSWORD));
                requestBuilder.append("&page=");
                requestBuilder.append(page);
                requestBuilder.append("&to=");
                requestBuilder.append(this.targetId);
                postData = requestBuilder.toString();
                requestBuilder = new StringBuffer();
                requestBuilder.append("http://www.chat.example");
                requestBuilder.append("/api/chat/privatemessage.php");
                apiUrl = requestBuilder.toString();
                break;
        }
        HttpConnection connection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            // 创建POST连接
            connection = (HttpConnection) Connector.open(apiUrl, Connector.READ_WRITE);
            connection.setRequestMethod("POST");

            // 设置请求头
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            connection.setRequestProperty("Accept-language", "zh-CN");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // 发送POST参数
            outputStream = connection.openOutputStream();
            outputStream.write(postData.getBytes("UTF-8"));
            outputStream.flush();
            outputStream.close();
            int responseCode = connection.getResponseCode();
            // 处理响应
            if (responseCode == HttpConnection.HTTP_OK) {
                String msg = connection.getHeaderField("msg");
                if (msg.equals("success")) {
                    inputStream = connection.openInputStream();
                    // The body is copied in 1024-byte chunks until end of stream, then decoded as
                    // UTF-8.
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(byteArrayOutputStream);
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        dos.write(buffer, 0, len);
                    }
                    dos.close();
                    inputStream.close();
                    connection.close();
                    byte[] dataBytes = byteArrayOutputStream.toByteArray();
                    String rawResponse = new String(dataBytes, "UTF-8");
                    StringBuffer cleanedResponse = new StringBuffer(rawResponse);
                    // The first character of the body is removed before any check or parse.
                    cleanedResponse.deleteCharAt(0);
                    rawResponse = cleanedResponse.toString();
                    // An empty payload, either the literal data-without-value object or fewer than
                    // 7 characters, resets scrollIndex and returns, keeping the previous arrays.
                    if (rawResponse.trim().equals("{\"data\":}") || rawResponse.length() < 7) {
                        System.out.println("无内容");
                        this.scrollIndex = 0;
                        return;
                    }
                    JSONObject responseJson = new JSONObject(rawResponse);
                    JSONArray dataArray = responseJson.getJSONArray("data");
                    String rawContents[] = new String[dataArray.length()];
                    String rawSenderNames[] = new String[dataArray.length()];
                    isOwnMessage = new boolean[dataArray.length()];
                    for (int i = 0; i < rawContents.length; i++) {
                        JSONObject item = dataArray.getJSONObject(i);
                        rawContents[i] = item.getString("content");
                        rawSenderNames[i] = item.getString("name");
                    }
                    messageTexts = new String[rawContents.length];
                    senderNames = new String[rawSenderNames.length];
                    System.gc();
                    // Messages are stored in the reverse of the response order. A message counts
                    // as one's own when its name equals the logged-in name; only the logged-in
                    // name is trimmed.
                    for (int i = 0; i < rawContents.length; i++) {
                        messageTexts[i] = rawContents[rawContents.length - 1 - i];
                        senderNames[i] = rawSenderNames[rawSenderNames.length - 1 - i];
                        if (senderNames[i].equals(LoginData.NAME.trim())) {
                            isOwnMessage[i] = true;
                        } else {
                            isOwnMessage[i] = false;
                        }
                    }
                    System.gc();
                    int rowCount = 0;
                    Vector itemList = new Vector();
                    for (int i = 0; i < messageTexts.length; i++) {
                        String lines[] = SS.wrapString(messageTexts[i], bubbleWidth, font);
                        if (isOwnMessage[i]) {
                            int messageHeight = 55 + (lines.length + 1) * this.lineHeight;
                            this.contentHeight += messageHeight;
                            // A message taller than the visible area (HEIGHT - 2 * lineHeight - 8)
                            // becomes one full-area row plus a remainder row. With HEIGHT 320 and
                            // lineHeight 16 the area is 280, so a 343-pixel message yields rows
                            // 280 and 63.
                            if (messageHeight > Conf.HEIGHT - (this.lineHeight << 1) - 8) {
                                rowCount += 2;
                                itemList.addElement(new Integer(Conf.HEIGHT - (this.lineHeight << 1) - 8));
                                itemList.addElement(new Integer(messageHeight - (Conf.HEIGHT - (this.lineHeight << 1) - 8)));
                            } else {
                                rowCount++;
                                itemList.addElement(new Integer(messageHeight));
                            }
                        } else {
                            int messageHeight = 50 + (lines.length + 1) * this.lineHeight;
                            this.contentHeight += messageHeight;
                            if (messageHeight > Conf.HEIGHT - (this.lineHeight << 1) - 8) {
                                rowCount += 2;
                                itemList.addElement(new Integer(Conf.HEIGHT - (this.lineHeight << 1) - 8));
                                itemList.addElement(new Integer(messageHeight - (Conf.HEIGHT - (this.lineHeight << 1) - 8)));
                            } else {
                                rowCount++;
                                itemList.addElement(new Integer(messageHeight));
                            }
                        }
                    }
                    // rowTops holds each row's cumulative start offset; for example, heights 100
                    // and 80 give tops 0 and 100.
                    this.rowTops = new int[rowCount];
                    this.rowHeights = new int[rowCount];
                    int currentTop = 0;
                    for (int i = 0; i < rowCount; i++) {
                        Integer item = (Integer) itemList.elementAt(i);
                        this.rowTops[i] = currentTop;
                        this.rowHeights[i] = item.intValue();
                        currentTop += this.rowHeights[i];
                    }
                    if (direction == 0) {
                        this.scrollIndex = 0;
                    } else {
                        this.scrollIndex = this.rowHeights.length - 1;
                    }
                }
            }
        } catch (Exception e) {
        	e.printStackTrace();
            ScreenNavigator.showError("发生错误:" + e.getMessage());
        } finally {
            loading = false;
            try {
                // Exceptions from this close are ignored, including those from closing a second
                // time after the success path has already closed the connection.
                connection.close();
            } catch (Exception e) {}
        }
    }
}
