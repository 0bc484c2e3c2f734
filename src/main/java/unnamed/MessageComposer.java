/*
 * Text box for a new message of up to 114 characters, tied to a target id, a target name and a
 * mode in which 0 selects the group chat screen and 1 the private chat screen. Back returns to the
 * matching chat screen. Send shows a new SendingCanvas, starts its thread, and starts a
 * MessageSender thread that reads the mode, target and text back through the static accessors.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageComposer extends TextBox {
    private Command backCommand;

    private Command sendCommand;

    private int mode;

    private int targetId;

    private String targetName;

    public MessageComposer(int mode, int targetId, String targetName) {
        super("\u65b0\u6d88\u606f", "", 114, TextField.ANY);
        this.backCommand = new Command("\u8fd4\u56de", Command.BACK, 1);
        this.sendCommand = new Command("\u53d1\u9001", Command.ITEM, 1);
        this.mode = mode;
        this.targetId = targetId;
        this.targetName = targetName;
        this.addCommand(this.backCommand);
        this.addCommand(this.sendCommand);
        this.setCommandListener(MainMIDlet.navigator);
    }

    public final void onCommand(Command command) {
        if(command == this.backCommand) {
            // Modes other than 0 and 1 leave the box on screen.
            switch(this.mode) {
                case 0:
                   ScreenNavigator.showGroupChat(this.targetId, this.targetName);
                   return;
                case 1:
                   ScreenNavigator.showPrivateChat(this.targetId, this.targetName);
            }
        } else if(command == this.sendCommand) {
            ScreenNavigator navigator = MainMIDlet.navigator;
            navigator.sendingCanvas = new SendingCanvas();
            MainMIDlet.dis.setCurrent(navigator.sendingCanvas);
            // running is set before the canvas thread starts; MessageSender clears it when the
            // send finishes.
            navigator.sendingCanvas.running = true;
            (new Thread(navigator.sendingCanvas)).start();
            (new Thread(new MessageSender(this))).start();
        }

    }

    /**
     * Package-level accessors that let MessageSender read the composer's private fields.
     */
    static int getMode(MessageComposer composer) {
        return composer.mode;
    }

    static int getTargetId(MessageComposer composer) {
        return composer.targetId;
    }

    static String getTargetName(MessageComposer composer) {
        return composer.targetName;
    }
}
