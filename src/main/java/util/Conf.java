/*
 * Shares screen size and the loaded groups and contacts as statics.
 */
package util;

public class Conf {
    public static int WIDTH;
    public static int HEIGHT;
    public static Group[] GRP;
    public static Contact[] CONTACTS;
    
}
