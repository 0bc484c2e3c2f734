/*
 * Navigates between the app's screens and routes their commands. Each navigation method builds a
 * fresh screen object, stores it in a field, and makes it current on the shared display
 * MainMIDlet.dis, so each field holds only the most recently created instance. The static methods
 * (message, loading and alert screens) work through static fields and need no instance of this
 * class. commandAction forwards a command only when its source is one of the seven screens kept in
 * instance fields.
 */
package gui.control;

import com.norrivia.MainMIDlet;

import gui.AlertFactory;
import gui.ContactsList;
import gui.GroupSetting;
import gui.InsertBox;
import gui.LoadCanvas;
import gui.LoginForm;
import gui.MainCanvas;
import gui.MessageCanvas;
import gui.NewContactForm;
import gui.NewGroupForm;
import gui.SettingForm;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class GUIControler implements CommandListener {

    public MainMIDlet par;
    private LoginForm lf;
    private static AlertFactory af;
    private static LoadCanvas l;
    public MainCanvas mc;
    private InsertBox ib;
    /**
     * Public and static so other code can reach the open message canvas; groupMsg and privateMsg
     * replace it.
     */
    public static MessageCanvas msc;
    public GroupSetting gs;
    private NewGroupForm ngf;
    public ContactsList cl;
    public NewContactForm ncf;
    private SettingForm sf;

    public GUIControler(MainMIDlet par) {
        this.par = par;
    }

    public void setting() {
        sf = new SettingForm();
        MainMIDlet.dis.setCurrent(sf);
    }

    public void newContact() {
        ncf = new NewContactForm();
        MainMIDlet.dis.setCurrent(ncf);
    }

    /**
     * All four arguments go to ContactsList unchanged.
     */
    public final void clist(int admin, int mode, int id, String title) {
        cl = new ContactsList(admin, mode, id, title);
        MainMIDlet.dis.setCurrent(cl);
    }

    /**
     * Differs from openGSAsUsr only in the first GroupSetting argument, 1 here and 0 there.
     */
    public final void openGSAsAdmin(int mode, int id, String title) {
        gs = new GroupSetting(1, mode, id, title);
        MainMIDlet.dis.setCurrent(gs);
    }

    public final void newGroup() {
        ngf = new NewGroupForm();
        MainMIDlet.dis.setCurrent(ngf);
    }

    public final void openGSAsUsr(int mode, int id, String title) {
        gs = new GroupSetting(0, mode, id, title);
        MainMIDlet.dis.setCurrent(gs);
    }

    public final void insert(int mode, int id, String title) {
        ib = new InsertBox(mode, id, title);
        MainMIDlet.dis.setCurrent(ib);
    }

    /**
     * A new MainCanvas is created and started on every call, and it is started before it is shown.
     */
    public final void home() {
        mc = new MainCanvas();
        mc.start();
        MainMIDlet.dis.setCurrent(mc);
    }

    /**
     * Group messages pass 0 as the MessageCanvas mode, private messages pass 1.
     */
    public static final void groupMsg(int id, String title) {
        msc = new MessageCanvas(0, id, title);
        MainMIDlet.dis.setCurrent(msc);
    }

    public static final void privateMsg(int id, String title) {
        msc = new MessageCanvas(1, id, title);
        MainMIDlet.dis.setCurrent(msc);
    }

    public static final void loading() {
        l = new LoadCanvas();
        MainMIDlet.dis.setCurrent(l);
    }

    public final void login() {
        lf = new LoginForm();
        MainMIDlet.dis.setCurrent(lf);
    }

    /**
     * Error and info alerts differ only in the fixed title ("错误", error, or "信息", info) and the
     * AlertType.
     */
    public static final void openErrorAlert(String text) {
        af = new AlertFactory("错误", text, AlertType.ERROR);
        MainMIDlet.dis.setCurrent(af);
    }

    public static final void openInfoAlert(String text) {
        af = new AlertFactory("信息", text, AlertType.INFO);
        MainMIDlet.dis.setCurrent(af);
    }

    // Hands the command to the screen it was issued from
    public void commandAction(Command command, Displayable displayable) {
        // Matching is by reference, so a command from an older instance of a screen that has since
        // been replaced is dropped, and commands from the main, message, loading or alert screens
        // fall through every branch and do nothing.
        if (displayable == lf) {
            lf.handleCommand(command);
        } else if (displayable == ib) {
            ib.handleCommand(command);
        } else if (displayable == gs) {
            gs.handleCommand(command);
        } else if (displayable == ngf) {
            ngf.handleCommand(command);
        } else if (displayable == cl) {
            cl.handleCommand(command);
        } else if (displayable == ncf) {
            ncf.handleCommand(command);
        } else if (displayable == sf) {
            sf.handleCommand(command);
        }
    }
}
