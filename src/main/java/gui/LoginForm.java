/*
 * A login form with a numeric UID field and a password field. Login shows the loading screen, then
 * passes both field strings to NET.login. Register asks the platform to open the registration web
 * page.
 */
package gui;

import com.norrivia.MainMIDlet;

import gui.control.GUIControler;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form {
    private Command login;
    private Command reg;
    private TextField uid;
    private TextField password;

    public LoginForm() {
        super("登录");
        this.login = new Command("登录", Command.ITEM, 1);
        this.reg = new Command("注册", Command.BACK, 1);
        // A numeric field of at most 10 characters.
        this.uid = new TextField("UID", "", 10, TextField.NUMERIC);
        this.password = new TextField("密码", "", 114514, TextField.PASSWORD);
        this.append(this.uid);
        this.append(this.password);
        this.addCommand(this.login);
        this.addCommand(this.reg);
        this.setCommandListener(MainMIDlet.GUI);
    }

    public final void handleCommand(Command command) {
        if (command == this.reg) {
            // Registration happens on a web page opened by the platform
            String str = "http://chat-server.example:53556/chatreg.htm";
            try {
                // If the platform cannot handle the request, the ConnectionNotFoundException is
                // only printed and the form stays shown.
                MainMIDlet.GUI.par.platformRequest(str);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else if (command == this.login) {
            // The loading screen is shown first, before the credentials are handed to NET.
            GUIControler.loading();
            MainMIDlet.NET.login(this.uid.getString(), this.password.getString());
        }
    }
}
