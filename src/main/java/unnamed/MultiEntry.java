/*
 * Cache entry tagged type 1 holding parallel key and value arrays; toBytes writes kind, then
 * payloadLength key/value pairs, each through writeUTF, and never writes the count itself.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 多值实体, 条目个数存在payloadLength中
 */
public final class MultiEntry extends StoredEntry {
    /**
     * 键
     */
    public String[] keys;
    /**
     * 值
     */
    public String[] values;
    /**
     * 种类
     */
    public int kind;

    /**
     * 构造方法
     */
    public MultiEntry() {
        this.type = 1;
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
        dos.writeInt(this.kind);
        // keys and values must each hold at least payloadLength non-null strings; for kind 3 with
        // pairs k1/v1 and k2/v2 the bytes come to 4 + 4×(2+2) = 20.
        for(int k = 0; k < this.payloadLength; k++) {
            dos.writeUTF(this.keys[k]);
            dos.writeUTF(this.values[k]);
        }
        dos.flush();
        baos.flush();
        dos.close();
        baos.close();
        return baos.toByteArray();
    }
}
