/*
 * Cache entry for one group, tagged type 0 for StoredEntry; toBytes writes id as a 4-byte
 * big-endian int, then text with writeUTF's 2-byte length prefix.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 群组实体
 */
public final class CachedGroup extends StoredEntry {
    /**
     * 群组名
     */
    public String text;
    /**
     * 群组ID
     */
    public int id;

    /**
     * 构造方法
     */
    public CachedGroup() {
        this.type = 0;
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
        dos.writeInt(this.id);
        // text must be non-null; for id 7 and "小组" the record comes to 4 + 2 + 6 = 12 bytes.
        dos.writeUTF(this.text);
        dos.flush();
        baos.flush();
        dos.close();
        baos.close();
        return baos.toByteArray();
    }
}
