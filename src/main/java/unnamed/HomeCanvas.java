/*
 * Draws a full-screen home view with a title bar, two header tabs, soft-key labels and, on tab 1,
 * a scrollable list of ChatStore.groupNames. It turns key presses into tab, popup and list
 * changes, or into screen switches through MainMIDlet.navigator. keyPressed only changes tabIndex,
 * menuIndex, listIndex and lastTabIndex and never repaints itself; start() launches run() on its
 * own thread, which calls repaint() every 100 ms until running turns false. Each key path that
 * leaves this screen clears running first so that loop ends. A tabIndex of -1 means the options
 * popup is open, and lastTabIndex holds the tab to restore when it closes.
 */
package unnamed;

import com.norrivia.MainMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HomeCanvas extends Canvas implements Runnable {
    /**
     * keyPressed writes this on the event thread and the run loop reads it on another thread,
     * hence volatile; false ends the repaint loop.
     */
    private volatile boolean running = true;

    private boolean ready = false;

    /**
     * Starts at 1, the right-hand tab that shows the group list; 0 is the left tab and -1 means
     * the options popup is open.
     */
    private int tabIndex = 1;

    /**
     * Row selected in the options popup, kept within 0..2 by the wrap-around in keyPressed.
     */
    private int menuIndex;

    /**
     * Row selected in the group list; it indexes both ChatStore.groupNames and ChatStore.groupIds.
     */
    private int listIndex;

    /**
     * Tab to go back to when the popup is closed with the soft key.
     */
    private int lastTabIndex;

    private Theme theme;

    private Font smallFont;

    private Font defaultFont;

    private Font titleFont;

    /**
     * Popup rows; keyPressed sends index 0 and 1 to the group search screen and index 2 to the
     * chat screen with its tab 2 selected.
     */
    private static final String[] menuItems = { "\u641c\u7d22\u7528\u6237", "\u6dfb\u52a0\u597d\u53cb", "\u4e2a\u4eba\u4e2d\u5fc3" };

    /**
     * Index 2 is the title, 0 and 1 are the left and right soft-key labels in the footer, and 3
     * and 4 are the left and right tab captions.
     */
    private static final String[] tabLabels = { "\u9009\u9879", "\u9996\u9875", "MiniChat", "\u597d\u53cb", "\u804a\u5929\u5ba4" };

    public HomeCanvas() {
        this.setFullScreenMode(true);
        this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        this.defaultFont = Font.getDefaultFont();
        this.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        this.theme = ChatStore.defaultTheme;
        this.lastTabIndex = this.tabIndex;
    }

    protected final void paint(Graphics graphics) {
        // Clears to black before the theme background is painted over the whole canvas.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(this.theme.background);
        graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
        graphics.setColor(this.theme.headerBackground);
        // Starting at y -5 pushes the top rounded corners off screen so only the lower edge is
        // rounded; the height of title font plus 11 makes it end at titleHeight + 6, where the tab
        // bar begins.
        graphics.fillRoundRect(0, -5, this.getWidth(), this.titleFont.getHeight() + 5 + 6, 5, 5);
        graphics.setColor(this.theme.text);
        graphics.setFont(this.titleFont);
        graphics.drawString(tabLabels[2], 5, 3, 0);
        graphics.setFont(this.smallFont);
        graphics.setColor(this.theme.footerBackground);
        // Mirrors the header: the bar runs from height - smallHeight - 4 to 6 pixels past the
        // bottom, which hides its lower corners.
        graphics.fillRoundRect(0, this.getHeight() - this.smallFont.getHeight() - 4, this.getWidth(), this.smallFont.getHeight() + 5 + 5, 5, 5);
        graphics.setColor(this.theme.text);
        graphics.drawString(tabLabels[0], 0, this.getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        graphics.drawString(tabLabels[1], this.getWidth(), this.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
        graphics.setColor(this.theme.tabBackground);
        graphics.setFont(this.defaultFont);
        // The tab bar sits just below the header at titleHeight + 6 and is one default-font line
        // tall.
        graphics.fillRect(0, this.titleFont.getHeight() + 6, this.getWidth(), this.defaultFont.getHeight());
        graphics.setColor(this.theme.selectedTab);
        // Highlights the left half for tab 0 and the right half for tab 1, 4 pixels taller than
        // the bar; while the popup is open (-1) neither half is highlighted.
        switch(this.tabIndex) {
            case 0:
               graphics.fillRect(0, this.titleFont.getHeight() + 6, this.getWidth() / 2, this.defaultFont.getHeight() + 4);
               break;
            case 1:
               graphics.fillRect(this.getWidth() / 2, this.titleFont.getHeight() + 6, this.getWidth() / 2, this.defaultFont.getHeight() + 4);
        }

        graphics.setColor(this.theme.tabText);
        graphics.drawString(tabLabels[3], this.getWidth() / 4, this.titleFont.getHeight() + 8, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(tabLabels[4], this.getWidth() / 4 * 3, this.titleFont.getHeight() + 8, Graphics.HCENTER | Graphics.TOP);
        // Tab 0 draws no content, and the popup case falls through into its break after drawing.
        switch(this.tabIndex) {
            case -1:
                // options menu popup in the bottom left corner
                graphics.setColor(this.theme.menuBackground);
                // E.g. a 16-pixel small font gives 20-pixel rows, a 60-pixel popup anchored at
                // height - 60, and a width of 68.
                int itemHeight = this.smallFont.getHeight() + 4;
                int menuHeight = itemHeight * menuItems.length;
                int menuWidth = this.smallFont.getHeight() * 4 + 4;
                graphics.fillRect(0, this.getHeight() - menuHeight, menuWidth, menuHeight);
                graphics.setColor(this.theme.menuBorder);
                graphics.drawRect(0, this.getHeight() - menuHeight, menuWidth, menuHeight);
                graphics.setColor(this.theme.menuHighlight);
                graphics.fillRect(0, this.getHeight() - menuHeight + this.menuIndex * itemHeight, menuWidth, itemHeight);
                graphics.setColor(this.theme.text);
                graphics.setFont(this.smallFont);
                for(int item = 0; item < menuItems.length; ++item) {
                    graphics.drawString(menuItems[item], 2, this.getHeight() - menuHeight + item * itemHeight + 2, 0);
                }
            case 0:
            default:
                break;
            case 1:
                int listTop = this.titleFont.getHeight() + this.defaultFont.getHeight() + 10;
                // Rows that fit between the tab bar and footer, e.g. height 320, title 20, default
                // and small 16: (320 - 20 - 16 - 20 - 16) / 16 = 15 rows, starting at listTop 46.
                int visibleRows = (this.getHeight() - this.titleFont.getHeight() - this.defaultFont.getHeight() - 20 - this.smallFont.getHeight()) / this.defaultFont.getHeight();
                // Clips to exactly those rows, so rows shifted above or below the window are cut
                // off.
                graphics.setClip(0, this.titleFont.getHeight() + this.defaultFont.getHeight() + 10, this.getWidth(), this.defaultFont.getHeight() * visibleRows);
                graphics.setColor(this.theme.listBackground);
                // scroll the list so the selected row stays in view, centred where possible
                if(visibleRows >= ChatStore.groupNames.length) {
                    graphics.fillRect(0, this.listIndex * this.defaultFont.getHeight() + listTop, this.getWidth(), this.defaultFont.getHeight());
                    graphics.setFont(this.defaultFont);
                    graphics.setColor(this.theme.text);
                    for(int row = 0; row < ChatStore.groupNames.length; ++row) {
                        graphics.drawString(ChatStore.groupNames[row], 10, listTop + this.defaultFont.getHeight() * row, 0);
                    }
                } else if(this.listIndex < visibleRows / 2) {
                    // Selection is in the top half of the first screenful: the list is drawn
                    // unscrolled and only the highlight moves; with 15 rows this covers listIndex
                    // 0..6.
                    graphics.fillRect(0, this.listIndex * this.defaultFont.getHeight() + listTop, this.getWidth(), this.defaultFont.getHeight());
                    graphics.setFont(this.defaultFont);
                    graphics.setColor(this.theme.text);
                    for(int row = 0; row < ChatStore.groupNames.length; ++row) {
                        graphics.drawString(ChatStore.groupNames[row], 10, listTop + this.defaultFont.getHeight() * row, 0);
                    }
                } else if(this.listIndex > ChatStore.groupNames.length - visibleRows + visibleRows / 2) {
                    // Selection is near the end: the list is pinned so its last row sits at the
                    // bottom, shifted up by length - visibleRows rows. With 30 groups and 15 rows
                    // this applies above index 22, and index 25 is highlighted on row 25 - 30 + 15
                    // = 10.
                    graphics.fillRect(0, listTop + (this.listIndex - ChatStore.groupNames.length + visibleRows) * this.defaultFont.getHeight(), this.getWidth(), this.defaultFont.getHeight());
                    graphics.setFont(this.defaultFont);
                    graphics.setColor(this.theme.text);
                    for(int row = 0; row < ChatStore.groupNames.length; ++row) {
                        graphics.drawString(ChatStore.groupNames[row], 10, listTop - (ChatStore.groupNames.length - visibleRows) * this.defaultFont.getHeight() + row * this.defaultFont.getHeight(), 0);
                    }
                } else {
                    // Otherwise the highlight stays on row visibleRows / 2 and the list scrolls
                    // beneath it; row r is drawn at r - listIndex + visibleRows / 2, so with 15
                    // rows index 10 appears on row 7.
                    graphics.fillRect(0, (visibleRows / 2) * this.defaultFont.getHeight() + listTop, this.getWidth(), this.defaultFont.getHeight());
                    graphics.setFont(this.defaultFont);
                    graphics.setColor(this.theme.text);
                    for(int row = 0; row < ChatStore.groupNames.length; ++row) {
                        graphics.drawString(ChatStore.groupNames[row], 10, listTop + this.defaultFont.getHeight() * (row - this.listIndex + visibleRows / 2), 0);
                    }
                }

                // Restores the full-canvas clip that was narrowed for the list.
                graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                break;
        }

    }

    public final void keyPressed(int keyCode) {
        // negative codes are the device soft keys and navigation keys
        switch(keyCode) {
            // Both codes leave for the chat screen, so the repaint loop is stopped first.
            case -22:
            case -7:
                running = false;
                MainMIDlet.navigator.showChat();
                break;
            // Toggles the popup, and closing it returns to the remembered tab.
            case -21:
            case -6:
                if(tabIndex == -1) {
                    tabIndex = lastTabIndex;
                } else {
                    tabIndex = -1;
                }
                break;
            // Select key: acts on the popup row or on the highlighted group, depending on
            // tabIndex.
            case -5:
                switch(tabIndex) {
                    case -1:
                        // Every popup choice leaves this screen, so the loop stops before
                        // navigating; after choice 2 control falls into case 0 and breaks.
                        running = false;
                        switch(menuIndex) {
                            case 0:
                            case 1:
                               MainMIDlet.navigator.showGroupSearch();
                               return;
                            case 2:
                               MainMIDlet.navigator.showChat();
                               MainMIDlet.navigator.chatScreen.setSelectedTab(2);
                        }
                    case 0:
                        break;
                    case 1:
                        // An empty list has no row to open.
                        if(ChatStore.groupNames.length == 0) {
                            break;
                        }
                        // Records the group id before starting the message load for it, then
                        // records the group name; this screen keeps running.
                        ChatStore.roomId = ChatStore.groupIds[listIndex];
                        System.out.println(ChatStore.roomId);
                        MainMIDlet.rooms.startLoadNewMessages(ChatStore.roomId);
                        ChatStore.room = ChatStore.groupNames[listIndex];
                        return;
                }
                break;
            case -4:
                // Right of tab 0 moves to tab 1 here, while -3 on tab 1 leaves for the chat screen
                // with its tab 1 selected; in both cases a non-popup tab is remembered as
                // lastTabIndex.
                switch(tabIndex) {
                    case 0:
                        tabIndex = 1;
                }

                if(tabIndex != -1) {
                    lastTabIndex = tabIndex;
                }
                break;
            case -3:
                switch(tabIndex) {
                    case 1:
                        running = false;
                        MainMIDlet.navigator.showChat();
                        MainMIDlet.navigator.chatScreen.setSelectedTab(1);
                }

                if(tabIndex != -1) {
                    lastTabIndex = tabIndex;
                }
                break;
            case -2:
                // -2 steps forward and -1 steps back through the popup rows or the group list,
                // wrapping at both ends; on tab 0 they do nothing.
                switch(tabIndex) {
                    case -1:
                        if(menuIndex == 2) {
                            menuIndex = 0;
                            return;
                        }

                        ++menuIndex;
                        return;
                    case 1:
                        if(listIndex == ChatStore.groupNames.length - 1) {
                            listIndex = 0;
                            return;
                        }

                        ++listIndex;
                }
                break;
            case -1:
                switch(tabIndex) {
                    case -1:
                        if(menuIndex == 0) {
                            menuIndex = 2;
                            return;
                        }

                        --menuIndex;
                        return;
                    case 1:
                        if(listIndex == 0) {
                            listIndex = ChatStore.groupNames.length - 1;
                            return;
                        }

                        --listIndex;
                }
                break;
            case KEY_NUM0:
                break;
            default:
        }

    }

    public final void keyReleased(int keyCode) {
    }

    public final void keyRepeated(int keyCode) {
        // Only logs; a held key does not move the selection.
        System.out.println("repeated");
    }

    public final void start() {
        // Resets running so a canvas stopped by a key press can be restarted; each call starts a
        // new repaint thread.
        this.running = true;
        (new Thread(this)).start();
    }

    public final void run() {
        while(this.running) {
            this.repaint();

            try {
                // Interruptions are ignored; only running ends the loop.
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }

    }
}
