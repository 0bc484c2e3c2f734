/*
 * Unit checks of the pieces the jobs rely on: cache and login serialization round trips, list menu
 * movement and form encoding.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import util.LoginData;

/**
 * The rules the jobs rest on.
 */
public class RulesTest {
    @BeforeClass
    public static void startHost() {
        // fonts come from the emulated device
        Emulator.start();
    }

    @Test
    public void cacheEntriesReadBackAsWritten() throws Exception {
        // A group, a multi entry and a user saved together must load back in the same order with
        // equal fields.
        StoredEntry.items = new Vector();
        CachedGroup group = new CachedGroup();
        group.id = 7;
        group.text = "小组";
        MultiEntry multi = new MultiEntry();
        multi.kind = 3;
        multi.keys = new String[] {"k1", "k2"};
        multi.values = new String[] {"v1", "v2"};
        multi.payloadLength = 2;
        UserEntry user = new UserEntry();
        user.id = 9;
        user.text = "bob";
        StoredEntry.items.addElement(group);
        StoredEntry.items.addElement(multi);
        StoredEntry.items.addElement(user);
        byte[] saved = StoredEntry.saveItems();

        StoredEntry.items = new Vector();
        StoredEntry.loadItems(saved);
        assertEquals(3, StoredEntry.items.size());
        CachedGroup g = (CachedGroup) StoredEntry.items.elementAt(0);
        assertEquals(7, g.id);
        assertEquals("小组", g.text);
        MultiEntry m = (MultiEntry) StoredEntry.items.elementAt(1);
        assertEquals(3, m.kind);
        assertArrayEquals(multi.keys, m.keys);
        assertArrayEquals(multi.values, m.values);
        UserEntry u = (UserEntry) StoredEntry.items.elementAt(2);
        assertEquals(9, u.id);
        assertEquals("bob", u.text);
        // Lookups go by type as well as ID: 7 is a group ID, so hasUserEntry(7) is false.
        assertEquals(true, StoredEntry.hasGroupEntry(7) && StoredEntry.hasUserEntry(9) && !StoredEntry.hasUserEntry(7));

        StoredEntry.items = new Vector();
        // Bytes from toEmptyBytes must load as no entries.
        StoredEntry.loadItems(StoredEntry.toEmptyBytes());
        assertEquals(0, StoredEntry.items.size());
    }

    @Test
    public void loginDataDecodesWhatItEncodes() throws Exception {
        LoginData.UID = "12";
        LoginData.PASSWORD = "p&w=d";
        LoginData.NAME = "张三";
        byte[] b = LoginData.encode();
        // The fields are blanked so that the asserts pass only if decode sets them from the bytes.
        LoginData.UID = LoginData.PASSWORD = LoginData.NAME = "";
        LoginData.decode(b);
        assertEquals("12", LoginData.UID);
        assertEquals("p&w=d", LoginData.PASSWORD);
        assertEquals("张三", LoginData.NAME);
    }

    @Test
    public void listMenuWrapsOrStopsAtTheEnds() {
        String[] items = {"a", "b", "c"};
        // Without the last argument the menu wraps: up from 0 gives 2, and down from 2 gives 0;
        // with false it stops at 0 and at 2.
        ListMenu list = new ListMenu(Font.getDefaultFont(), items, 0, 0, 0, 100, 100, 0, 30);
        list.moveUp();
        assertEquals(2, list.getSelectedIndex());
        list.moveDown();
        assertEquals(0, list.getSelectedIndex());

        ListMenu menu = new ListMenu(Font.getDefaultFont(), items, 0, 0, 0, 100, 100, 0, 30, false);
        menu.moveUp();
        assertEquals(0, menu.getSelectedIndex());
        menu.moveDown();
        menu.moveDown();
        menu.moveDown();
        assertEquals(2, menu.getSelectedIndex());
    }

    @Test
    public void encodeKeepsSeparatorsAndChineseInTheValue() {
        // Space becomes %20, & and = are escaped, 你 becomes its three UTF-8 bytes, and - _ . *
        // stay as they are.
        assertEquals("a%26b%3Dc%20%E4%BD%A0-_.*", MessageSender.encode("a&b=c 你-_.*"));
    }
}
