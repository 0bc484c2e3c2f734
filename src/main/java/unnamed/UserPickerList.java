/*
 * Offers, as a multiple-choice list, the contacts from Conf.CONTACTS whose ids are not yet in
 * UserManageForm.userIds, so the member arrays must already be loaded before construction. A
 * Vector of Integer ids is filled in step with every append, so list position i maps to the uid at
 * indices[i]. OK gathers the checked positions into an int array and asks the chat object to add
 * them, while Back returns to the member view chosen by mode and releases the vector.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import util.Conf;

public final class UserPickerList extends List
{
    private Command okCommand;
    private Command backCommand;
    /** Ids of the users offered in the list, in list order. */
    private Vector  indices;
    public int      mode;
    public int      chatType;
    public int      groupId;
    public String   label;

    /**
     * mode picks which group view Back returns to (0 users, 1 admin); chatType, groupId and label
     * are only passed on to that view.
     */
    public UserPickerList(int mode, int chatType, int groupId, String label)
    {
        super("选择", Choice.MULTIPLE);
        this.mode = mode;
        this.chatType = chatType;
        this.groupId = groupId;
        this.label = label;
        okCommand = new Command("确定", Command.OK, 1);
        backCommand = new Command("返回", Command.BACK, 1);
        this.addCommand(backCommand);
        this.addCommand(okCommand);
        indices = new Vector();
        this.setCommandListener(MainMIDlet.navigator);
        // offer only friends that are not yet in the group
        for (int i = 0; i < Conf.CONTACTS.length; i++)
        {
            if (!containsUid(Conf.CONTACTS[i].id))
            {
                this.append(Conf.CONTACTS[i].name, null);
                indices.addElement(new Integer(Conf.CONTACTS[i].id));
            }
        }
    }

    /**
     * Linear scan of the shared member ids that stops at the first match; with an empty array it
     * returns false.
     */
    private static boolean containsUid(int uid)
    {
        boolean result = false;
        for (int i = 0; i < UserManageForm.userIds.length; i++)
        {
            if (uid == UserManageForm.userIds[i])
            {
                result = true;
                break;
            }
        }
        return result;
    }

    public final void handleCommand(Command c)
    {
        if (c == okCommand)
        {
            // The flag array is sized from indices, which has the same length as the list because
            // every append is paired with an addElement.
            boolean[] selectedFlags = new boolean[indices.size()];
            Vector selectedIndices = new Vector();

            this.getSelectedFlags(selectedFlags);

            for (int i = 0; i < selectedFlags.length; i++)
            {
                if (selectedFlags[i])
                {
                    selectedIndices.addElement(indices.elementAt(i));
                }
            }

            // For example, with offered ids 5, 7, 9 and the first and third checked, uids becomes
            // {5, 9}.
            int[] uids = new int[selectedIndices.size()];

            for (int i = 0; i < selectedIndices.size(); i++)
            {
                uids[i] = ((Integer) selectedIndices.elementAt(i)).intValue();
            }

            // Nothing is sent when no entry is checked, and in either case this list stays on
            // screen.
            if (selectedIndices.size() > 0)
            {
                MainMIDlet.chat.addUsers(groupId, uids);
            }
        }
        else if (c == backCommand)
        {
            switch (mode)
            {
            case 0:
                MainMIDlet.navigator.showMembers(chatType, groupId, label);
                break;
            case 1:
                MainMIDlet.navigator.showAdminMembers(chatType, groupId, label);
                break;
            }
            // The id vector is dropped and a collection is requested once the list is left.
            indices = null;
            System.gc();
        }
    }
}
