/*
 * A cached user record holding an id and a display text, which StoredEntry saves and restores
 * under type 2.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 用户实体
 */
public final class UserEntry extends StoredEntry {
    /**
     * 文本
     */
    public String text;
    /**
     * UID
     */
    public int id;

    /**
     * 构造方法
     */
    public UserEntry() {
        // Type 2 is the code loadItems uses to rebuild a UserEntry.
        this.type = 2;
    }

    /**
     * 将成员变量转换返回
     * @return 成员变量字节数组
     * @throws java.io.IOException
     * @see java.io.ByteArrayOutputStream
     */
    public final byte[] toBytes() throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // Writes the id and then the text, the order loadItems reads after skipping the length
        // field. writeUTF throws NullPointerException if text is null.
        dos.writeInt(this.id);
        dos.writeUTF(this.text);
        dos.flush();
        baos.flush();
        dos.close();
        baos.close();
        return baos.toByteArray();
    }
}
