/*
 * Fetches chat data over HTTP GET and stores the parsed results in ChatStore's static arrays, then
 * asks the navigator to show the matching screen. Each start method records a request code in
 * requestType, along with the room id or text that request needs, and then starts a new Thread on
 * this object. That thread's run method reads the code and picks a branch. The read branches
 * buffer the whole body, decode it as UTF-8, drop its first character and parse the rest as JSON
 * with a "data" array. The fields must be set before the thread starts, as the start methods do.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.LoginData;

public final class NetworkThread extends Thread {
    /**
     * The connection and stream are kept in fields so that each branch can close them and clear
     * them once the body has been read.
     */
    private HttpConnection connection = null;
    private InputStream inputStream;
    /**
     * run reads this code: 1 loads the room list, 2 loads new messages for roomId, 3 loads recent
     * messages, 4 loads more messages and 6 sends messageText. 0 or any other value matches no
     * case, so run does nothing.
     */
    private int requestType = 0;
    /**
     * Room id used in the query of the message requests. The send branch uses ChatStore.roomId
     * instead.
     */
    private int roomId;
    /**
     * Placed into the send query as given. SendMessageBox passes it already encoded with
     * MessageSender.encode.
     */
    private String messageText;

    public final void loadChatList() {
        this.requestType = 1;
        // new Thread(this) runs this object's run method on a fresh thread, so the caller returns
        // at once.
        new Thread(this).start();
    }

    public final void startLoadNewMessages(int roomId) {
        this.requestType = 2;
        this.roomId = roomId;
        new Thread(this).start();
    }

    /**
     * Only the text is stored. The room is taken from ChatStore.roomId when run builds the URL.
     */
    public final void startSendMessage(String text) {
        this.messageText = text;
        this.requestType = 6;
        new Thread(this).start();
    }
    
    public final void run() {
    	switch(this.requestType) {
        case 1:
            try {
                this.connection = (HttpConnection)Connector.open("http://www.chatserver.example/api/chat/list.php");
                this.connection.setRequestMethod("GET");
                this.inputStream = this.connection.openInputStream();
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                int length;
                // read returns -1 only at the end of the body, so the loop copies it in chunks of
                // up to 1024 bytes until the server closes the stream.
                while((length = this.inputStream.read(buffer)) != -1)
                    dos.write(buffer, 0, length);
                dos.close();
                this.inputStream.close();
                this.inputStream = null;
                this.connection.close();
                byte[] bytes = baos.toByteArray();
                StringBuffer streambuffer = new StringBuffer();
                // The body is decoded before the first character is removed, so a whole char is
                // dropped, not a raw byte. An empty body makes deleteCharAt throw
                // StringIndexOutOfBoundsException, which the catch below prints.
                streambuffer.append(new String(bytes, "UTF-8"));
                // 去掉响应开头的第一个字符
                streambuffer.deleteCharAt(0);
                String jsonText = streambuffer.toString();

                JSONObject rootObject = new JSONObject(jsonText);
                JSONArray dataArray = rootObject.getJSONArray("data");
                // Both arrays are replaced with ones sized to the response, so groupIds[i] and
                // groupNames[i] describe the same room.
                ChatStore.groupIds = new int[dataArray.length()];
                ChatStore.groupNames = new String[dataArray.length()];

                for(int index = 0; index < dataArray.length(); index++) {
                    JSONObject obj = dataArray.getJSONObject(index);
                    // The id arrives as a JSON string and needs parseInt. A non-numeric id throws,
                    // and the screen is not switched.
                    ChatStore.groupIds[index] = Integer.parseInt(obj.getString("id"));
                    ChatStore.groupNames[index] = obj.getString("name");
                }
                // Reached only after every entry has parsed. On any failure the stack trace is
                // printed and the current screen stays.
                MainMIDlet.navigator.showRoomList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        case 3:
            loadRecentMessages();
            break;
        case 4:
            loadMoreMessages();
            break;
        case 2:
            loadNewMessages();
            break;
        case 6:
            try {
                // The query carries the room id from ChatStore, the message text, LoginData.UID
                // and the password passed through MessageSender.encode.
                this.connection = (HttpConnection)Connector.open("http://www.chatserver.example/api/chat/sendmessage.php?rid=" + ChatStore.roomId  + "&content=" + this.messageText +"&uid=" + LoginData.UID + "&password=" + MessageSender.encode(LoginData.PASSWORD));
                this.connection.setRequestMethod("GET");
                // Reading a header sends the request and waits for the reply. Success is judged
                // only from the "msg" header, and the body is not read.
                String responseMessage = this.connection.getHeaderField("msg");

                if("success".equals(responseMessage)) {
                    this.connection.close();
                    this.connection = null;
                    // On success the room's messages are fetched again with code 2, which replaces
                    // ChatStore.messages and shows the room screen again.
                    startLoadNewMessages(ChatStore.roomId);
                }else{
                    System.out.println("发送失败");
                    ScreenNavigator.showError("发送失败");
                    this.connection.close();
                    this.connection = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
        	// Any exception, including a failed connection, shows the connection-failure alert.
        	ScreenNavigator.showError("连接失败");
            }

            break;
		}
	}

    /**
     * Fetches the messages for roomId and replaces ChatStore.messages and ChatStore.senders, with
     * messages[i] sent by senders[i]. It then rebuilds the room screen through
     * showRoomScreen(ChatStore.room).
     */
    private void loadNewMessages() {
        try {
            this.connection = (HttpConnection)Connector.open("http://www.chatserver.example/api/chat/rmessage.php?rid=" + this.roomId);
            this.connection.setRequestMethod("GET");
            this.inputStream = this.connection.openInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int length;
            while((length = this.inputStream.read(buffer)) != -1)
                dos.write(buffer, 0, length);
            dos.close();
            this.inputStream.close();

            this.inputStream = null;

            this.connection.close();
            this.connection = null;
            byte[] bytes = baos.toByteArray();
            String utf8String = new String(bytes, "UTF-8");
            StringBuffer streambuffer = new StringBuffer();
            streambuffer.append(utf8String);
            streambuffer.deleteCharAt(0);
            String dataStr = streambuffer.toString();
            System.out.println(dataStr.length());
            // 响应长度为11时视为没有消息
            if(dataStr.length() == 11) {
                System.out.println("无消息");
                // The two-line placeholder stands in for an empty history, so the room screen
                // still has lines to draw.
                ChatStore.messages = new String[] { "已显示全部消息","~~~" };
                ChatStore.senders = new String[] { "TalkMini Client","TalkMini Client" };
                MainMIDlet.navigator.showRoomScreen(ChatStore.room);
                return;
            }
            JSONObject rootObject = new JSONObject(dataStr);
            JSONArray dataArray = rootObject.getJSONArray("data");

            ChatStore.messages = new String[dataArray.length()];
            ChatStore.senders = new String[dataArray.length()];

            for(int index = 0; index < dataArray.length(); index++) {
                JSONObject obj = dataArray.getJSONObject(index);
                ChatStore.messages[index] = obj.getString("content");
                ChatStore.senders[index] = obj.getString("name");
            }
            MainMIDlet.navigator.showRoomScreen(ChatStore.room);
        }catch(JSONException ex) {
            ChatStore.messages = new String[] { "无消息" };
            ChatStore.senders = new String[] { "TalkMini Client" };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Works like loadNewMessages but requests the first page of ten messages (num=10, page=0) from
     * the message endpoint.
     */
    private void loadRecentMessages()
    {
        try {
            this.connection = (HttpConnection)Connector.open("http://www.chatserver.example/api/chat/message.php?rid=" + this.roomId + "&num=10&page=0");
            this.connection.setRequestMethod("GET");
            this.inputStream = this.connection.openInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int length;
            while((length = this.inputStream.read(buffer)) != -1)
                dos.write(buffer, 0, length);
            dos.close();
            this.inputStream.close();

            this.inputStream = null;

            this.connection.close();
            this.connection = null;
            byte[] bytes = baos.toByteArray();
            String utf8String = new String(bytes, "UTF-8");
            StringBuffer streambuffer = new StringBuffer();
            streambuffer.append(utf8String);
            streambuffer.deleteCharAt(0);
            String dataStr = streambuffer.toString();
            System.out.println(dataStr.length());
            if(dataStr.length() == 11) {
                System.out.println("无消息");
                ChatStore.messages = new String[] { "已显示全部消息","~~~" };
                ChatStore.senders = new String[] { "TalkMini Client","TalkMini Client" };
                MainMIDlet.navigator.showRoomScreen(ChatStore.room);
                return;
            }
            JSONObject rootObject = new JSONObject(dataStr);
            JSONArray dataArray = rootObject.getJSONArray("data");

            ChatStore.messages = new String[dataArray.length()];
            ChatStore.senders = new String[dataArray.length()];

            for(int index = 0; index < dataArray.length(); index++) {
                JSONObject obj = dataArray.getJSONObject(index);
                ChatStore.messages[index] = obj.getString("content");
                ChatStore.senders[index] = obj.getString("name");
            }
            MainMIDlet.navigator.showRoomScreen(ChatStore.room);
        }catch(JSONException ex) {
            ChatStore.messages = new String[] { "无消息" };
            ChatStore.senders = new String[] { "TalkMini Client" };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Fetches a page the same way as loadRecentMessages, then merges it into the existing arrays
     * in place without resizing them. A reply treated as empty leaves the arrays unchanged.
     */
    private final void loadMoreMessages()
    {
        try {
            this.connection = (HttpConnection)Connector.open("http://www.chatserver.example/api/chat/message.php?rid=" + this.roomId + "&num=10&page=0");
            this.connection.setRequestMethod("GET");
            this.inputStream = this.connection.openInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            int length;
            while((length = this.inputStream.read(buffer)) != -1)
                dos.write(buffer, 0, length);
            dos.close();
            this.inputStream.close();

            this.inputStream = null;

            this.connection.close();
            this.connection = null;
            byte[] bytes = baos.toByteArray();
            String utf8String = new String(bytes, "UTF-8");
            StringBuffer streambuffer = new StringBuffer();
            streambuffer.append(utf8String);
            streambuffer.deleteCharAt(0);
            String dataStr = streambuffer.toString();
            if(dataStr.length() == 11) {
                System.out.println("无Xin消息");
                return;
            }
            JSONObject rootObject = new JSONObject(dataStr);
            JSONArray dataArray = rootObject.getJSONArray("data");

            String[] newContents = new String[dataArray.length()];
            String[] newNames = new String[dataArray.length()];

            for(int index = 0; index < dataArray.length(); index++) {
                JSONObject obj = dataArray.getJSONObject(index);
                newContents[index] = obj.getString("content");
                newNames[index] = obj.getString("name");
            }
            // 旧消息前移，新消息放到末尾
            for(int l =0;l<ChatStore.messages.length;l++)
            {
                // With five old messages m0..m4 and two new ones n0 and n1, this moves m2, m3 and
                // m4 into slots 0 to 2. senders must be at least as long as messages, because only
                // messages.length bounds the loop.
                if(l>=newContents.length)
                {
                    ChatStore.messages[l-newContents.length] = ChatStore.messages[l];
                    ChatStore.senders[l - newContents.length] = ChatStore.senders[l];
                }
            }
            int oldLength = ChatStore.messages.length;
            // l runs over the last newContents.length slots, here 3 and 4, and takes n[l-5+2],
            // which gives m2, m3, m4, n0, n1. If more arrive than fit, for example three new into
            // two slots, l starts at 0 and only n1 and n2 are kept.
            for(int l = Math.max(0, oldLength - newContents.length); l<ChatStore.messages.length;l++)
            {
                    ChatStore.senders[l] = newNames[l - oldLength + newContents.length];
                    ChatStore.messages[l] = newContents[l - oldLength + newContents.length];
            }
            for(int l =0;l<ChatStore.messages.length;l++)
            {
                    System.out.println(ChatStore.messages[l]);
            }
            MessageListCanvas.active = false;
        }catch(JSONException ex) {
            // A malformed body replaces the arrays with one placeholder line, so the merged
            // history is dropped.
            ChatStore.messages = new String[] { "无消息" };
            ChatStore.senders = new String[] { "TalkMini Client" };
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block clears the flag on every path, including the early return when
            // there are no new messages.
            MessageListCanvas.active = false;
        }
    }
}
