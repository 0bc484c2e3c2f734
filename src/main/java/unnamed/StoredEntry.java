/*
 * Serialises a static Vector of cached entries to and from one byte array for a record store. The
 * layout is an int count, then for each entry an int type, an int length field and the bytes from
 * that entry's own toBytes. loadItems reads the same layout back into items, building a
 * CachedGroup, UserEntry or MultiEntry according to the type. Subclasses set type and write their
 * own fields in toBytes. The lookup helpers scan items for a cached group or user with a given id.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 在记录库储存实例
 */
public abstract class StoredEntry {
    /**
     * 条目类型
     */
    protected int type;
    /**
     * 读取到的条目个数
     */
    private static int count;
    /**
     * saveItems writes this after the type. The reader skips it for types 0 and 2 and reads it as
     * the key/value pair count for type 1.
     */
    protected int payloadLength;
    /**
     * 动态数据
     */
    public static Vector items;

    /**
     * 此方法将空对象转换为Byte类型数组
     * @return 条目个数为0的bytes
     * @throws java.io.IOException
     * @see java.io.ByteArrayOutputStream
     */
    public static byte[] toEmptyBytes() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        // The result is just a four-byte count of 0, which loadItems reads back as an empty list.
        dos.writeInt(0);
        dos.flush();
        baos.flush();
        dos.close();
        baos.close();
        return baos.toByteArray();
    }

    /**
     * 从字节数组读取条目并加入items
     * @param payload 存储的数据
     * @throws java.io.IOException
     * @see java.io.ByteArrayInputStream
     */
    public static final void loadItems(byte[] payload) throws IOException {
        // Entries are appended to items, which must already hold a Vector. Existing entries are
        // kept, so loading the same bytes twice duplicates them.
        ByteArrayInputStream bais = new ByteArrayInputStream(payload);
        DataInputStream dis = new DataInputStream(bais);
        count = dis.readInt();

        if(count == 0) {
            dis.close();
            bais.close();
            return;
        }
        for(int i = 0; i < count; i++) {
            int type = dis.readInt();
            // A type other than 0, 1 or 2 matches no case, and reading continues from the byte
            // after that type field.
            switch(type)
            {
                case 0:
                    CachedGroup group = new CachedGroup();
                    group.type = 0;
                    // 跳过长度字段
                    dis.readInt();
                    group.id = dis.readInt();
                    group.text = dis.readUTF();
                    items.addElement(group);
                    break;
                case 2:
                    UserEntry user = new UserEntry();
                    user.type = 2;
                    // 跳过长度字段
                    dis.readInt();
                    user.id = dis.readInt();
                    user.text = dis.readUTF();
                    items.addElement(user);
                    break;
                case 1:
                    MultiEntry multi = new MultiEntry();
                    multi.type = 1;
                    // For type 1 the length field is the number of pairs. It is followed by kind
                    // and then that many pairs of UTF strings, each key before its value.
                    int mulcount = dis.readInt();
                    int kind = dis.readInt();
                    multi.payloadLength = mulcount;
                    multi.keys = new String[mulcount];
                    multi.values = new String[mulcount];
                    for(int k = 0;k<mulcount;k++) {
                        multi.keys[k] = dis.readUTF();
                        multi.values[k] = dis.readUTF();
                    }
                    multi.kind = kind;
                    items.addElement(multi);
                    break;
            }
        }
        dis.close();
        bais.close();
    }

    /**
     * 存储数据
     * @return 在baos，dos中存储的byte数组
     * @throws IOException 如果无法转换，准备读取等行为抛出异常
     * @see java.io.ByteArrayOutputStream
     * @see java.io.DataOutputStream
     */
    public static final byte[] saveItems() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // items must be non-null. An empty Vector yields the same bytes as toEmptyBytes.
        int len = items.size();
        dos.writeInt(len);
        for(int i = 0; i < len; i++) {
            StoredEntry entry = (StoredEntry)items.elementAt(i);
            dos.writeInt(entry.type);
            // For a UserEntry with id 7 and text "a", the bytes are type 2, its payloadLength,
            // then 7 and the UTF string. loadItems reads exactly that for type 2.
            dos.writeInt(entry.payloadLength);
            byte[] b = entry.toBytes();
            dos.write(b);
        }
        dos.flush();
        baos.flush();
        dos.close();
        baos.close();
        // toByteArray still works after close, because ByteArrayOutputStream keeps its buffer.
        return baos.toByteArray();
    }

    /**
     * 抽象方法，将条目数据转换为字节数组
     * @return 条目数据的字节数组
     * @throws java.io.IOException
     */
    public abstract byte[] toBytes() throws IOException;

    /**
     * 判断群组实例
     * @param id 用于判断
     * @return 是否存在该id的群组条目
     */
    public static final boolean hasGroupEntry(int id)
    {
        boolean flag = false;
        // A linear scan that stops at the first match. It returns false when items is empty.
        for(int i = 0;i<items.size();i++)
        {
            if(items.elementAt(i) instanceof CachedGroup)
                if (((CachedGroup) items.elementAt(i)).id == id)
                {
                    flag=true;
                    break;
                }
        }
        return flag;
    }

    /**
     * 判断用户实例
     * @param id 用于判断
     * @return 是否存在该id的用户条目
     */
    public static final boolean hasUserEntry(int id)
    {
        boolean flag = false;
        for(int i = 0;i<items.size();i++)
        {
            if(items.elementAt(i) instanceof UserEntry)
                if (((UserEntry) items.elementAt(i)).id == id)
                {
                    flag=true;
                    break;
                }
        }
        return flag;
    }
}
