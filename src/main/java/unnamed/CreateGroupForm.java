/*
 * A form with one name field that either returns to the chat screen or asks the chat object to
 * create a group with the typed name. The navigator is its command listener and passes each
 * command on to handleCommand.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * 创建群聊窗口
 */
public final class CreateGroupForm extends Form {
    /**
     * 返回
     */
    private Command backCommand = new Command("返回", Command.BACK, 1);
    /**
     * 创建群组
     */
    private Command createCommand = new Command("建立", Command.ITEM, 1);
    /**
     * 群组名称输入框
     */
    private TextField nameField = new TextField("名称", "新群组", 50, TextField.ANY);

    /**
     * 构造方法
     */
    public CreateGroupForm() {
        super("新群组");
        addCommand(this.backCommand);
        addCommand(this.createCommand);
        append(this.nameField);
        // Commands reach handleCommand only when this is the instance that the navigator stored in
        // createGroupScreen.
        setCommandListener(MainMIDlet.navigator);
    }

    /**
     * 命令选择器
     * @param c 命令
     * @see javax.microedition.lcdui.Command
     */
    public final void handleCommand(Command c) {
        if(c == this.backCommand) {
            MainMIDlet.navigator.showChat();
        }else if(c == this.createCommand && this.nameField.getString().length() > 0) {
                MainMIDlet.chat.createGroup(this.nameField.getString());
        }
    }
}
