/*
 * Form that takes a numeric UID and a password and, through its two commands, either opens a
 * registration page with the platform's handler or shows the loading screen and passes the typed
 * credentials to MainMIDlet.chat.login.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LoginForm extends Form {
    private Command loginCommand;

    private Command registerCommand;

    private TextField uidField;

    private TextField passwordField;

    public LoginForm() {
        super("\u767b\u5f55");
        this.loginCommand = new Command("\u767b\u5f55", Command.ITEM, 1);
        this.registerCommand = new Command("\u6ce8\u518c", Command.BACK, 1);
        this.uidField = new TextField("UID", "", 10, TextField.NUMERIC);
        this.passwordField = new TextField("\u5bc6\u7801", "", 114514, TextField.PASSWORD);
        this.append(this.uidField);
        this.append(this.passwordField);
        this.addCommand(this.loginCommand);
        this.addCommand(this.registerCommand);
        // The navigator receives the commands; onCommand tells them apart by comparing identity
        // with this form's own Command objects.
        this.setCommandListener(MainMIDlet.navigator);
    }

    public final void onCommand(Command command) {
        if(command == this.registerCommand) {
            String url = "http://register.example:53556/chatreg.htm";

            try {
                // If the platform has no handler, the exception is only logged and the form stays
                // on screen.
                MainMIDlet.navigator.midlet.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
        } else if(command == this.loginCommand) {
            // The loading screen is shown before the login call; handling its result is left to
            // the chat object.
            ScreenNavigator.showLoading();
            MainMIDlet.chat.login(this.uidField.getString(), this.passwordField.getString());
        }

    }
}
