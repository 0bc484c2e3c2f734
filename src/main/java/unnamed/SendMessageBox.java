/*
 * A text box for composing a room message. Back returns to the room canvas it was opened from, and
 * send encodes the text and hands it to MainMIDlet.rooms to post. Its commands arrive through the
 * navigator, which must hold this instance as sendScreen.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * 发送消息输入框
 */
public final class SendMessageBox extends TextBox {
    /**
     * 返回，发送按钮
     */
    private Command backCommand;
    private Command sendCommand;
    /**
     * 返回时显示的聊天室窗口
     */
    private MessageListCanvas owner;

    /**
     * 构造方法
     * @param owner 传入窗口
     */
    public SendMessageBox(MessageListCanvas owner) {
        // Accepts up to 1145 characters of any text, starting empty.
        super("发新信息", "", 1145, TextField.ANY);
        this.owner = owner;
        this.backCommand = new Command("返回", Command.BACK, 1);
        this.sendCommand = new Command("发送", Command.ITEM, 1);
        addCommand(this.backCommand);
        addCommand(this.sendCommand);
        setCommandListener(MainMIDlet.navigator);
    }

    /**
     * 命令选择器
     * @param c 命令
     * @see javax.microedition.lcdui.Command
     */
    public final void handleCommand(Command c) {
        if(c == this.backCommand) {
            MainMIDlet.navigator.show(this.owner);
        } else if(c == this.sendCommand && getString() != null)
            MainMIDlet.rooms.startSendMessage(MessageSender.encode(getString()));
    }
}
