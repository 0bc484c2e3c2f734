/*
 * Sends chat-related HTTP requests on a background thread and applies each result to static
 * application state and to the screens. Each public starter method sets an action code and, except
 * requestActiveUsers, builds a form-encoded body in postBody, then starts a new Thread on this
 * same object. run dispatches on the action code to one private handler. Each handler opens an
 * HttpConnection, checks for response code 200 and usually a msg header, then fills arrays in
 * Conf, UserManageForm or ActiveUserList from a JSON "data" array and switches screens through
 * MainMIDlet.navigator. The group and contact sync falls back to StoredEntry.items when a request
 * throws, and afterwards adds new groups and contacts to that list.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

import org.json.JSONArray;
import org.json.JSONObject;

import util.Conf;
import util.Contact;
import util.Group;
import util.LoginData;
import util.rms.RMSUtil;

/**
 * 集中处理聊天相关的网络请求
 * <p>
 * 每次操作通过 action 字段分派，并在新线程中执行。
 */
public final class ChatRequestTask implements Runnable {

    /**
     * Chooses the handler that run calls: 0 login, 1 sync, 2 create group, 3 group members, 4
     * remove user, 5 add users, 6 set level, 7 add contact, 8 active users, 9 reload groups; any
     * other value makes run do nothing.
     */
    private int action;
    /**
     * Form-encoded body that every POST handler writes as UTF-8; requestActiveUsers leaves it
     * unchanged because its handler sends a GET with no body.
     */
    private String postBody;
    /**
     * Scratch buffer; each starter method replaces it with a new one before building postBody.
     */
    private StringBuffer sb;

    // 登录相关
    private String uid;
    /**
     * The uid and password held here are copied into LoginData only after the server reports a
     * successful login.
     */
    private String password;

    // 群组用户列表
    private int groupId;
    /**
     * groupId, chatType and groupName are not sent to the server; fetchGroupUsers passes them
     * unchanged to the member screen it opens.
     */
    private int chatType;
    private String groupName;

    // 设置 POST body 并启动登录流程
    public final void login(String uid, String password) {
        // The uid is appended raw and the password goes through MessageSender.encode; for uid 1001
        // the body begins "uid=1001&password=" followed by the encoded password.
        action = 0;
        this.uid = uid;
        this.password = password;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(uid);
        sb.append("&password=");
        sb.append(MessageSender.encode(password));
        postBody = sb.toString();
        // Each call starts a new thread on this instance, so the request runs off the caller's
        // thread while reading this object's fields.
        new Thread(this).start();
    }

    /**
     * Adds one or more users to a group, authenticating with the credentials stored in LoginData.
     */
    public final void addUsers(int groupId, int[] usrId) {
        action = 5;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(LoginData.UID);
        sb.append("&password=");
        sb.append(MessageSender.encode(LoginData.PASSWORD));
        // The m flag tells the server how many users are sent: {7} gives m=0, {7,9} gives m=1, and
        // an empty array also gives m=1.
        if (usrId.length == 1) {
            sb.append("&m=0");
        } else {
            sb.append("&m=1");
        }
        sb.append("&id=");
        sb.append(groupId);
        sb.append("&usr=");
        // A comma follows every id, the last one included, so {7,9} becomes "usr=7,9," and an
        // empty array leaves "usr=" with nothing after it.
        for (int i = 0; i < usrId.length; i++) {
            sb.append(usrId[i]);
            sb.append(',');
        }
        postBody = sb.toString();
        new Thread(this).start();
    }

    /**
     * The body holds only the stored credentials; syncGroupsAndContacts sends this same body to
     * both the group endpoint and the contact endpoint.
     */
    public final void requestSync() {
        action = 1;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(LoginData.UID);
        sb.append("&password=");
        sb.append(MessageSender.encode(LoginData.PASSWORD));
        postBody = sb.toString();
        new Thread(this).start();
    }

    /**
     * Builds the same body as requestSync, but its handler, reloadGroups, neither falls back to
     * the cache nor opens the chat screen.
     */
    public final void requestGroupRefresh() {
        action = 9;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(LoginData.UID);
        sb.append("&password=");
        sb.append(MessageSender.encode(LoginData.PASSWORD));
        postBody = sb.toString();
        new Thread(this).start();
    }

