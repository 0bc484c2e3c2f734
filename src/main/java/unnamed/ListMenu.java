package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import util.Conf;

/**
 * A vertical text list drawn inside a fixed rectangle; when the items do not fit, the whole list
 * scrolls so that the selected row stays visible.
 */
public final class ListMenu
{
    private int x;
    private int y;
    private int width;
    private int height;

    private String[] items;
    private Font font;
    private int backgroundColor;
    /** The color of the text. */
    private int textColor;
    private int highlightColor;

    private int selectedIndex;
    private int lineCount;
    private int visibleLines;
    private boolean wrapAround;

    /**
     * Constructor for ListMenu, sets up menu dimensions, colors, and
     * font as well as associating the given item string with this
     * menu.
     */

    public ListMenu(Font font, String[] items, int text, int highlight, int background, int width, int height, int left, int top)
    {
        this.font = font;
        this.items = items;
        textColor = 0x535353;
        highlightColor = 0x3b99fc;
        backgroundColor = 0xffffff;
        this.width = width;
        this.height = height;
        x = 0;
        y = 30;
        wrapAround = true;
        lineCount = items.length;
        selectedIndex = 0;
        visibleLines = (this.height / font.getHeight());
    }

    public ListMenu(Font font, String[] items, int text, int highlight, int background, int width, int height, int left, int top, boolean loop)
    {
        this.font = font;
        this.items = items;
        textColor = 0;
        highlightColor = 0x3b99fc;
        backgroundColor = 0xd4d4d4;

        this.width = width;
        this.height = height;
        x = 0;
        y = top;
        // Unlike the first constructor, the menu starts at top, and the selection stops at
        // either end instead of wrapping.
        wrapAround = false;
        lineCount = items.length;
        selectedIndex = 0;

        // Only whole lines count: a height of 100 with a 20-pixel font gives 5, and a partial last
        // line is dropped.
        visibleLines = (this.height / font.getHeight());
    }

    /** Returns the index of the currently selected item. */

    public final int getSelectedIndex()
    {
        return selectedIndex;
    }

    /** Paints the menu items onto a graphics context. */

    public final void paint(Graphics g)
    {
        // The clip stops scrolled rows above or below the rectangle from drawing over the rest of
        // the screen.
        g.setClip(x, y, width, height);
        g.setColor(backgroundColor);
        g.fillRect(x, y, width, height);
        g.setColor(highlightColor);
        g.setFont(font);
        // If all items fit, nothing scrolls. With 10 items and 5 visible lines (half = 2), indices
        // 0-1 draw unscrolled, indices 8-9 pin the list to the bottom, and indices 2-7 stay on row 2.
        if (visibleLines >= lineCount)
        {
            g.fillRect(0, selectedIndex * font.getHeight() + y, width, font.getHeight());
            g.setFont(font);
            g.setColor(textColor);
            for (int i = 0; i < lineCount; i++)
            {
                g.drawString(items[i], x + 10, y + font.getHeight() * i, 0);
            }
        }
        else if (selectedIndex < visibleLines / 2)
        {
            g.fillRect(0, selectedIndex * font.getHeight() + y, width, font.getHeight());
            g.setFont(font);
            g.setColor(textColor);
            for (int i = 0; i < lineCount; i++)
            {
                g.drawString(items[i], x + 10, y + font.getHeight() * i, 0);
            }
        }
        else if (selectedIndex > lineCount - visibleLines + visibleLines / 2)
        {
            // The list is shifted up by lineCount - visibleLines rows, so with 10 items and 5
            // lines, index 9 is highlighted on row 4.
            g.fillRect(0, (selectedIndex - lineCount + visibleLines) * font.getHeight() + y, width, font.getHeight());
            g.setFont(font);
            g.setColor(textColor);
            for (int i = 0; i < lineCount; i++)
            {
                g.drawString(items[i], x + 10, y - (lineCount - visibleLines) * font.getHeight() + font.getHeight() * i, 0);
            }
        }
        else
        {
            g.fillRect(0, visibleLines / 2 * font.getHeight() + y, width, font.getHeight());
            g.setFont(font);
            g.setColor(textColor);
            for (int i = 0; i < lineCount; i++)
            {
                // Item i is drawn i - selectedIndex + half rows from the top, and rows outside the
                // rectangle are cut off by the clip.
                g.drawString(items[i], x + 10, y + font.getHeight() * (i - selectedIndex + visibleLines / 2), 0);
            }
        }
        // Restores a full-screen clip so that later painting is not confined to the menu.
        g.setClip(0, 0, Conf.WIDTH, Conf.HEIGHT);
    }

    /** Move the current selection up. */

    public final void moveUp()
    {
        // At the top without wrapAround, the selection stays where it is.
        if (selectedIndex == 0)
        {
            if (wrapAround)
            {
                selectedIndex = lineCount - 1;
                return;
            }

        }
        else
            selectedIndex--;
    }

    /** Move the current selection down */

    public final void moveDown()
    {
        // At the bottom without wrapAround, the selection stays where it is.
        if (selectedIndex == lineCount - 1)
        {
            if (wrapAround)
            {
                selectedIndex = 0;
                return;
            }
        }
        else
            selectedIndex++;
    }
}
