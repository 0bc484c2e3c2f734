/*
 * Switches between the app's screens and acts as the single command listener for the forms that
 * register it. Each show method builds a fresh screen, stores it in a field and makes it current
 * through MainMIDlet.dis. commandAction then finds the sender by comparing the displayable with
 * those fields and forwards the command to that screen's handler. The static methods and fields
 * serve callers that have no navigator instance, such as the network and search threads.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import gui.AlertFactory;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * 页面导航
 */
public final class ScreenNavigator implements CommandListener {
    /**
     * 引用主方法
     */
    public MainMIDlet midlet;
    /**
     * 登录
     */
    private LoginForm loginScreen;
    /**
     * 弹窗
     */
    private static AlertFactory alertScreen;
    /**
     * 加载中
     */
    private static LoadingCanvas loadingScreen;
    /**
     * 聊天
     */
    public ChatMenuCanvas chatScreen;
    /**
     * 写消息
     */
    private MessageComposer composerScreen;
    /**
     * 群聊和私聊页面
     */
    public static ChatPage chatPage;
    /**
     * 会话菜单界面
     */
    public UserManageForm menuScreen;
    /**
     * 创建群组界面
     */
    private CreateGroupForm createGroupScreen;
    /**
     * 选择用户界面
     */
    public UserPickerList listScreen;
    /**
     * 搜索会话界面
     */
    private GroupSearchScreen groupSearchScreen;
    /**
     * 设置界面
     */
    private SettingsForm settingsScreen;
    /**
     * 推荐用户界面
     */
    private ActiveUserList activeUserScreen;
    /**
     * 聊天室列表界面
     */
    private HomeCanvas roomListScreen;
    /**
     * 聊天室页面
     */
    private MessageListCanvas roomScreen;
    /**
     * 发送框
     */
    private SendMessageBox sendScreen;
    /**
     * 发送动画
     */
    public SendingCanvas sendingCanvas;

    /**
     * 构造方法
     * @param midlet 传入的主方法
     */
    public ScreenNavigator(MainMIDlet midlet){
    	// The MIDlet is kept so that screens can reach it, as SettingsForm does to exit.
    	this.midlet = midlet;
    }

    /**
     * 发送页面
     * @param r 传入的聊天窗口
     */
    public final void showSendScreen(MessageListCanvas r) {
		// A new box is built on each call, so earlier text is not kept. The back command returns
		// to r.
		sendScreen = new SendMessageBox(r);
		MainMIDlet.dis.setCurrent(sendScreen);
	}

    /**
     * 显示指定页面
     * @param d 要显示的页面
     * @see javax.microedition.lcdui.Displayable
     */
    public static void show(Displayable d) {
    	// Static, so code without a navigator reference can switch screens. d is not stored, so
    	// commandAction does not route commands from it.
    	MainMIDlet.dis.setCurrent(d);
    }

    /**
     * 群聊界面
     * @param roomname 传入的房间名
     */
    public final void showRoomScreen(String roomname) {
		// Each call replaces the stored room canvas. Scrolling starts only after the canvas has
		// been made current.
		roomScreen = new MessageListCanvas(roomname);
		MainMIDlet.dis.setCurrent(roomScreen);
		roomScreen.startScrolling();
    }
    
    /**
     * 聊天室列表
     */
    public final void showRoomList() {
		roomListScreen = new HomeCanvas();
		MainMIDlet.dis.setCurrent(roomListScreen);
		// start runs after the canvas is shown, as with the room canvas.
		roomListScreen.start();
	}

    /**
     * 推荐用户页面
     */
    public final void showActiveUsers() {
		// Replacing the stored instance, as each show method does, means commands from an older
		// instance no longer match in commandAction.
		activeUserScreen = new ActiveUserList();
		MainMIDlet.dis.setCurrent(activeUserScreen);
	}

    /**
     * 设置界面
     */
    public final void showSettings() {
		settingsScreen = new SettingsForm();
		MainMIDlet.dis.setCurrent(settingsScreen);
	}

    /**
     * 搜索会话界面
     */
    public final void showGroupSearch() {
		groupSearchScreen = new GroupSearchScreen();
		MainMIDlet.dis.setCurrent(groupSearchScreen);
	}

    /**
     * 群成员管理（管理员）
     * @param chatType 返回的聊天类型
     * @param groupId 群组ID
     * @param name 群名
     */
    public final void showAdminMembers(int chatType, int groupId, String name) {
		// The leading 1 is the only difference from showMembers, which passes 0. The other
		// arguments pass through unchanged.
		menuScreen = new UserManageForm(1, chatType, groupId, name);
		MainMIDlet.dis.setCurrent(menuScreen);
	}

