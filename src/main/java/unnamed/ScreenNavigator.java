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
     * 详情
     */
    private MessageComposer detailScreen;
    /**
     * 选择界面
     * 绝对选择和相对选择
     */
    public static ChatPage choiceScreen;
    /**
     * 会话菜单界面
     */
    public UserManageForm menuScreen;
    /**
     * 创建群组界面
     */
    private CreateGroupForm createGroupScreen;
    /**
     * 选择群组界面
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
     * 人群聊天界面
     */
    private ActiveUserList peopleScreen;
    /**
     * 群聊收件箱界面
     */
    private HomeCanvas inboxScreen;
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
    	this.midlet = midlet;
    }

    /**
     * 发送页面
     * @param r 传入的聊天窗口
     */
    public final void showSendScreen(MessageListCanvas r) {
		sendScreen = new SendMessageBox(r);
		MainMIDlet.dis.setCurrent(sendScreen);
	}

    /**
     * 显示指定页面
     * @param d 要显示的页面
     * @see javax.microedition.lcdui.Displayable
     */
    public static void show(Displayable d) {
    	MainMIDlet.dis.setCurrent(d);
    }

    /**
     * 群聊界面
     * @param roomname 传入的房间名
     */
    public final void showRoomScreen(String roomname) {
		roomScreen = new MessageListCanvas(roomname);
		MainMIDlet.dis.setCurrent(roomScreen);
		roomScreen.startScrolling();
    }
    
    /**
     * 群聊收件箱
     */
    public final void showInbox() {
		inboxScreen = new HomeCanvas();
		MainMIDlet.dis.setCurrent(inboxScreen);
		inboxScreen.start();
	}

    /**
     * 人群聊天页面
     */
    public final void showPeopleScreen() {
		peopleScreen = new ActiveUserList();
		MainMIDlet.dis.setCurrent(peopleScreen);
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
     * 会话菜单栏
     * @param groupid 组ID
     * @param uid 用户ID
     * @param name 名
     */
    public final void showMenu(int groupid, int uid, String name) {
		menuScreen = new UserManageForm(1, groupid, uid, name);
		MainMIDlet.dis.setCurrent(menuScreen);
	}

    /**
     * 创建群聊页面
     */
    public final void showCreateGroup() {
		this.createGroupScreen = new CreateGroupForm();
		MainMIDlet.dis.setCurrent(createGroupScreen);
	}

    /**
     * 会话菜单栏（他人）
     * @param groupid 群组id
     * @param uid 用户id
     * @param name 名
     */
    public final void showMenuOther(int groupid,int uid, String name) {
		menuScreen = new UserManageForm(0,groupid,uid, name);
		MainMIDlet.dis.setCurrent(menuScreen);
	}

    /**
     * 详情页面
     * @param groupid 组id
     * @param uid 用户id
     * @param name 名字
     */
    public final void showDetail(int groupid,int uid,String name) {
		detailScreen = new MessageComposer(groupid,uid,name);
		MainMIDlet.dis.setCurrent(detailScreen);
	}

    /**
     * 显示聊天页面
     */
    public final void showChat()
    {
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
        chatScreen.startLoading();
        MainMIDlet.dis.setCurrent(chatScreen);
	}

    /**
     * 绝对选择
     * @param type 类型
     * @param data 数据
     */
    public static final void showChoice(int type, String data) {
		choiceScreen = new ChatPage(0, type, data);
		MainMIDlet.dis.setCurrent(choiceScreen);
	}

    /**
     * 相对选择
     * @param type 类型
     * @param data 数据
     */
    public static final void showChoiceAlt(int type, String data) {
		choiceScreen = new ChatPage(1, type, data);
		MainMIDlet.dis.setCurrent(choiceScreen);
	}

    /**
     * 加载屏幕
     */
    public static final void showLoading() {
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
        if(d == this.loginScreen) {
            this.loginScreen.onCommand(c);
        } else if(d == this.detailScreen) {
            this.detailScreen.onCommand(c);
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
        } else if(d == this.peopleScreen) {
            this.peopleScreen.handleCommand(c);
        } else if(d == this.sendScreen) {
            this.sendScreen.handleCommand(c);
        }
    }
}
