/*
 * End-to-end tests that start the MIDlet in the emulator, seed the test chat server over HTTP,
 * then press keys, fire commands and fill fields as a user would, checking both the screens and
 * the server's answers. Each test gets a fresh server from Emulator's @Before, while restart
 * within a test keeps the app's record store. Waits poll the displayed screen, since the app does
 * its work on its own threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import util.LoginData;

/**
 * One test a job, through the MIDlet as it runs under the emulator, against the stand-in.
 */
public class JobsTest extends Emulator {
    /**
     * Key codes handed to the canvases' keyPressed through keys().
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** alice's password: form characters travel encoded. */
    private static final String PA = "p&a=1", ENCODED_PA = "p%26a%3D1";

    /**
     * UIDs as returned by register in seed.
     */
    private String alice;
    private String bob;

    /** alice and bob, contacts of each other, both in alice's group "team". */
    private void seed() throws Exception {
        alice = register("alice", PA);
        bob = register("bob", "pb");
        // The adduser call below assumes this first group on the fresh server has ID 1; usr lists
        // UIDs, each followed by a comma.
        http("/api/chat/group/addgroup.php", "uid=" + alice + "&password=" + ENCODED_PA + "&name=team");
        http("/api/chat/addcontact.php", "uid=" + alice + "&friend=" + bob);
        http("/api/chat/group/adduser.php", "uid=" + alice + "&password=" + ENCODED_PA + "&id=1&usr=" + bob + ",&m=0");
    }

    private static void awaitAlert(String text) throws InterruptedException {
        // Polls until an Alert with exactly this text is displayed.
        await("alert " + text, () -> current() instanceof Alert && text.equals(((Alert) current()).getString()));
    }

    /**
     * Exact match on a row, whose text joins name and role, as in bob[普通用户].
     */
    private static boolean listed(UserManageForm form, String entry) {
        for (int i = 0; i < form.userList.size(); i++) {
            if (form.userList.getString(i).equals(entry)) {
                return true;
            }
        }
        return false;
    }

    private static UserManageForm awaitMembers(String what, java.util.function.Predicate<UserManageForm> p) throws InterruptedException {
        // Rereads current() on each poll, since actions on the form may put up a new
        // UserManageForm.
        await(what, () -> current() instanceof UserManageForm && p.test((UserManageForm) current()));
        return (UserManageForm) current();
    }

    @Test
    public void startShowsLoginThenLogsInByItself() throws Exception {
        seed();
        start();
        login(alice, PA);
        await(ChatMenuCanvas.class);
        restart();
        ChatMenuCanvas main = await(ChatMenuCanvas.class);
        assertEquals(alice, LoginData.UID);
        assertTrue(shown(main).contains("team"));
    }

    @Test
    public void loginShowsGroupsContactsAndName() throws Exception {
        seed();
        start();
        LoginForm form = await(LoginForm.class);
        // A wrong password must put up a fresh login form (the old one is excluded) and leave UID
        // at "-1"; after a good login, one RIGHT shows contacts and a second shows the user's own
        // name.
        login(alice, "wrong");
        await(LoginForm.class, form);
        assertEquals("-1", LoginData.UID);
        login(alice, PA);
        ChatMenuCanvas main = await(ChatMenuCanvas.class);
        assertTrue(shown(main).contains("team"));
        keys(main, RIGHT);
        assertTrue(shown(main).contains("bob"));
        keys(main, RIGHT);
        assertTrue(shown(main).contains("alice"));
    }

    @Test
    public void registerHandsThePageToTheHost() throws Exception {
        start();
        command(await(LoginForm.class), "注册");
        await("registration page", () -> hostMessages.stream().anyMatch(m -> m.endsWith("http://register.example:53556/chatreg.htm")));
    }

