/*
 * Implicit list screen built from the static names array, whose rows match uids by index; its
 * commands go to the shared navigator, and handleCommand either returns to the search screen or
 * adds the contact whose UID sits at the selected row.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

/**
 * 推荐用户列表
 */
public final class ActiveUserList extends List {
    /**
     * 用户名和UID, 由ChatRequestTask填充, 顺序一致
     */
    public static String[] names;
    public static int[] uids;
    private Command backCommand = new Command("返回", Command.BACK, 1);
    private Command addCommand = new Command("添加", Command.OK, 1);

    /**
     * 构造方法
     */
    public ActiveUserList() {
        // names must already be filled here, because the list takes its rows from it only at
        // construction.
        super("推荐用户", Choice.IMPLICIT, names, null);
        addCommand(backCommand);
        addCommand(addCommand);
        setCommandListener(MainMIDlet.navigator);
    }

    /**
     * 命令选择器
     * @param c 命令
     */
    public final void handleCommand(Command c) {
        if (c == backCommand) {
            MainMIDlet.navigator.showGroupSearch();
        } else if (c == addCommand) {
            MainMIDlet.chat.addContact(uids[getSelectedIndex()]);
        }
    }
}
