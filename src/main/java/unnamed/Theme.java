/*
 * Mutable color set, one packed RGB int per screen part; ChatStore.defaultTheme is one shared
 * instance, so a change to it is seen by all code reading it.
 */
package unnamed;

/**
 * 配色
 */
public final class Theme {
    public int background = 0xffffff;
    public int headerBackground = 0x3b99fc;
    public int text = 0x000000;
    public int footerBackground = 0x3b99fc;
    public int tabBackground = 0xd4d4d4;
    public int selectedTab = 0x3b99fc;
    public int tabText = 0x000000;
    public int menuBackground = 0xd4d4d4;
    public int menuBorder = 0x343434;
    public int menuHighlight = 0x3b99fc;
    public int listBackground = 0xd4d4d4;
}