    /**
     * 创建群聊页面
     */
    public final void showCreateGroup() {
		// Stored in createGroupScreen so that commandAction can route its back and create
		// commands.
		this.createGroupScreen = new CreateGroupForm();
		MainMIDlet.dis.setCurrent(createGroupScreen);
	}

    /**
     * 群成员列表（普通用户）
     * @param chatType 返回的聊天类型
     * @param groupId 群组id
     * @param name 群名
     */
    public final void showMembers(int chatType,int groupId, String name) {
		menuScreen = new UserManageForm(0,chatType,groupId, name);
		MainMIDlet.dis.setCurrent(menuScreen);
	}

    /**
     * 写消息页面
     * @param chatType 聊天类型
     * @param id 群组或用户id
     * @param name 名字
     */
    public final void showComposer(int chatType,int id,String name) {
		// The chat type, id and name pass straight to the composer, and the new composer replaces
		// any earlier one.
		composerScreen = new MessageComposer(chatType,id,name);
		MainMIDlet.dis.setCurrent(composerScreen);
	}

    /**
     * 显示聊天页面
     */
    public final void showChat()
    {
        // The loop starts before the canvas is made current, and the canvas is rebuilt on every
        // return to the chat screen.
        chatScreen = new ChatMenuCanvas();
        chatScreen.startLoop();
        MainMIDlet.dis.setCurrent(chatScreen);
    }

    /**
     * 聊天页面刷新
     */
    public final void showChatWithRefresh() {
        chatScreen = new ChatMenuCanvas();
        chatScreen.startLoop();
        // Same as showChat, plus startLoading, which runs after startLoop and before the canvas is
        // shown.
        chatScreen.startLoading();
        MainMIDlet.dis.setCurrent(chatScreen);
	}

    /**
     * 群聊
     * @param id 群组id
     * @param title 群名
     */
    public static final void showGroupChat(int id, String title) {
		// The first ChatPage argument selects the kind of chat: 0 here for a group, 1 in
		// showPrivateChat.
		chatPage = new ChatPage(0, id, title);
		MainMIDlet.dis.setCurrent(chatPage);
	}

    /**
     * 私聊
     * @param id 用户id
     * @param title 用户名
     */
    public static final void showPrivateChat(int id, String title) {
		chatPage = new ChatPage(1, id, title);
		MainMIDlet.dis.setCurrent(chatPage);
	}

    /**
     * 加载屏幕
     */
    public static final void showLoading() {
		// The static field holds only the latest loading canvas.
		loadingScreen = new LoadingCanvas();
		MainMIDlet.dis.setCurrent(loadingScreen);
	}

    /**
     * 登录界面
     */
    public final void showLogin() {
        loginScreen = new LoginForm();
        MainMIDlet.dis.setCurrent(loginScreen);
    }

    /**
     * 弹窗显示
     * @param text 信息
     */
    public static final void showError(String text)
    {
        // Each alert is built by AlertFactory with the error type and replaces the current screen.
        alertScreen = new AlertFactory("错误", text, AlertType.ERROR);
        MainMIDlet.dis.setCurrent(alertScreen);
    }

    /**
     * 信息展示
     * @param text 信息
     */
    public static final void showInfo(String text) {
        alertScreen = new AlertFactory("信息", text, AlertType.INFO);
        MainMIDlet.dis.setCurrent(alertScreen);
	}

    /**
     * 命令触发
     * @param c 命令
     * @param d 可展示接口
     * @see javax.microedition.lcdui.Command
     * @see javax.microedition.lcdui.Displayable
     */
    public final void commandAction(Command c, Displayable d)
    {
        // Screens are matched by identity with the latest stored instance of each kind. A
        // displayable that matches none of them has its command ignored.
        if(d == this.loginScreen) {
            this.loginScreen.onCommand(c);
        } else if(d == this.composerScreen) {
            this.composerScreen.onCommand(c);
        } else if(d == this.menuScreen) {
            this.menuScreen.handleCommand(c);
        } else if(d == this.createGroupScreen) {
            this.createGroupScreen.handleCommand(c);
        } else if(d == this.listScreen) {
            this.listScreen.handleCommand(c);
        } else if(d == this.groupSearchScreen) {
            this.groupSearchScreen.handleCommand(c);
        } else if(d == this.settingsScreen) {
            this.settingsScreen.handleCommand(c);
        } else if(d == this.activeUserScreen) {
            this.activeUserScreen.handleCommand(c);
        } else if(d == this.sendScreen) {
            this.sendScreen.handleCommand(c);
        }
    }
}
