/*
 * Form where the user picks UID or nickname search, types a keyword, presses the search button and
 * adds one of the results as a contact. Screen-level commands go to the shared navigator, while
 * the search button and the result list report their item commands to this form's commandAction.
 * Adding indexes uids by the selected row, so results and uids must stay in the same order.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * 新联系人: 按UID或昵称搜索用户并添加
 */
public final class GroupSearchScreen extends Form implements ItemCommandListener {
    /**
     * 搜索结果的UID, 与结果列表顺序一致
     */
    public static int[] uids;
    private Command backCommand = new Command("返回", Command.BACK, 1);
    private Command addCommand = new Command("添加", Command.OK, 1);
    private Command searchCommand = new Command("搜索", Command.ITEM, 1);
    private Command recommendCommand = new Command("推荐用户", Command.SCREEN, 1);
    private String[] typeOptions = {"按UID", "按昵称"};
    private ChoiceGroup typeChoice;
    private TextField keywordField;
    private ChoiceGroup resultList;

    /**
     * 构造方法
     */
    public GroupSearchScreen() {
        super("新联系人");
        typeChoice = new ChoiceGroup("搜索方式", Choice.EXCLUSIVE, typeOptions, null);
        // The keyword is limited to 20 characters of any input type, and the same field serves
        // both search modes.
        keywordField = new TextField("输入UID或昵称", "", 20, TextField.ANY);
        StringItem searchItem = new StringItem("", "搜索", Item.BUTTON);
        searchItem.setDefaultCommand(searchCommand);
        searchItem.setItemCommandListener(this);
        resultList = new ChoiceGroup("查询结果", Choice.EXCLUSIVE);
        // Firing the result list's default command is how an add reaches commandAction.
        resultList.setDefaultCommand(addCommand);
        resultList.setItemCommandListener(this);
        append(typeChoice);
        append(keywordField);
        append(searchItem);
        append(resultList);
        addCommand(backCommand);
        addCommand(recommendCommand);
        setCommandListener(MainMIDlet.navigator);
    }

    /**
     * 命令选择器
     * @param c 命令
     */
    public final void handleCommand(Command c) {
        if (c == backCommand) {
            MainMIDlet.navigator.showChat();
        } else if (c == recommendCommand) {
            MainMIDlet.chat.requestActiveUsers();
        }
    }

    public final void commandAction(Command c, Item item) {
        if (c == searchCommand) {
            // Each press starts a separate thread running SearchTask with this form, so
            // commandAction returns at once.
            new Thread(new SearchTask(this)).start();
        } else if (c == addCommand && resultList.getSelectedIndex() >= 0) {
            MainMIDlet.chat.addContact(uids[resultList.getSelectedIndex()]);
        }
    }

    /**
     * Package-level static accessors hand the private items to other code in this package, such as
     * the tests.
     */
    static ChoiceGroup typeChoice(GroupSearchScreen screen) {
        return screen.typeChoice;
    }

    static String[] typeOptions(GroupSearchScreen screen) {
        return screen.typeOptions;
    }

    static TextField keywordField(GroupSearchScreen screen) {
        return screen.keywordField;
    }

    static ChoiceGroup resultList(GroupSearchScreen screen) {
        return screen.resultList;
    }
}
