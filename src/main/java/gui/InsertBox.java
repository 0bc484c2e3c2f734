/*
 * A text box for writing a message of up to 114 characters to a group chat (mode 0) or a private
 * chat (mode 1). Back returns to that conversation. Send starts MsgThread, which posts the text
 * with the stored uid and password as a form-urlencoded body. If the server answers with a "msg"
 * header of "success", it returns to the conversation; exceptions show a network error alert.
 */
package gui;

import com.norrivia.MainMIDlet;

import gui.control.GUIControler;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import util.LoginData;

public class InsertBox extends TextBox {
    /**
     * The digits used for upper-case percent escapes.
     */
    private static final String HEX = "0123456789ABCDEF";
    private Command back;
    private Command send;
    private int mode;
    private int id;
    private String title;


    public InsertBox(int mode, int id, String title) {
        super("新消息", "", 114, TextField.ANY);
        this.back = new Command("返回", Command.BACK, 1);
        this.send = new Command("发送", Command.ITEM, 1);
        this.mode = mode;
        this.id = id;
        this.title = title;
        this.addCommand(this.back);
        this.addCommand(this.send);
        this.setCommandListener(MainMIDlet.GUI);
    }

    public final void handleCommand(Command command) {
        // Uses the same mode values as the message thread: 0 reopens the group chat and 1 the
        // private chat.
        if (command == this.back) {
            switch (this.mode) {
                case 0: {
                    GUIControler.groupMsg(this.id, this.title);
                    break;
                }
                case 1: {
                    GUIControler.privateMsg(this.id, this.title);
                    break;
                }
            }
        } else if (command == this.send) {
            new Thread(new MsgThread()).start();
        }
    }

    // Percent-encodes text for a form-urlencoded request body
    public static String urlEncode(String s) {
        byte[] bytes;
        try {
            // Encoding works on UTF-8 bytes, so a non-ASCII character becomes several escapes. If
            // UTF-8 is unavailable, the string is returned unencoded.
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns the signed byte into 0..255 so the shift and mask index HEX
            // correctly. For example, byte -61 becomes 195, giving "%C3".
            int c = bytes[i] & 0xff;
            // Letters, digits and - _ . * pass through, and everything else, including space,
            // becomes %XX. For example, "a b" becomes "a%20b".
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '*') {
                out.append((char) c);
            } else {
                out.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
            }
        }
        return out.toString();
    }

    class MsgThread implements Runnable {
        private StringBuffer sb;

        public void run() {
            // A new buffer is made for each run, used first for the body and then replaced for the
            // URL.
            this.sb = new StringBuffer();
            String postmsg = null;
            String url = null;
            // mode 0: group message, mode 1: private message
            switch (InsertBox.this.mode) {
                case 0: {
                    // The group body carries uid, the encoded password, the group id and the text,
                    // e.g. for uid 5, id 12 and text hi it ends in "&id=12&msg=hi".
                    this.sb.append("uid=");
                    this.sb.append(LoginData.UID);
                    this.sb.append("&password=");
                    // Only the password and the message text are percent-encoded; uid and id are
                    // appended as they are.
                    this.sb.append(urlEncode(LoginData.PASSWORD));
                    this.sb.append("&id=");
                    this.sb.append(InsertBox.this.id);
                    this.sb.append("&msg=");
                    this.sb.append(urlEncode(InsertBox.this.getString()));
                    postmsg = this.sb.toString();
                    this.sb = new StringBuffer();
                    this.sb.append("http://chat-server.example:53556");
                    this.sb.append("/api/chat/group/send.php");
                    url = this.sb.toString();
                    break;
                }
                case 1: {
                    // The private body uses rid and content instead of id and msg.
                    this.sb.append("uid=");
                    this.sb.append(LoginData.UID);
                    this.sb.append("&password=");
                    this.sb.append(urlEncode(LoginData.PASSWORD));
                    this.sb.append("&rid=");
                    this.sb.append(InsertBox.this.id);
                    this.sb.append("&content=");
                    this.sb.append(urlEncode(InsertBox.this.getString()));
                    postmsg = this.sb.toString();
                    this.sb = new StringBuffer();
                    this.sb.append("http://chat-server.example:53556");
                    this.sb.append("/api/chat/sendmessage.php");
                    url = this.sb.toString();
                    break;
                }
            }
            try {
                HttpConnection hc = (HttpConnection) Connector.open(
                        url, Connector.READ_WRITE);
                hc.setRequestMethod(HttpConnection.POST);
                hc.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
                hc.setRequestProperty("Accept",
                        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
                hc.setRequestProperty("Accept-language", "zh-CN");
                hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = hc.openOutputStream();
                os.write(postmsg.getBytes("UTF-8"));
                os.flush();
                os.close();
                os = null;
                // Success is read from the "msg" response header, not the body. A missing header
                // makes this comparison throw, and the catch reports that as a network error. Any
                // other value just closes the connection and keeps the text box shown.
                if (hc.getHeaderField("msg").equals("success")) {
                    switch (InsertBox.this.mode) {
                        case 0: {
                            GUIControler.groupMsg(InsertBox.this.id, InsertBox.this.title);
                            break;
                        }
                        case 1: {
                            GUIControler.privateMsg(InsertBox.this.id, InsertBox.this.title);
                            break;
                        }
                    }
                    hc.close();
                    hc = null;
                } else {
                    hc.close();
                    hc = null;
                }
            } catch (Exception e) {
                // Any exception, including a failed connection, prints the trace and shows the
                // network error alert.
                e.printStackTrace();
                GUIControler.openErrorAlert("网络错误");
            }
        }
    }
}
