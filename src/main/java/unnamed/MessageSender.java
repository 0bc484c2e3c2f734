/*
 * Sends the text of one MessageComposer as a form-encoded HTTP POST on its own thread, then goes
 * back to the group or private chat screen chosen by the composer's mode. run builds the body and
 * endpoint path from the mode and writes the body as UTF-8. A response header msg equal to success
 * counts as delivered; any other value closes the connection and shows an error first, and an
 * exception is only logged. Every path stops the shared SendingCanvas loop before navigating.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import util.LoginData;

final class MessageSender implements Runnable {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Holds the request body first and is then replaced to build the URL.
     */
    private StringBuffer buffer;

    private MessageComposer owner;

    MessageSender(MessageComposer owner) {
        this.owner = owner;
    }

    public final void run() {
        this.buffer = new StringBuffer();
        String body = null;
        String url = null;
        switch(MessageComposer.getMode(this.owner)) {
            case 0:
                // Group send: the UID and target id go in as they are, while the password and
                // message text are percent-encoded.
                this.buffer.append("uid=");
                this.buffer.append(LoginData.UID);
                this.buffer.append("&password=");
                this.buffer.append(encode(LoginData.PASSWORD));
                this.buffer.append("&id=");
                this.buffer.append(MessageComposer.getTargetId(this.owner));
                this.buffer.append("&msg=");
                this.buffer.append(encode(this.owner.getString()));
                body = this.buffer.toString();
                this.buffer = new StringBuffer();
                this.buffer.append("http://www.chat.example");
                this.buffer.append("/api/chat/group/send.php");
                url = this.buffer.toString();
                break;
            case 1:
                // Private send uses rid and content in place of id and msg.
                this.buffer.append("uid=");
                this.buffer.append(LoginData.UID);
                this.buffer.append("&password=");
                this.buffer.append(encode(LoginData.PASSWORD));
                this.buffer.append("&rid=");
                this.buffer.append(MessageComposer.getTargetId(this.owner));
                this.buffer.append("&content=");
                this.buffer.append(encode(this.owner.getString()));
                body = this.buffer.toString();
                this.buffer = new StringBuffer();
                this.buffer.append("http://www.chat.example");
                this.buffer.append("/api/chat/sendmessage.php");
                url = this.buffer.toString();
        }

        try {
            // READ_WRITE is needed because the body is written through the connection's output
            // stream.
            HttpConnection connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            connection.setRequestProperty("Accept-language", "zh-CN");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream stream = connection.openOutputStream();
            stream.write(body.getBytes("UTF-8"));
            stream.flush();
            stream.close();
            // the server reports the result in the "msg" response header
            if("success".equals(connection.getHeaderField("msg"))) {
                MainMIDlet.navigator.sendingCanvas.running = false;
                switch(MessageComposer.getMode(this.owner)) {
                    case 0:
                       ScreenNavigator.showGroupChat(MessageComposer.getTargetId(this.owner), MessageComposer.getTargetName(this.owner));
                       break;
                    case 1:
                       ScreenNavigator.showPrivateChat(MessageComposer.getTargetId(this.owner), MessageComposer.getTargetName(this.owner));
                }

                connection.close();
            } else {
                // Stops the animation and closes the connection before the error is shown and the
                // chat screen reopens.
                MainMIDlet.navigator.sendingCanvas.running = false;
                connection.close();
                ScreenNavigator.showError("\u53d1\u9001\u5931\u8d25");
                switch(MessageComposer.getMode(this.owner)) {
                    case 0:
                       ScreenNavigator.showGroupChat(MessageComposer.getTargetId(this.owner), MessageComposer.getTargetName(this.owner));
                       return;
                    case 1:
                       ScreenNavigator.showPrivateChat(MessageComposer.getTargetId(this.owner), MessageComposer.getTargetName(this.owner));
                }
            }
        } catch (Exception e) {
            // Network or stream failures fall back to the chat screen without an error message.
            e.printStackTrace();
            MainMIDlet.navigator.sendingCanvas.running = false;
            switch(MessageComposer.getMode(this.owner)) {
                case 0:
                   ScreenNavigator.showGroupChat(MessageComposer.getTargetId(this.owner), MessageComposer.getTargetName(this.owner));
                   return;
                case 1:
                   ScreenNavigator.showPrivateChat(MessageComposer.getTargetId(this.owner), MessageComposer.getTargetName(this.owner));
            }
        }

    }

    // Percent-encodes a form value as UTF-8 so characters like '&' and '=' stay part of the value
    static String encode(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform's default encoding if UTF-8 is unsupported.
            bytes = value.getBytes();
        }
        StringBuffer encoded = new StringBuffer();
        for(int index = 0; index < bytes.length; ++index) {
            // Masking turns a negative byte such as -61 into 195, so both hex lookups stay within
            // 0..15.
            int octet = bytes[index] & 0xFF;
            // Only letters, digits and - _ . * pass through; everything else, space included,
            // becomes %XX, e.g. "a b&" gives a%20b%26 and é (bytes C3 A9) gives %C3%A9.
            if((octet >= 'a' && octet <= 'z') || (octet >= 'A' && octet <= 'Z') || (octet >= '0' && octet <= '9')
                    || octet == '-' || octet == '_' || octet == '.' || octet == '*') {
                encoded.append((char) octet);
            } else {
                encoded.append('%');
                encoded.append(HEX_DIGITS.charAt(octet >> 4));
                encoded.append(HEX_DIGITS.charAt(octet & 0xF));
            }
        }
        return encoded.toString();
    }
}