    @Test
    public void mainScreenTabsAndRefresh() throws Exception {
        seed();
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        // Two RIGHTs reach the public-room tab and a third shows the groups again, so the tabs
        // wrap; LEFT goes back.
        keys(main, RIGHT, RIGHT);
        assertTrue(shown(main).contains("公开聊天室"));
        keys(main, RIGHT);
        assertTrue(shown(main).contains("team"));
        keys(main, LEFT);
        assertTrue(shown(main).contains("公开聊天室"));
        // A group added on the server must appear only after the menu entry chosen below rebuilds
        // the main screen, and the old screen's loop thread must then end.
        http("/api/chat/group/addgroup.php", "uid=" + alice + "&password=" + ENCODED_PA + "&name=later");
        keys(main, LEFT, LEFT, RIGHT_SOFT, DOWN, FIRE);
        awaitShown(await(ChatMenuCanvas.class, main), "later");
        await("old main screen's loop ended", () -> loops(main) == 0);
    }

    @Test
    public void emptyListsOpenNothing() throws Exception {
        ChatMenuCanvas main = startLoggedIn(register("carol", "pc"), "pc");
        // carol has no groups or contacts, so FIRE on the empty first and second tabs must leave
        // the main screen in place.
        keys(main, FIRE, RIGHT, FIRE);
        assertTrue(current() == main);
    }

    @Test
    public void groupAndPrivateChatsShowTheirMessages() throws Exception {
        seed();
        // bob's ping goes first, then alice's m0 to m9, so ping lies beyond what the group chat
        // first shows.
        http("/api/chat/group/send.php", "uid=" + bob + "&password=pb&id=1&msg=ping");
        for (int i = 0; i < 10; i++) {
            http("/api/chat/group/send.php", "uid=" + alice + "&password=" + ENCODED_PA + "&id=1&msg=m" + i);
        }
        http("/api/chat/sendmessage.php", "uid=" + bob + "&password=pb&rid=" + alice + "&content=pong");
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        keys(main, FIRE);
        ChatPage group = await(ChatPage.class);
        awaitShown(group, "m9");
        assertFalse(shown(group).contains("ping"));
        // Eleven UPs move back until ping shows; the private pong must never show in the group.
        keys(group, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP, UP);
        awaitShown(group, "ping");
        assertFalse(shown(group).contains("pong"));
        keys(group, DOWN);
        awaitShown(group, "m9");
        // Reloading while scrolling must leave exactly one thread running the page's loop.
        await("one loop after reloads", () -> loops(group) == 1);
        // The menu's third entry goes back to the main screen, where FIRE on the second tab opens
        // the private chat with bob.
        keys(group, LEFT_SOFT, DOWN, DOWN, FIRE);
        main = await(ChatMenuCanvas.class, main);
        keys(main, RIGHT, FIRE);
        ChatPage chat = await(ChatPage.class, group);
        awaitShown(chat, "pong");
        assertFalse(shown(chat).contains("ping"));
    }

    @Test
    public void composerSendsToGroupAndPrivately() throws Exception {
        seed();
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        keys(main, FIRE);
        ChatPage group = await(ChatPage.class);
        keys(group, RIGHT_SOFT);
        MessageComposer box = await(MessageComposer.class);
        // & and = in a message must reach the server intact, checked by reading the group's page 0
        // as bob.
        box.setString("a&b=c");
        command(box, "发送");
        group = await(ChatPage.class, group);
        awaitShown(group, "a&b=c");
        assertTrue(http("/api/chat/group/message.php", "uid=" + bob + "&password=pb&page=0&id=1")[1].contains("a&b=c"));

        keys(group, LEFT_SOFT, DOWN, DOWN, FIRE);
        keys(await(ChatMenuCanvas.class, main), RIGHT, FIRE);
        ChatPage chat = await(ChatPage.class, group);
        keys(chat, RIGHT_SOFT);
        box = await(MessageComposer.class, box);
        // Chinese text must survive a private send, checked from bob's side of the conversation.
        box.setString("你好");
        command(box, "发送");
        awaitShown(await(ChatPage.class, chat), "你好");
        assertTrue(http("/api/chat/privatemessage.php", "uid=" + bob + "&password=pb&page=0&to=" + alice)[1].contains("你好"));
    }

