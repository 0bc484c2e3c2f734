/*
 * Greedy character-by-character wrapping of text to a pixel width, measured with the given font.
 */
package util;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 字符串工具
 */
public final class SS {
    /**
     * 按宽度把文字切成多行, 遇到换行符也换行
     */
    public static final String[] wrapString(String text, int width, Font font) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line = new StringBuffer();
                continue;
            }
            // The non-empty check lets a character wider than width sit alone on a line instead of
            // emitting an empty line before it.
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line = new StringBuffer();
            }
            line.append(c);
        }
        // The last line is always added, so "" gives one empty line and "ab\n" gives "ab" and "".
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
