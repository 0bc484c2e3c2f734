/*
 * Touch rectangle: judge accepts px in [x, x+w) and py in [y, y+h), so a point on the right or
 * bottom edge misses.
 */
package gui;

/**
 * 触摸点击区域
 */
public final class Area {
    private int x;
    private int y;
    private int w;
    private int h;

    public Area(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /**
     * 判断点是否在区域内
     */
    public final boolean judge(int px, int py) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }
}