    @Test
    public void adminManagesGroupMembers() throws Exception {
        seed();
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        keys(main, FIRE);
        keys(await(ChatPage.class), LEFT_SOFT, FIRE);
        UserManageForm form = await(UserManageForm.class);
        // alice created the group and gets mode 1; row 0 is alice and row 1 is bob.
        assertEquals(1, form.mode);
        assertTrue(listed(form, "bob[普通用户]"));

        form.userList.setSelectedIndex(1, true);
        // Changing bob's rights must relabel him admin and set his level to "1" on the server.
        itemCommand(form, "更改权限");
        form = awaitMembers("bob made admin", f -> listed(f, "bob[管理员]"));
        assertTrue(http("/api/chat/group/users.php", "id=1")[1].contains("\"uid\":\"" + bob + "\",\"n\":\"bob\",\"level\":\"1\""));

        form.userList.setSelectedIndex(1, true);
        // Kicking bob must leave only alice listed and drop him from the server's members.
        itemCommand(form, "踢出");
        form = awaitMembers("bob kicked", f -> !listed(f, "bob[管理员]") && f.userList.size() == 1);
        assertFalse(http("/api/chat/group/users.php", "id=1")[1].contains("bob"));

        // The picker lists bob first; confirming must add him back as an ordinary member.
        command(form, "添加用户");
        UserPickerList picker = await(UserPickerList.class);
        assertEquals("bob", picker.getString(0));
        picker.setSelectedIndex(0, true);
        command(picker, "确定");
        form = awaitMembers("bob added", f -> listed(f, "bob[普通用户]"));
        assertTrue(http("/api/chat/group/users.php", "id=1")[1].contains("bob"));

        form.userList.setSelectedIndex(0, true);
        // Trying to kick oneself must raise the alert and leave alice in the group.
        itemCommand(form, "踢出");
        awaitAlert("不能踢出本人!!!");
        assertTrue(http("/api/chat/group/users.php", "id=1")[1].contains("alice"));
    }

    @Test
    public void newGroupIsListedAndTakenNameRefused() throws Exception {
        seed();
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        // The soft menu's first entry opens group creation; a name with & must show on the rebuilt
        // main screen, and reusing "team" must be refused with an alert.
        keys(main, RIGHT_SOFT, FIRE);
        CreateGroupForm form = await(CreateGroupForm.class);
        ((TextField) form.get(0)).setString("club&co");
        command(form, "建立");
        main = await(ChatMenuCanvas.class, main);
        awaitShown(main, "club&co");
        keys(main, RIGHT_SOFT, FIRE);
        form = await(CreateGroupForm.class, form);
        ((TextField) form.get(0)).setString("team");
        command(form, "建立");
        awaitAlert("群组名称已存在");
    }

    @Test
    public void newContactBySearchAndRecommendation() throws Exception {
        seed();
        String carol = register("carol", "pc");
        String xiaoming = register("小明", "px");
        // Logging 小明 in at the server is what the recommend list expected below rests on: alice
        // first, then 小明.
        http("/api/chat/group/login.php", "uid=" + xiaoming + "&password=px");
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        String contacts = "/api/chat/contact.php";

        // On the contacts tab the soft menu opens the search form; a UID search must return carol
        // alone, and adding her returns to the main screen.
        keys(main, RIGHT, RIGHT_SOFT, FIRE);
        GroupSearchScreen search = await(GroupSearchScreen.class);
        GroupSearchScreen.keywordField(search).setString(carol);
        itemCommand(search, "搜索");
        GroupSearchScreen byUid = search;
        await("carol by UID", () -> GroupSearchScreen.resultList(byUid).size() == 1
                && GroupSearchScreen.resultList(byUid).getString(0).equals("carol"));
        itemCommand(search, "添加");
        main = await(ChatMenuCanvas.class, main);
        await("carol added", () -> post(contacts, "uid=" + alice + "&password=" + ENCODED_PA).contains("carol"));

        keys(main, RIGHT, RIGHT_SOFT, FIRE);
        search = await(GroupSearchScreen.class, search);
        // Option 1 is nickname search; the keyword 小 must match 小明 only.
        GroupSearchScreen.typeChoice(search).setSelectedIndex(1, true);
        GroupSearchScreen.keywordField(search).setString("小");
        itemCommand(search, "搜索");
        GroupSearchScreen byName = search;
        await("小明 by nickname", () -> GroupSearchScreen.resultList(byName).size() == 1
                && GroupSearchScreen.resultList(byName).getString(0).equals("小明"));
        command(search, "推荐用户");
        ActiveUserList active = await(ActiveUserList.class);
        assertEquals("alice", active.getString(0));
        assertEquals("小明", active.getString(1));
        // Adding from the recommend list must likewise return to the main screen and put 小明 among
        // alice's contacts.
        active.setSelectedIndex(1, true);
        command(active, "添加");
        await(ChatMenuCanvas.class, main);
        await("小明 added", () -> post(contacts, "uid=" + alice + "&password=" + ENCODED_PA).contains("小明"));
    }

