/*
 * A multiple-choice list for adding contacts to a group. It shows each entry of Conf.CONTACTS
 * whose id is not in GroupSetting.UID, then either sends the chosen ids to NET.addUser or returns
 * to the group settings screen. GroupSetting.UID must be filled before this list is constructed.
 */
package gui;

import com.norrivia.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import util.Conf;

public class ContactsList extends List {
    /**
     * Contact ids stored as Integer objects in the same order as the list rows, so row i maps to
     * element i.
     */
    private Vector idv;
    private Command back;
    private Command ok;
    public int admin;
    public int mode;
    public int id;
    public String title;
    public ContactsList(int admin, int mode, int id, String title) {
        super("选择", List.MULTIPLE);
        this.admin = admin;
        this.mode = mode;
        this.id = id;
        this.title = title;
        this.ok = new Command("确定", Command.OK, 1);
        this.back = new Command("返回", Command.BACK, 1);
        addCommand(this.back);
        addCommand(this.ok);
        this.idv = new Vector();
        setCommandListener(MainMIDlet.GUI);
        // List only contacts that are not already members of the group
        for (int i = 0; i < Conf.CONTACTS.length; i++) {
            if (!contain(Conf.CONTACTS[i].id)) {
                this.append(Conf.CONTACTS[i].name, null);
                this.idv.addElement(new Integer(Conf.CONTACTS[i].id));
            }
        }
    }
    /**
     * A linear search of the member ids loaded for the current group.
     */
    private final boolean contain(int id) {
        boolean b = false;
        for (int i = 0; i < GroupSetting.UID.length; i++) {
            if (id == GroupSetting.UID[i]) {
                b = true;
                break;
            }
        }
        return b;
    }
    public void handleCommand(Command command) {
        if (command == this.ok) {
            // getSelectedFlags fills one flag per row, and each row maps to an id through idv.
            boolean[] flags = new boolean[this.idv.size()];
            Vector ids = new Vector();
            this.getSelectedFlags(flags);
            for (int i = 0; i < flags.length; i++) {
                if (flags[i]) {
                    ids.addElement(this.idv.elementAt(i));
                }
            }
            int[] uids = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                uids[i] = ((Integer) ids.elementAt(i)).intValue();
            }
            // No request is sent when nothing is selected.
            if (ids.size() > 0) {
                MainMIDlet.NET.addUser(this.id, uids);
            }
        } else if (command == this.back) {
            // admin picks which settings screen reopens: 0 as a member, 1 as an admin. Any other
            // value reopens nothing.
            switch (this.admin) {
                case 0: {
                    MainMIDlet.GUI.openGSAsUsr(this.mode, this.id, this.title);
                    break;
                }
                case 1: {
                    MainMIDlet.GUI.openGSAsAdmin(this.mode, this.id, this.title);
                    break;
                }
            }
            this.idv = null;
            System.gc();
        }
    }
}
