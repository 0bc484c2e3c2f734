/*
 * Static state shared between screens: parallel message and sender arrays for the open room,
 * parallel room name and ID arrays, the current room and the default theme.
 */
package unnamed;

/**
 * 聊天室数据
 */
public final class ChatStore {
    /**
     * 当前聊天室的消息和发送者
     */
    public static String[] messages;
    public static String[] senders;
    /**
     * 聊天室列表
     */
    public static String[] groupNames;
    public static int[] groupIds;
    /**
     * 当前聊天室
     */
    public static String room;
    public static int roomId;
    /**
     * 默认配色
     */
    public static Theme defaultTheme = new Theme();
}