    /**
     * The group name is encoded like the password, so spaces and non-ASCII text survive the form
     * encoding.
     */
    public final void createGroup(String groupName) {
        action = 2;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(LoginData.UID);
        sb.append("&password=");
        sb.append(MessageSender.encode(LoginData.PASSWORD));
        sb.append("&name=");
        sb.append(MessageSender.encode(groupName));
        postBody = sb.toString();
        new Thread(this).start();
    }

    /**
     * The member to remove goes in duid, so it does not collide with uid, which holds the
     * logged-in user.
     */
    public final void removeUser(int groupId, int uid) {
        action = 4;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(LoginData.UID);
        sb.append("&password=");
        sb.append(MessageSender.encode(LoginData.PASSWORD));
        sb.append("&id=");
        sb.append(groupId);
        sb.append("&duid=");
        sb.append(uid);
        postBody = sb.toString();
        new Thread(this).start();
    }

    /**
     * The level is sent exactly as given; fetchGroupUsers later reads level 1 as admin and level 0
     * as ordinary member.
     */
    public final void setAdmin(int groupId, int uid, int lv) {
        action = 6;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(LoginData.UID);
        sb.append("&password=");
        sb.append(MessageSender.encode(LoginData.PASSWORD));
        sb.append("&id=");
        sb.append(groupId);
        sb.append("&usr=");
        sb.append(uid);
        sb.append("&level=");
        sb.append(lv);
        postBody = sb.toString();
        new Thread(this).start();
    }

    /**
     * Unlike the other group calls, this body sends the logged-in uid and the friend id but no
     * password.
     */
    public final void addContact(int id) {
        action = 7;
        sb = new StringBuffer();
        sb.append("uid=");
        sb.append(LoginData.UID);
        sb.append("&friend=");
        sb.append(id);
        postBody = sb.toString();
        new Thread(this).start();
    }

    /**
     * Sets no body, because fetchActiveUsers issues a GET and reads only the response.
     */
    public final void requestActiveUsers() {
        action = 8;
        new Thread(this).start();
    }

    // 配置 POST body 并启动群组用户获取流程
    public final void startGroupUsers(int id, int chatType, String name) {
        // Only the group id goes to the server; the other three arguments are kept in fields for
        // the screen call made after the response is parsed.
        action = 3;
        sb = new StringBuffer();
        sb.append("id=");
        sb.append(id);
        postBody = sb.toString();
        groupId = id;
        this.chatType = chatType;
        groupName = name;
        new Thread(this).start();
    }

    /**
     * Runs on the thread that the starter method started, and calls exactly one handler for the
     * current action code.
     */
    public final void run() {
        switch (action) {
        case 0:
            doLogin();
            break;
        case 1:
            syncGroupsAndContacts();
            break;
        case 2:
            doCreateGroup();
            break;
        case 3:
            fetchGroupUsers();
            break;
        case 4:
            delUser();
            break;
        case 5:
            addUsersRequest();
            break;
        case 6:
            setAdminRequest();
            break;
        case 7:
            handleAdd();
            break;
        case 8:
            fetchActiveUsers();
            break;
        case 9:
            reloadGroups();
            break;
        }
    }