    @Test
    public void publicRoomShowsAndTakesMessages() throws Exception {
        seed();
        // welcome is sent to room 1 with its parameters in the query and no body.
        http("/api/chat/sendmessage.php?rid=1&content=welcome&uid=" + bob + "&password=pb", null);
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        keys(main, RIGHT, RIGHT);
        assertTrue(shown(main).contains("公开聊天室"));
        keys(main, FIRE);
        HomeCanvas rooms = await(HomeCanvas.class);
        assertTrue(shown(rooms).contains("公开聊天室"));
        // From the room list, this key sequence opens the public room, whose first stored message
        // must be welcome.
        keys(rooms, LEFT_SOFT, RIGHT, LEFT_SOFT, FIRE);
        MessageListCanvas room = await(MessageListCanvas.class);
        assertTrue(shown(room).contains("公开聊天室"));
        assertEquals("welcome", ChatStore.messages[0]);
        keys(room, RIGHT_SOFT);
        SendMessageBox box = await(SendMessageBox.class);
        box.setString("hi all");
        // Sending must append to ChatStore at index 1, with alice as sender, and reach the
        // server's room messages.
        command(box, "发送");
        room = await(MessageListCanvas.class, room);
        assertEquals("hi all", ChatStore.messages[1]);
        assertEquals("alice", ChatStore.senders[1]);
        assertTrue(http("/api/chat/rmessage.php?rid=1", null)[1].contains("hi all"));
        // A touch at the bottom-left corner leaves the room, whose loop must end; LEFT on the room
        // list goes back to the main screen.
        pointer(room, 1, room.getHeight() - 1);
        MessageListCanvas left = room;
        await("room loop ended", () -> loops(left) == 0);
        keys(await(HomeCanvas.class, rooms), LEFT);
        main = await(ChatMenuCanvas.class, main);
        assertTrue(shown(main).contains("bob"));
        keys(main, RIGHT_SOFT);
        assertTrue(shown(main).contains("新联系人"));
    }

    @Test
    public void logoutForgetsTheLogin() throws Exception {
        seed();
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        // Logging out from settings must delete every record store (listRecordStores gives null
        // when none exist), so restart shows the login form.
        keys(main, RIGHT_SOFT, DOWN, DOWN, FIRE);
        command(await(SettingsForm.class), "注销账号");
        assertEquals(null, RecordStore.listRecordStores());
        restart();
        await(LoginForm.class);
    }

    @Test
    public void exitKeepsLoginAndCacheForOfflineStart() throws Exception {
        seed();
        ChatMenuCanvas main = startLoggedIn(alice, PA);
        // Exiting through the menu's fourth entry keeps the record store; with the server stopped,
        // restart must still show alice's group and contact from the cache.
        keys(main, RIGHT_SOFT, DOWN, DOWN, DOWN, FIRE);
        server.stop(0);
        restart();
        main = await(ChatMenuCanvas.class);
        assertEquals(alice, LoginData.UID);
        assertTrue(shown(main).contains("team"));
        keys(main, RIGHT);
        assertTrue(shown(main).contains("bob"));
        // Opening the group chat and pressing UP offline must not throw out of keyPressed.
        keys(main, LEFT, FIRE);
        keys(ScreenNavigator.chatPage, UP);
    }
}
