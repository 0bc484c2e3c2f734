/*
 * Draws a scrollable single-selection text list in a fixed rectangle and tracks the selected
 * index. Callers move the selection with up and down and repaint with draw. draw keeps the
 * selected row visible by picking one of four layouts from the index, the item count and maxLen,
 * the number of rows that fit.
 */
package gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import util.Conf;

public class CanvasList {
    protected Font f;
    protected String[] str;
    protected int color_text;
    protected int color_highlight;
    protected int color_bg;
    protected int width;
    protected int height;
    protected int index;
    protected int x;
    protected int y;
    protected int len;
    /**
     * Rows that fit are the area height divided by the font height, e.g. 100 px with a 20 px font
     * gives 5.
     */
    protected int maxLen;
    /**
     * When true, up at the first item jumps to the last and down at the last jumps to the first.
     * When false, the index stops at the ends.
     */
    private boolean loop;
    /**
     * Same as the other constructor, but with looping turned on.
     */
    public CanvasList(Font font, String[] items, int color_text,
            int color_highlight, int color_bg, int areaWidth, int areaHeight, int x, int y) {
        this.f = font;
        this.str = items;
        this.color_text = color_text;
        this.color_highlight = color_highlight;
        this.color_bg = color_bg;
        this.width = areaWidth;
        this.height = areaHeight;
        this.x = x;
        this.y = y;
        this.loop = true;
        this.len = items.length;
        this.index = 0;
        this.maxLen = this.height / this.f.getHeight();
    }
    public CanvasList(Font font, String[] items, int color_text,
            int color_highlight, int color_bg, int areaWidth, int areaHeight, int x, int y, boolean loop) {
        this.f = font;
        this.str = items;
        this.color_text = color_text;
        this.color_highlight = color_highlight;
        this.color_bg = color_bg;
        this.width = areaWidth;
        this.height = areaHeight;
        this.x = x;
        this.y = y;
        this.loop = loop;
        this.len = items.length;
        this.index = 0;
        this.maxLen = this.height / this.f.getHeight();
    }
    public final int getSelectIndex() {
        return this.index;
    }
    public final String getString(int index) {
        return this.str[index];
    }
    public final int length() {
        return this.len;
    }
    public void draw(Graphics graphics) {
        // Clips to the list area so scrolled rows outside it are not drawn. The clip is reset to
        // the full screen at the end using the Conf sizes.
        graphics.setClip(this.x, this.y, this.width, this.height);
        graphics.setColor(this.color_bg);
        graphics.fillRect(this.x, this.y, this.width, this.height);
        graphics.setColor(this.color_highlight);
        graphics.setFont(this.f);
        // Everything fits: items start at the top and the highlight sits on the selected row.
        if (this.maxLen >= this.len) {
            graphics.fillRect(this.x, this.index * this.f.getHeight() + this.y, this.width,
                    this.f.getHeight());
            graphics.setFont(this.f);
            graphics.setColor(this.color_text);
            for (int i = 0; i < this.len; i++) {
                graphics.drawString(this.str[i], this.x + 10, this.y + this.f.getHeight() * i,
                        0);
            }
        } else {
            // Near the top there is no scrolling yet, so the layout matches the fitting case. With
            // maxLen 5 and 10 items this covers index 0 and 1.
            if (this.index < this.maxLen / 2) {
                graphics.fillRect(this.x, this.index * this.f.getHeight() + this.y, this.width,
                        this.f.getHeight());
                graphics.setFont(this.f);
                graphics.setColor(this.color_text);
                for (int i = 0; i < this.len; i++) {
                    graphics.drawString(this.str[i], this.x + 10, this.y + this.f.getHeight() * i,
                            0);
                }
            } else {
                // Near the bottom the list shifts up by len - maxLen rows, so the last item lands
                // on the last row and the highlight moves down. With maxLen 5 and 10 items, index
                // 8 highlights row 8 - 10 + 5 = 3.
                if (this.index > this.len - this.maxLen + this.maxLen / 2) {
                    graphics.fillRect(
                            this.x,
                            (this.index - this.len + this.maxLen) * this.f
                                    .getHeight()
                                    + this.y, this.width, this.f.getHeight());
                    graphics.setFont(this.f);
                    graphics.setColor(this.color_text);
                    for (int i = 0; i < this.len; i++) {
                        graphics.drawString(this.str[i], this.x + 10, this.y - (this.len - this.maxLen)
                                * this.f.getHeight()
                                + i * this.f.getHeight(), 0);
                    }
                } else {
                    // In the middle the highlight stays on row maxLen / 2 and item i is drawn at
                    // row i - index + maxLen / 2. With maxLen 5 and index 7, item 7 appears on row
                    // 2.
                    graphics.fillRect(this.x, this.maxLen / 2
                            * this.f.getHeight() + this.y, this.width, this.f.getHeight());
                    graphics.setFont(this.f);
                    graphics.setColor(this.color_text);
                    for (int i = 0; i < this.len; i++) {
                        graphics.drawString(this.str[i], this.x + 10, this.y + this.f.getHeight()
                                * (i - this.index + this.maxLen / 2), 0);
                    }
                }
            }
        }
        graphics.setClip(0, 0, Conf.WIDTH, Conf.HEIGHT);
    }
    public final void up() {
        if (this.index == 0) {
            if (this.loop) {
                this.index = this.len - 1;
            }
        } else {
            this.index--;
        }
    }
    public final void down() {
        if (this.index == this.len - 1) {
            if (this.loop) {
                this.index = 0;
            }
        } else {
            this.index++;
        }
    }

}