    /** action 0: 执行登录请求 */
    private void doLogin() {
        // Posts the login body, saves the returned display name and the credentials, and then
        // syncs groups and contacts using the same connection settings.
        try {
            // The same User-Agent, Accept, language and form Content-Type headers are set by every
            // handler in this class.
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/login.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            // 写入登录参数
            OutputStream out = http.openOutputStream();
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the reply.
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            // 检查响应
            int rc = http.getResponseCode();
            if (rc == 200) {
                // Success is signalled by a response header rather than the body; the body then
                // carries the display name.
                String msg = http.getHeaderField("msg");
                System.out.println(msg);
                if (msg.equals("success")) {
                    // 读取响应内容
                    InputStream in = http.openInputStream();
                    // Reads the body in 1024-byte chunks until read returns -1, so names longer
                    // than one chunk are kept whole.
                    byte[] buf = new byte[1024];
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream ds = new DataOutputStream(bytes);
                    int read = 0;
                    while ((read = in.read(buf)) != -1) {
                        ds.write(buf, 0, read);
                    }
                    ds.close();
                    in.close();
                    byte[] data = bytes.toByteArray();
                    String str = new String(data, "UTF-8");
                    StringBuffer buff = new StringBuffer(str);
                    // The first character of the body is dropped before it becomes the name; an
                    // empty body makes deleteCharAt throw, and the catch prints the trace and
                    // skips the sync.
                    buff.deleteCharAt(0); // 去掉首字符
                    LoginData.NAME = buff.toString();

                    // 记住凭据
                    LoginData.UID = this.uid;
                    LoginData.PASSWORD = this.password;

                    // 写入 RMS
                    byte[] raw = LoginData.encode();
                    RecordStore rs = RMSUtil.openERMS(MainMIDlet.RMS);
                    rs.setRecord(1, raw, 0, raw.length);
                    rs.closeRecordStore();

                    System.out.println(LoginData.UID);
                } else {
                    // A rejected login shows this error, and execution still falls through to the
                    // sync, which opens the login screen when the group request is not answered
                    // with success.
                    ScreenNavigator.showError("UID或密码错误");
                }
            }
            http.close();

            // 获取群组/好友列表
            syncGroupsAndContacts();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** action 2: 创建群组 */
    private void doCreateGroup() {
        // Posts the new group's name; the msg header value "exist" shows an error and "success"
        // returns to the chat screen with a refresh.
        try {
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/addgroup.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            int rc = http.getResponseCode();
            if (rc == 200) {
                String msg = http.getHeaderField("msg");
                // Both recognised outcomes close the connection and return early; any other msg
                // value or response code only closes it, with no message shown.
                if (msg.equals("exist")) {
                    http.close();
                    ScreenNavigator.showError("群组名称已存在");
                    return;
                } else if (msg.equals("success")) {
                    http.close();
                    MainMIDlet.navigator.showChatWithRefresh();
                    return;
                }
            }
            http.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** action 4: 踢出用户 */
    private void delUser() {
        // Posts a removal request and shows a notice only when the server answers with success.
        try {
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/deluser.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            int rc = http.getResponseCode();
            if (rc == 200) {
                String msg = http.getHeaderField("msg");
                if (msg.equals("success")) {
                    ScreenNavigator.showInfo("踢出成功");
                }
            }
            http.close();

            // The menu screen refreshes after every attempt that does not throw, whether or not
            // the removal succeeded.
            MainMIDlet.navigator.menuScreen.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** action 5: 添加用户 */
    private void addUsersRequest() {
        // Posts the user list built by addUsers, and on success reopens the member list in the
        // same view the list screen was showing.
        try {
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/adduser.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            int rc = http.getResponseCode();
            if (rc == 200) {
                String msg = http.getHeaderField("msg");
                if (msg.equals("success")) {
                    // listScreen.mode selects the view: 1 reopens the admin member view and 0 the
                    // plain one, each with the group stored on the list screen; other values skip
                    // reopening, but the menu still refreshes.
                    int mode = MainMIDlet.navigator.listScreen.mode;
                    if (mode == 1) {
                        MainMIDlet.navigator.showAdminMembers(
                                MainMIDlet.navigator.listScreen.chatType,
                                MainMIDlet.navigator.listScreen.groupId,
                                MainMIDlet.navigator.listScreen.label);
                    } else if (mode == 0) {
                        MainMIDlet.navigator.showMembers(
                                MainMIDlet.navigator.listScreen.chatType,
                                MainMIDlet.navigator.listScreen.groupId,
                                MainMIDlet.navigator.listScreen.label);
                    }
                    MainMIDlet.navigator.menuScreen.refresh();
                }
            }
            http.close();
        } catch (Exception e) {
            // Unlike the group and login handlers, a failure here shows a network error instead of
            // only printing the trace.
            ScreenNavigator.showError("网络错误");
        }
    }

    /** action 6: 设置管理员 */
    private void setAdminRequest() {
        // Posts a level change for one member and, on success, reopens the member view recorded on
        // the menu screen.
        try {
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/setadmin.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            // The response code and msg header are read before the connection closes, so the
            // screen calls below run with no connection open.
            int rc = http.getResponseCode();
            String msg = http.getHeaderField("msg");
            http.close();

            // Both conditions must hold; menuScreen.mode then picks the admin view (1) or the
            // plain view (0), and any other mode leaves the screens unchanged.
            if (rc == 200 && msg.equals("success")) {
                int mode = MainMIDlet.navigator.menuScreen.mode;
                if (mode == 1) {
                    MainMIDlet.navigator.showAdminMembers(
                            MainMIDlet.navigator.menuScreen.chatType,
                            MainMIDlet.navigator.menuScreen.groupId,
                            MainMIDlet.navigator.menuScreen.label);
                    MainMIDlet.navigator.menuScreen.refresh();
                } else if (mode == 0) {
                    MainMIDlet.navigator.showMembers(
                            MainMIDlet.navigator.menuScreen.chatType,
                            MainMIDlet.navigator.menuScreen.groupId,
                            MainMIDlet.navigator.menuScreen.label);
                    MainMIDlet.navigator.menuScreen.refresh();
                }
            }
        } catch (Exception e) {
            ScreenNavigator.showError("网络错误");
        }
    }

    /** action 7: 添加好友 */
    private void handleAdd() {
        try {
            // Posts a contact request; on success it shows a notice and returns to the chat screen
            // with a refresh.
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/addcontact.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Prints the outgoing body, which here holds only the uid and the friend id.
            System.out.println(postBody);

            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            int rc = http.getResponseCode();
            String msg = http.getHeaderField("msg");
            http.close();

            // Any other code or msg value ends without feedback, because only the success case
            // shows anything.
            if (rc == 200 && msg.equals("success")) {
                ScreenNavigator.showInfo("添加成功");
                MainMIDlet.navigator.showChatWithRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole body, decodes it as UTF-8 and drops its first character, so a five-character
     * body yields its last four; the caller still owns the connection and must close it.
     */
    private static String readResponseText(HttpConnection http)
            throws IOException {
        InputStream in = http.openInputStream();
        byte[] buf = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(bytes);
        int read = 0;
        while ((read = in.read(buf)) != -1) {
            ds.write(buf, 0, read);
        }
        ds.close();
        in.close();
        byte[] data = bytes.toByteArray();
        StringBuffer buff = new StringBuffer(new String(data, "UTF-8"));
        buff.deleteCharAt(0); // 去掉首字符
        return buff.toString();
    }

    /** action 9: 重新加载群组和好友列表 */
    private void reloadGroups() {
        // Refreshes Conf.GRP and Conf.CONTACTS from the server with the stored credentials, then
        // flags the chat menu for redraw, without switching screens.
        try {
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/showgroup.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            int rc = http.getResponseCode();
            if (rc == 200) {
                // The msg header must equal success before the group body is read; another value
                // skips both lists and changes nothing visible.
                String msg = http.getHeaderField("Msg");
                if (msg.equals("success")) {
                    String jsonStr = readResponseText(http);
                    // A body of exactly {"data":} marks an empty list; parsing is skipped then,
                    // and Conf.GRP keeps its previous array.
                    if (!jsonStr.equals("{\"data\":}")) {
                        JSONObject obj = new JSONObject(jsonStr);
                        JSONArray arr = obj.getJSONArray("data");
                        // The array is replaced with one sized to the response; ids arrive as
                        // strings, and a non-numeric id makes parseInt throw, which the catch
                        // below prints.
                        Conf.GRP = new Group[arr.length()];
                        for (int j = 0; j < arr.length(); j++) {
                            Conf.GRP[j] = new Group();
                            JSONObject temp = arr.getJSONObject(j);
                            int id = Integer.parseInt(temp.getString("id"));
                            Conf.GRP[j].id = id;
                            Conf.GRP[j].name = temp.getString("name");
                        }
                        System.gc();
                    }
                    http.close();

                    // 获取好友列表
                    http = (HttpConnection) Connector.open(
                            "http://www.chat-host.example/api/chat/contact.php",
                            Connector.READ_WRITE);
                    http.setRequestMethod("POST");
                    http.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
                    http.setRequestProperty("Accept",
                            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
                    http.setRequestProperty("Accept-language", "zh-CN");
                    http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                    OutputStream out2 = http.openOutputStream();
                    out2.write(postBody.getBytes("UTF-8"));
                    out2.flush();
                    out2.close();

                    // The contact response is judged by its code alone; no msg header is checked
                    // for it.
                    int rc2 = http.getResponseCode();
                    if (rc2 == 200) {
                        String jsonStr2 = readResponseText(http);
                        if (!jsonStr2.equals("{\"data\":}")) {
                            JSONObject obj = new JSONObject(jsonStr2);
                            JSONArray arr = obj.getJSONArray("data");
                            Conf.CONTACTS = new Contact[arr.length()];
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject temp = arr.getJSONObject(j);
                                Conf.CONTACTS[j] = new Contact();
                                int id = Integer
                                        .parseInt(temp.getString("friend"));
                                Conf.CONTACTS[j].id = id;
                                Conf.CONTACTS[j].name = temp
                                        .getString("friendname");
                            }
                            System.gc();
                        }
                        // The redraw flag is set and the loading state cleared only when the
                        // contact request returns 200.
                        ChatMenuCanvas.needsRefresh = true;
                        MainMIDlet.navigator.chatScreen.loading = false;
                    }
                }
            } else {
                // Only a non-200 answer to the group request shows this error; a failed contact
                // request changes nothing visible.
                ScreenNavigator.showError("网络错误");
            }
            http.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the active user list with a GET and no credentials, and fills ActiveUserList.names and
     * ActiveUserList.uids so that entry i in one matches entry i in the other.
     */
    private static void fetchActiveUsers() {
        try {
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/activeusr.php",
                    Connector.READ);
            http.setRequestMethod("GET");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            int rc = http.getResponseCode();
            if (rc == 200) {
                String jsonStr = readResponseText(http);
                // There is no empty-list check here, so the body must parse as an object that
                // holds a data array.
                JSONObject obj = new JSONObject(jsonStr);
                JSONArray arr = obj.getJSONArray("data");
                ActiveUserList.names = new String[arr.length()];
                ActiveUserList.uids = new int[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject temp = arr.getJSONObject(i);
                    ActiveUserList.names[i] = temp.getString("name");
                    ActiveUserList.uids[i] = Integer.parseInt(temp
                            .getString("uid"));
                }

                // The active user screen opens only after both arrays are filled.
                MainMIDlet.navigator.showActiveUsers();
            }
            http.close();
        } catch (Exception e) {
            ScreenNavigator.showError("网络错误");
        }
    }

    /** action 1 & 0: 获取群组/好友列表，可能回退到缓存 */
    private final void syncGroupsAndContacts() {
        // Holds each response body in turn, first the group list and then the contact list.
        String str = null;
        // Stays true unless an exception is thrown; a non-200 code or a non-success msg does not
        // trigger the cache fallback.
        boolean result = true; // true: 从网络获取到
        try {
            // --- 获取群组列表 ---
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/showgroup.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            int rc = http.getResponseCode();
            if (rc == 200) {
                String msg = http.getHeaderField("Msg");
                if (msg.equals("success")) {
                    str = readResponseText(http);
                    System.out.println(str);
                    // The same {"data":} marker as in reloadGroups leaves the current Conf.GRP
                    // unchanged.
                    if (!str.equals("{\"data\":}")) {
                        JSONObject obj = new JSONObject(str);
                        JSONArray arr = obj.getJSONArray("data");
                        Conf.GRP = new Group[arr.length()];
                        for (int j = 0; j < arr.length(); j++) {
                            Conf.GRP[j] = new Group();
                            JSONObject tempGroup = arr.getJSONObject(j);
                            String idStr = tempGroup.getString("id");
                            int id = Integer.parseInt(idStr);
                            Conf.GRP[j].id = id;
                            Conf.GRP[j].name = tempGroup
                                    .getString("name");
                        }
                        System.gc();
                    }
                    http.close();

                    // --- 获取好友列表 ---
                    http = (HttpConnection) Connector.open(
                            "http://www.chat-host.example/api/chat/contact.php",
                            Connector.READ_WRITE);
                    http.setRequestMethod("POST");
                    http.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
                    http.setRequestProperty("Accept",
                            "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
                    http.setRequestProperty("Accept-language", "zh-CN");
                    http.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    OutputStream out2 = http.openOutputStream();
                    out2.write(postBody.getBytes("UTF-8"));
                    out2.flush();
                    out2.close();
                    int rc2 = http.getResponseCode();
                    if (rc2 == 200) {
                        str = readResponseText(http);
                        if (!str.equals("{\"data\":}")) {
                            JSONObject obj = new JSONObject(str);
                            JSONArray arr = obj.getJSONArray("data");
                            Conf.CONTACTS = new Contact[arr.length()];
                            for (int j = 0; j < arr.length(); j++) {
                                JSONObject tempFriend = arr.getJSONObject(j);
                                Conf.CONTACTS[j] = new Contact();
                                int id = Integer.parseInt(tempFriend
                                        .getString("friend"));
                                Conf.CONTACTS[j].id = id;
                                Conf.CONTACTS[j].name = tempFriend
                                        .getString("friendname");
                            }
                            System.gc();
                        }
                        // 同步完成，显示聊天界面
                        MainMIDlet.navigator.showChat();
                    }
                } else {
                    // 登录失败
                    MainMIDlet.navigator.showLogin();
                }
            }
            http.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        // 如果网络获取失败，回退到内存缓存
        if (!result) {
            // 统计缓存中的条目
            boolean[] isGroup = new boolean[StoredEntry.items.size()];
            boolean[] isContact = new boolean[StoredEntry.items.size()];
            for (int j = 0; j < isGroup.length; j++) {
                isGroup[j] = false;
                isContact[j] = false;
            }
            for (int j = 0; j < StoredEntry.items.size(); j++) {
                StoredEntry entry = (StoredEntry) StoredEntry.items.elementAt(j);
                if (entry.type == 0) {
                    isGroup[j] = true;
                } else if (entry.type == 2) {
                    isContact[j] = true;
                }
            }
            int groupCount = 0;
            int contactCount = 0;
            for (int j = 0; j < isGroup.length; j++) {
                if (isGroup[j]) {
                    groupCount++;
                } else if (isContact[j]) {
                    contactCount++;
                }
            }
            Conf.GRP = new Group[groupCount];
            Conf.CONTACTS = new Contact[contactCount];
            for (int j = 0; j < Conf.GRP.length; j++) {
                Conf.GRP[j] = new Group();
            }
            for (int j = 0; j < Conf.CONTACTS.length; j++) {
                Conf.CONTACTS[j] = new Contact();
            }
            int groupIndex = 0;
            int contactIndex = 0;
            for (int j = 0; j < isGroup.length; j++) {
                if (isGroup[j]) {
                    // The cast relies on every type-0 entry being a CachedGroup, just as type-2
                    // entries are expected to be UserEntry objects.
                    CachedGroup e = (CachedGroup) StoredEntry.items
                            .elementAt(j);
                    Conf.GRP[groupIndex].id = e.id;
                    Conf.GRP[groupIndex].name = e.text;
                    groupIndex++;
                } else if (isContact[j]) {
                    UserEntry user = (UserEntry) StoredEntry.items.elementAt(j);
                    Conf.CONTACTS[contactIndex].id = user.id;
                    Conf.CONTACTS[contactIndex].name = user.text;
                    contactIndex++;
                }
            }
            // The chat screen opens from the cached data without telling the user that the network
            // failed.
            MainMIDlet.navigator.showChat();
            System.out.println("使用缓存");
        }

        // 在缓存中补充新的群组/好友条目
        for (int i = 0; i < Conf.GRP.length; i++) {
            if (!StoredEntry.hasGroupEntry(Conf.GRP[i].id)) {
                CachedGroup e = new CachedGroup();
                e.id = Conf.GRP[i].id;
                e.text = Conf.GRP[i].name;
                StoredEntry.items.addElement(e);
            }
        }
        // Contacts are merged the same way, keyed by id through hasUserEntry.
        for (int i = 0; i < Conf.CONTACTS.length; i++) {
            if (!StoredEntry.hasUserEntry(Conf.CONTACTS[i].id)) {
                UserEntry user = new UserEntry();
                user.id = Conf.CONTACTS[i].id;
                user.text = Conf.CONTACTS[i].name;
                StoredEntry.items.addElement(user);
                System.out.println("添加缓存");
            }
        }
    }

    /**
     * Loads the members of groupId, builds labelled names for UserManageForm, and opens the admin
     * or plain member view depending on the current user's own level.
     */
    private final void fetchGroupUsers() {
        try {
            HttpConnection http = (HttpConnection) Connector.open(
                    "http://www.chat-host.example/api/chat/group/users.php",
                    Connector.READ_WRITE);
            http.setRequestMethod("POST");
            http.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
            http.setRequestProperty("Accept",
                    "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
            http.setRequestProperty("Accept-language", "zh-CN");
            http.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            OutputStream out = http.openOutputStream();
            out.write(postBody.getBytes("UTF-8"));
            out.flush();
            out.close();

            int rc = http.getResponseCode();
            if (rc == 200) {
                // Reads and trims the body the same way as readResponseText, dropping the first
                // character before parsing.
                InputStream in = http.openInputStream();
                byte[] b = new byte[1024];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                int len = 0;
                while ((len = in.read(b)) != -1) {
                    dos.write(b, 0, len);
                }
                dos.close();
                in.close();
                http.close();
                byte[] data = baos.toByteArray();
                StringBuffer buff = new StringBuffer(new String(data, "UTF-8"));
                buff.deleteCharAt(0); // 去掉首字符

                JSONObject obj = new JSONObject(buff.toString());
                JSONArray arr = obj.getJSONArray("data");
                // These three arrays run in parallel and are indexed in the same order as the
                // response's data array.
                UserManageForm.userNames = new String[arr.length()];
                UserManageForm.userIds = new int[arr.length()];
                UserManageForm.userLevels = new int[arr.length()];
                boolean isAdmin = false;
                for (int j = 0; j < arr.length(); j++) {
                    JSONObject member = arr.getJSONObject(j);
                    int level = Integer.parseInt(member.getString("level"));
                    int memberId = Integer.parseInt(member.getString("uid"));
                    UserManageForm.userLevels[j] = level;
                    // The uid is compared as a string with LoginData.UID; only the current user's
                    // own entry changes isAdmin, where level 1 sets it, level 0 clears it, and
                    // other levels leave it as it was.
                    if (member.getString("uid").equals(LoginData.UID)) {
                        System.out.println("本人");
                        if (level == 1) {
                            isAdmin = true;
                        } else if (level == 0) {
                            isAdmin = false;
                        }
                    }
                    UserManageForm.userIds[j] = memberId;
                    // The member name comes from key "n"; level 0 adds an ordinary-member suffix,
                    // and any other level adds the administrator suffix.
                    if (level == 0) {
                        UserManageForm.userNames[j] = member.getString("n")
                                + "[普通用户]";
                    } else {
                        UserManageForm.userNames[j] = member.getString("n")
                                + "[管理员]";
                    }
                }
                System.gc();
                // Admin view only when the current user's entry has level 1; otherwise, including
                // when that entry is missing, the plain member view opens.
                if (isAdmin) {
                    MainMIDlet.navigator.showAdminMembers(chatType, groupId, groupName);
                } else {
                    MainMIDlet.navigator.showMembers(chatType, groupId, groupName);
                }
                // The chat page is stopped after the member screen is shown.
                ScreenNavigator.chatPage.stop();
            }
            http.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
