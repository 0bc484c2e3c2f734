/*
 * Draws a full-screen home screen: a title bar, a bottom bar with three tab icons and a menu
 * button, and per-tab content (a list of group names, a list of contact names, or a profile view),
 * plus a pop-up option menu. Key and pointer input change selectedTab and menuState. Each tab
 * change calls rebuildMenu, which recreates both ListMenu objects from the static Conf.GRP and
 * Conf.CONTACTS arrays, so list positions match array indexes. startLoop starts a thread whose run
 * loop repaints every 150 ms, animates the loading text and starts a refresh after a long idle
 * spell. Choosing any screen-leaving action clears running, which ends that loop.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import gui.Area;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import util.Conf;
import util.LoginData;

public final class ChatMenuCanvas extends Canvas implements Runnable {
    /**
     * Read and cleared by run, which rebuilds both lists on its next tick when this is true; being
     * static, it is shared by every instance.
     */
    public static boolean needsRefresh = false;
    public boolean loading;
    /**
     * Loop flag for run; startLoop sets it, and every select action that leaves this screen clears
     * it first.
     */
    private boolean running;
    private Font font;
    private Image titleImage;
    private Image iconSheet;
    /**
     * 0 means the option menu is closed and up/down drive listView; 1 means it is open and up/down
     * drive menu.
     */
    private int menuState;
    /**
     * 0 lists groups, 1 lists contacts, 2 shows the profile; it also picks the menuItems row and
     * the highlighted bottom-bar cell.
     */
    private int selectedTab;
    private Area[] tabButtons;
    /**
     * Idle ticks before an automatic refresh; with the post-decrement in run it fires on the 201st
     * tick, about 30 seconds at 150 ms per tick.
     */
    private int idleCounter = 200;
    /**
     * One row per tab, indexed by selectedTab; the menu-selection cases in keyPressed follow the
     * order of these labels.
     */
    private final String[][] menuItems;
    private int lineHeight;
    private ListMenu menu;
    private ListMenu listView;
    private String[] listItems;
    private String[] tabTitles;
    private Area menuButton;
    private int loadingFrame;
    /**
     * Counts down between loading-text frames; starting at 3 with a post-decrement, the frame
     * advances every fourth tick, about 600 ms.
     */
    private int loadingTick = 3;
    private int animTick = 2;
    /**
     * Alternates between 0 and 1 to pick a tabTitles entry on the profile tab.
     */
    private int subTabIndex;
    private String[] loadingTexts = {"收取中.", "收取中..", "收取中..."};

    /**
     * Writes the full-screen size into the shared Conf.WIDTH and Conf.HEIGHT, which every layout
     * calculation below reads, so setFullScreenMode must come first.
     */
    public ChatMenuCanvas() {
        setFullScreenMode(true);
        Conf.WIDTH = getWidth();
        Conf.HEIGHT = getHeight();
        this.menuItems = new String[][] {{"新群组", "刷新", "设置", "退出"}, {"新联系人", "刷新", "设置", "退出"}, {"刷新", "设置", "退出"}};
        this.tabTitles = new String[] {"公开聊天室", "【5】公开聊天室"};
        this.font = Font.getDefaultFont();
        this.lineHeight = this.font.getHeight();
        this.selectedTab = 0;
        this.menuState = 0;
        this.loadingFrame = 0;
        this.loading = false;
        this.tabButtons = new Area[3];

        for(int i = 0; i < 3; ++i) {
            // The bar is split into quarters: the tabs take the first three 50 px cells and the
            // menu button the fourth; for width 240 the tabs sit at x 0, 60 and 120 and the button
            // at 180.
            this.tabButtons[i] = new Area(i * (Conf.WIDTH / 4), Conf.HEIGHT - 50, Conf.WIDTH / 4, 50);
        }

        this.menuButton = new Area(Conf.WIDTH / 4 * 3, Conf.HEIGHT - 50, Conf.WIDTH / 4, 50);
        // rebuildMenu reads font, lineHeight and the screen size, so it runs only after they are
        // set.
        this.rebuildMenu();

        // Both images load from the JAR root; any exception leaves the affected field null.
        try {
            this.iconSheet = Image.createImage("/bar_bottom.png");
            this.titleImage = Image.createImage("/title.png");
        } catch (Exception e) {
        }

    }

    /**
     * Rebuilds so the list and option menu match the new tab.
     */
    public final void setSelectedTab(int tab) {
        this.selectedTab = tab;
        this.rebuildMenu();
    }

    /**
     * Drawing runs back to front, so the open menu and the loading text are drawn over the tab
     * content.
     */
    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, Conf.WIDTH, Conf.HEIGHT);
        g.setColor(0x3b99fc);
        g.fillRect(0, 0, Conf.WIDTH, 30);
        g.drawImage(this.titleImage, 5, 2, 0);
        g.fillRect(0, Conf.HEIGHT - 50, Conf.WIDTH, 50);
        g.setColor(0x004a98);
        g.fillRoundRect(this.selectedTab * (Conf.WIDTH / 4), Conf.HEIGHT - 50, Conf.WIDTH / 4, 50, 5, 5);

        // each tab icon is a 30px cell of the icon sheet
        for(int i = 0; i < 3; ++i) {
            // The clip is a 30 px square centred in cell i, and the sheet is shifted left by i*30
            // so only its i-th cell shows; for width 240 and i = 1, the clip x is 75 and the sheet
            // is drawn at 45, showing sheet pixels 30 to 59.
            g.setClip(i * (Conf.WIDTH / 4) + (Conf.WIDTH / 4 - 30) / 2, Conf.HEIGHT - 40, 30, 30);
            g.drawImage(this.iconSheet, i * (Conf.WIDTH / 4) + (Conf.WIDTH / 4 - 30) / 2 - i * 30, Conf.HEIGHT - 40, 0);
        }

        // Resets the clip so later drawing is not confined to the last icon square.
        g.setClip(0, 0, Conf.WIDTH, Conf.HEIGHT);
        switch(this.selectedTab) {
        case 0:
        case 1:
            this.listView.paint(g);
            break;
        case 2:
            g.setColor(0);
            g.drawString(LoginData.NAME, 40, 60, 0);
            // run flips subTabIndex every third tick on this tab, so the two titles alternate.
            g.drawString(this.tabTitles[this.subTabIndex], 40, 60 + this.lineHeight, 0);
        }

        if (this.menuState == 1) {
            // Region x 90 is the fourth 30 px cell; the icon is drawn turned while the menu is open.
            g.drawRegion(this.iconSheet, 90, 0, 30, 30, Sprite.TRANS_ROT180, (Conf.WIDTH / 4 * 3) + (Conf.WIDTH / 4 - 30) / 2, Conf.HEIGHT - 40, 0);
            this.menu.paint(g);
        } else {
            g.drawRegion(this.iconSheet, 90, 0, 30, 30, Sprite.TRANS_NONE, (Conf.WIDTH / 4 * 3) + (Conf.WIDTH / 4 - 30) / 2, Conf.HEIGHT - 40, 0);
        }

        if (this.loading) {
            g.setColor(0xffffff);
            // Drawn in white over the blue title bar, right of centre.
            g.drawString(this.loadingTexts[this.loadingFrame], Conf.WIDTH / 2 + 40, 5, 0);
        }

    }

    /**
     * Negative codes are device keys.
     */
    public final void keyPressed(int keyCode) {
        // Number keys repeat the device keys: 2 and 8 move up and down, 4 and 6 switch tabs, 5
        // selects.
        switch(keyCode) {
        // soft keys toggle the menu
        case -22:
        case -7:
            // The same key opens and closes the option menu.
            if (this.menuState == 0) {
                this.menuState = 1;
            } else {
                this.menuState = 0;
            }
            break;
        // fire / 5 selects
        case -5:
        case KEY_NUM5:
            int index;
            switch(this.menuState) {
            case 0:
                switch(this.selectedTab) {
                case 0:
                    // The index maps into Conf.GRP because rebuildMenu built listView from
                    // those names in the same order.
                    index = this.listView.getSelectedIndex();
                    // The index is read first but used only after this check, so an empty list
                    // never indexes Conf.GRP.
                    if (this.listItems.length == 0) {
                        break;
                    }
                    // Clearing running ends the run loop before control passes to the chat screen.
                    this.running = false;
                    ScreenNavigator.showGroupChat(Conf.GRP[index].id, Conf.GRP[index].name);
                    break;
                case 1:
                    index = this.listView.getSelectedIndex();
                    if (this.listItems.length == 0) {
                        break;
                    }
                    this.running = false;
                    ScreenNavigator.showPrivateChat(Conf.CONTACTS[index].id, Conf.CONTACTS[index].name);
                    break;
                case 2:
                    this.running = false;
                    // On the profile tab, select leaves the screen and calls loadChatList.
                    MainMIDlet.rooms.loadChatList();
                    break;
                default:
                    return;
                }
                break;
            case 1:
                // Each menu index maps to the label at that position in menuItems[selectedTab];
                // for tab 0 that is new group, refresh, settings, exit.
                switch(this.selectedTab) {
                case 0:
                    switch(this.menu.getSelectedIndex()) {
                    case 0:
                        this.running = false;
                        MainMIDlet.navigator.showCreateGroup();
                        break;
                    case 1:
                        this.running = false;
                        // loading is set along with the sync request so paint shows the loading
                        // text.
                        this.loading = true;
                        MainMIDlet.chat.requestSync();
                        break;
                    case 2:
                        this.running = false;
                        MainMIDlet.navigator.showSettings();
                        break;
                    case 3:
                        this.running = false;
                        MainMIDlet.navigator.midlet.exit();
                        break;
                    default:
                        return;
                    }
                    break;
                case 1:
                    switch(this.menu.getSelectedIndex()) {
                    case 0:
                        this.running = false;
                        MainMIDlet.navigator.showGroupSearch();
                        break;
                    case 1:
                        this.running = false;
                        this.loading = true;
                        MainMIDlet.chat.requestSync();
                        break;
                    case 2:
                        this.running = false;
                        MainMIDlet.navigator.showSettings();
                        break;
                    case 3:
                        this.running = false;
                        MainMIDlet.navigator.midlet.exit();
                        break;
                    default:
                        return;
                    }
                    break;
                case 2:
                    switch(this.menu.getSelectedIndex()) {
                    case 0:
                        this.running = false;
                        this.loading = true;
                        MainMIDlet.chat.requestSync();
                        break;
                    case 1:
                        this.running = false;
                        MainMIDlet.navigator.showSettings();
                        break;
                    case 2:
                        this.running = false;
                        MainMIDlet.navigator.midlet.exit();
                    default:
                        return;
                    }
                }
                break;
            default:
                return;
            }
            break;
        case -4:
        case KEY_NUM6:
            // The tab changes only while the menu is closed, wrapping from 2 to 0, but rebuildMenu
            // runs in both cases and recreates both ListMenu objects.
            if (this.menuState == 0) {
                if (this.selectedTab == 2) {
                    this.selectedTab = 0;
                } else {
                    ++this.selectedTab;
                }
            }

            this.rebuildMenu();
            break;
        case -3:
        case KEY_NUM4:
            if (this.menuState == 0) {
                if (this.selectedTab == 0) {
                    this.selectedTab = 2;
                } else {
                    --this.selectedTab;
                }
            }

            this.rebuildMenu();
            break;
        case -2:
        case KEY_NUM8:
            // Down moves the list only on the two list tabs; on the profile tab it does nothing
            // while the menu is closed.
            switch(this.menuState) {
            case 0:
                switch(this.selectedTab) {
                case 0:
                case 1:
                    this.listView.moveDown();
                }
                break;
            case 1:
                this.menu.moveDown();
            }
            break;
        case -1:
        case KEY_NUM2:
            switch(this.menuState) {
            case 0:
                switch(this.selectedTab) {
                case 0:
                case 1:
                    this.listView.moveUp();
                }
                break;
            case 1:
                this.menu.moveUp();
            }
        }

    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyRepeated(int keyCode) {
    }

    /**
     * Tab cells are tested before the menu button; unlike the tab keys, a tap switches tabs even
     * while the menu is open.
     */
    public final void pointerPressed(int x, int y) {
        for(int i = 0; i < 3; ++i) {
            if (this.tabButtons[i].judge(x, y)) {
                this.selectedTab = i;
                this.rebuildMenu();
                break;
            }
        }

        if (this.menuButton.judge(x, y)) {
            switch(this.menuState) {
            case 0:
                this.menuState = 1;
                break;
            case 1:
                this.menuState = 0;
            }
        }

    }

    public final void pointerReleased(int x, int y) {
    }

    public final void pointerDragged(int x, int y) {
    }

    /**
     * One tick per pass: apply any pending rebuild, advance the loading animation or idle
     * countdown, repaint, animate the profile title, then sleep 150 ms.
     */
    public final void run() {
        while(this.running) {
            if (needsRefresh) {
                this.rebuildMenu();
                needsRefresh = false;
            }

            if (this.loading) {
                // The post-decrement checks the old value, so the frame advances when the counter
                // was already 0, then resets to 3; frames cycle 0, 1, 2, 0.
                if (this.loadingTick-- == 0) {
                    this.loadingTick = 3;
                    if (this.loadingFrame < 2) {
                        ++this.loadingFrame;
                    } else {
                        this.loadingFrame = 0;
                    }
                }
            } else if (this.idleCounter-- == 0) {
                // periodic automatic refresh
                this.idleCounter = 200;
                this.startLoading();
            }

            this.repaint();
            // animTick counts down only on the profile tab; starting from 2, subTabIndex flips
            // every third tick.
            if (this.selectedTab == 2 && this.animTick-- == 0) {
                this.animTick = 2;
                if (this.subTabIndex <= 0) {
                    ++this.subTabIndex;
                } else {
                    this.subTabIndex = 0;
                }
            }

            try {
                Thread.sleep(150L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private void rebuildMenu() {
        // The menu is one lineHeight per label plus 4 px, anchored above the bottom bar; with
        // lineHeight 16 and tab 0's four labels, the height is 68 and y is HEIGHT - 110.
        this.menu = new ListMenu(this.font, this.menuItems[selectedTab], 0, 0x3b99fc, 0xd4d4d4, Conf.WIDTH, lineHeight * (this.menuItems[selectedTab]).length + 4, 0, Conf.HEIGHT - 50 - lineHeight * (this.menuItems[selectedTab].length) + 4, false);
        // Starting empty means the profile tab or a null Conf array yields an empty list, which
        // the length checks in keyPressed rely on.
        this.listItems = new String[0];
        switch(this.selectedTab) {
        case 0:
            if (Conf.GRP != null) {
                this.listItems = new String[Conf.GRP.length];

                for(int i = 0; i < Conf.GRP.length; ++i)
                    this.listItems[i] = Conf.GRP[i].name;
            }
            break;
        case 1:
            if (Conf.CONTACTS != null) {
                this.listItems = new String[Conf.CONTACTS.length];

                for(int i = 0; i < Conf.CONTACTS.length; ++i)
                    this.listItems[i] = Conf.CONTACTS[i].name;
            }
            break;
        default:
            break;
        }
        // Fills the area between the 30 px title bar and the 50 px bottom bar: height HEIGHT - 80
        // at y 30.
        this.listView = new ListMenu(this.font, this.listItems, 0x535353, 0x3b99fc, 0xffffff, Conf.WIDTH, Conf.HEIGHT - 80, 0, 30);
    }

    public final void startLoop() {
        // running is set before the thread starts so run does not exit at once; each call starts
        // another thread.
        running = true;
        new Thread(this).start();
    }

    /**
     * Called by run when the idle countdown expires; setting loading also pauses that countdown
     * until the flag is cleared.
     */
    public final void startLoading() {
        loading = true;
        MainMIDlet.chat.requestGroupRefresh();
    }

}
