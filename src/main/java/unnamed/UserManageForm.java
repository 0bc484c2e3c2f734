/*
 * Shows the members of one group or private chat as an exclusive choice group built from the
 * static arrays userNames, userIds and userLevels, which must already be filled, by
 * UserListFetcher for example, because the constructor reads userNames.length. Form-level commands
 * go to the shared navigator, and handleCommand carries out Back and add-user. The list's own item
 * commands, which are attached only in mode 1, come to commandAction and act on the member at the
 * selected index through those arrays. refresh starts a UserListFetcher thread that reloads the
 * arrays and rebuilds this list.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

import util.LoginData;

public final class UserManageForm extends Form implements ItemCommandListener
{
    /** Reference to backCommand. */
    private Command         backCommand;
    private Command         kickCommand;

    private Command         permissionCommand;
    private Command         addUserCommand;

    ChoiceGroup             userList;
    public int              mode;
    int                     chatType;

    int                     groupId;

    String                  label;

    public static String[]  userNames;
    public static int[]     userIds;
    public static int[]     userLevels;

    /**
     * mode, chatType, groupId and label are kept so that Back and the user picker can rebuild the
     * same view later.
     */
    public UserManageForm(int mode, int chatType,
                          int groupId, String label)
    {
        super("管理");
        this.mode = mode;
        this.chatType = chatType;
        this.groupId = groupId;
        this.label = label;

        backCommand = new Command("返回", Command.BACK, 1);
        kickCommand = new Command("踢出", Command.CANCEL, 2);
        permissionCommand = new Command("更改权限", Command.ITEM, 1);
        addUserCommand = new Command("添加用户", Command.ITEM, 1);
        userList = new ChoiceGroup("用户列表", Choice.EXCLUSIVE);
        userList.setItemCommandListener(this);
        for (int i = 0; i < userNames.length; i++)
        {
            userList.append(userNames[i], null);
        }

        // get a reference to the navigator to handle events

        this.setCommandListener(MainMIDlet.navigator);

        this.addCommand(backCommand);

        this.addCommand(addUserCommand);

        // Only mode 1 gets the permission and kick item commands; permission is the default, so
        // activating an item toggles that member's role.
        if (mode == 1)
        {

            this.userList.addCommand(permissionCommand);
            this.userList.addCommand(kickCommand);
            this.userList.setDefaultCommand(permissionCommand);
        }

        this.append(userList);
    }

    /** Handles view server form commands. */

    public final void handleCommand(Command c)
    {
        // Back returns to the chat of the same id and label; a chatType other than 0 or 1 does
        // nothing.
        if (c == backCommand)
        {
            // chatType chooses the chat Back returns to: 0 the group chat, 1 the private chat.
            switch (chatType)
            {
            case 0:
                ScreenNavigator.showGroupChat(groupId, label);
                break;
            case 1:
                ScreenNavigator.showPrivateChat(groupId, label);
                break;
            }
        }
        else if (c == addUserCommand)
        {
            // The picker is stored on the navigator and made current, and it receives mode and the
            // chat details so its own Back returns to this same kind of view.
            ScreenNavigator navigator = MainMIDlet.navigator;
            navigator.listScreen = new UserPickerList(mode, chatType, groupId, label);
            MainMIDlet.dis.setCurrent(navigator.listScreen);
        }
    }

    /**
     * The fetch runs on a new thread so network I/O does not block the UI thread; the arrays and
     * the list change whenever the reply arrives.
     */
    public final void refresh()
    {
        new Thread(new UserListFetcher(this)).start();
    }

    public final void commandAction(Command c, Item item)
    {
        if (c == permissionCommand)
        {
            // The role is toggled from the cached level: level 0 asks for admin (1), and any other
            // level asks for 0. For example, selecting index 2 with userLevels[2] == 0 sends
            // setAdmin(groupId, userIds[2], 1).
            if (userLevels[userList.getSelectedIndex()] == 0)
            {
                MainMIDlet.chat.setAdmin(groupId, userIds[userList.getSelectedIndex()], 1);
            }
            else
            {
                MainMIDlet.chat.setAdmin(groupId, userIds[userList.getSelectedIndex()], 0);
            }
        }
        else if (c == kickCommand)
        {
            int sel = userList.getSelectedIndex();
            // Ids are compared as text because LoginData.UID is a String; removing yourself is
            // refused with a message.
            if (LoginData.UID.equals(String.valueOf(userIds[sel])))
            {
                ScreenNavigator.showError("不能踢出本人!!!");
                return;
            }
            // Removal is requested by id through the chat object, and this form's list and arrays
            // are not changed here.
            System.out.println("delID:" + userIds[userList.getSelectedIndex()]);
            MainMIDlet.chat.removeUser(groupId, userIds[userList.getSelectedIndex()]);
        }
    }
}
