/*
 * A form listing the members of a chat with their roles, with a command to add users. Admins also
 * get commands to toggle a member's admin level or remove a member. Member data lives in three
 * static parallel arrays (texts, UID, LEVEL) indexed like the list rows, and these must be filled
 * before the form is built. reflash fetches the list on a background thread, refills the arrays,
 * reopens the settings screen as admin or member based on the current user's level, and refills
 * this form's list.
 */
package gui;

import com.norrivia.MainMIDlet;

import gui.control.GUIControler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import util.LoginData;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupSetting extends Form implements ItemCommandListener {
    private Command back;
    private Command changeP;
    private Command del;
    private Command add;
    private ChoiceGroup userlst;
    /**
     * One display label per member: the name followed by a role label.
     */
    public static String[] texts;
    /**
     * Member ids in the same order as texts. ContactsList also reads these to hide existing
     * members.
     */
    public static int[] UID;
    /**
     * Member levels as parsed from the server: 1 counts as admin and 0 as an ordinary member.
     */
    public static int[] LEVEL;
    /**
     * When this is 1, the change-permission and remove commands are attached to the list. The
     * value is also passed on when other screens are reopened.
     */
    public int admin;
    /**
     * 0 returns to the group chat and 1 returns to the private chat.
     */
    private int mode;
    private int id;
    private String title;

    public GroupSetting(int admin, int mode, int id, String title) {
        super("管理");
        this.admin = admin;
        this.mode = mode;
        this.id = id;
        this.title = title;
        this.back = new Command("返回", Command.BACK, 1);
        this.del = new Command("踢出", Command.CANCEL, 2);
        this.changeP = new Command("更改权限", Command.ITEM, 1);
        this.add = new Command("添加用户", Command.ITEM, 1);
        this.userlst = new ChoiceGroup("用户列表", ChoiceGroup.EXCLUSIVE);
        this.userlst.setItemCommandListener(this);
        for (int i = 0; i < GroupSetting.texts.length; i++) {
            this.userlst.append(GroupSetting.texts[i], null);
        }
        setCommandListener(MainMIDlet.GUI);
        addCommand(this.back);
        addCommand(this.add);
        // Only group admins may change permissions or remove members
        if (this.admin == 1) {
            this.userlst.addCommand(this.changeP);
            this.userlst.addCommand(this.del);
            this.userlst.setDefaultCommand(this.changeP);
        }
        append(this.userlst);
    }

    public void handleCommand(Command command) {
        if (command == this.back) {
            // Any mode other than 0 or 1 leaves the back command with no effect.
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
        } else if (command == this.add) {
            MainMIDlet.GUI.clist(this.admin, this.mode, this.id, this.title);
        }
    }

    public void reflash() {
        new Thread(new reflashThread()).start();
    }

    public void commandAction(Command command, Item arg1) {
        if (command == this.changeP) {
            // Toggles the selected member: level 0 is made admin (1), and any other level is set
            // to 0.
            if (GroupSetting.LEVEL[this.userlst.getSelectedIndex()] == 0) {
                MainMIDlet.NET.setAdmin(this.id, GroupSetting.UID[this.userlst.getSelectedIndex()], 1);
            } else {
                MainMIDlet.NET.setAdmin(this.id, GroupSetting.UID[this.userlst.getSelectedIndex()], 0);
            }
        } else if (command == this.del) {
            int index = this.userlst.getSelectedIndex();
            // LoginData.UID is held as a String, so the member's int id is converted before
            // comparing. Removing yourself is refused with an error alert.
            if (LoginData.UID.equals(String.valueOf(GroupSetting.UID[index]))) {
                GUIControler.openErrorAlert("不能踢出本人!!!");
            } else {
                System.out.println(new StringBuffer().append("delID:").append(GroupSetting.UID[this.userlst.getSelectedIndex()]).toString());
                MainMIDlet.NET.delUserFromGroup(this.id, GroupSetting.UID[this.userlst.getSelectedIndex()]);
            }
        }
    }

    /**
     * The Runnable started by reflash. It builds its request body from the group id when it is
     * created.
     */
    class reflashThread implements Runnable {
        String postmsg;

        public reflashThread() {
            // The form body is just the group id, e.g. "id=12".
            StringBuffer sb = new StringBuffer();
            sb.append("id=");
            sb.append(GroupSetting.this.id);
            this.postmsg = sb.toString();
        }

        public void run() {
            try {
                HttpConnection hc = (HttpConnection) Connector.open(
                        "http://chat-server.example:53556/api/chat/group/users.php",
                        Connector.READ_WRITE);
                hc.setRequestMethod(HttpConnection.POST);
                hc.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.0.0 Safari/537.36 Edg/110.0.1587.63");
                hc.setRequestProperty("Accept",
                        "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.7");
                hc.setRequestProperty("Accept-language", "zh-CN");
                hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = hc.openOutputStream();
                os.write(this.postmsg.getBytes("UTF-8"));
                os.flush();
                os.close();
                os = null;
                // Only a 200 response is processed. Any other code leaves the arrays and the
                // screen unchanged.
                int code = hc.getResponseCode();
                if (code == HttpConnection.HTTP_OK) {
                    InputStream is = hc.openInputStream();
                    byte[] b = null;
                    byte[] buf = new byte[1024];
                    int len = 0;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    DataOutputStream dos = new DataOutputStream(bos);
                    // Reads the whole body in 1024-byte chunks until the end of the stream.
                    while ((len = is.read(buf)) != -1) {
                        dos.write(buf, 0, len);
                    }
                    dos.close();
                    dos = null;
                    is.close();
                    is = null;
                    hc.close();
                    hc = null;
                    b = bos.toByteArray();
                    String data = new String(b, "UTF-8");
                    // Drop the first character of the response before parsing it as JSON
                    StringBuffer s = new StringBuffer(data);
                    s.deleteCharAt(0);
                    data = s.toString();
                    // Expects an object whose "data" array holds member objects with string fields
                    // "level", "uid" and "n".
                    JSONObject jo = new JSONObject(data);
                    JSONArray ja = jo.getJSONArray("data");
                    int length = ja.length();
                    // The static arrays are replaced before the loop, so a parse error midway
                    // leaves them partly filled. The catch only prints the trace.
                    GroupSetting.texts = new String[length];
                    GroupSetting.UID = new int[length];
                    GroupSetting.LEVEL = new int[length];
                    boolean isAdmin = false;
                    for (int i = 0; i < length; i++) {
                        JSONObject j = ja.getJSONObject(i);
                        int level = Integer.parseInt(j.getString("level"));
                        int uid = Integer.parseInt(j.getString("uid"));
                        GroupSetting.LEVEL[i] = level;
                        // The current user is found by matching the uid string against
                        // LoginData.UID. If the user is absent, or has a level other than 1, the
                        // screen opens in member mode.
                        if (j.getString("uid").equals(LoginData.UID)) {
                            System.out.println("本人");
                            if (level == 1) {
                                isAdmin = true;
                            } else if (level == 0) {
                                isAdmin = false;
                            }
                        }
                        GroupSetting.UID[i] = uid;
                        // Level 0 gets the ordinary-user label, and every other level gets the
                        // admin label.
                        if (level == 0) {
                            GroupSetting.texts[i] = new StringBuffer()
                                    .append(j.getString("n")).append("[普通用户]").toString();
                        } else {
                            GroupSetting.texts[i] = new StringBuffer()
                                    .append(j.getString("n")).append("[管理员]").toString();
                        }
                    }
                    ja = null;
                    jo = null;
                    System.gc();
                    // Opens the screen for the fetched role first, then refills this form's own
                    // choice group from the new arrays.
                    if (isAdmin) {
                        MainMIDlet.GUI.openGSAsAdmin(GroupSetting.this.mode, GroupSetting.this.id, GroupSetting.this.title);
                    } else {
                        MainMIDlet.GUI.openGSAsUsr(GroupSetting.this.mode, GroupSetting.this.id, GroupSetting.this.title);
                    }
                    GroupSetting.this.userlst.deleteAll();
                    for (int i = 0; i < GroupSetting.UID.length; i++) {
                        GroupSetting.this.userlst.append(GroupSetting.texts[i], null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
