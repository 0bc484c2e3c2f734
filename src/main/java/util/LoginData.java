/*
 * Holds the login credentials in static fields and turns them into a byte array and back. The
 * bytes are three writeUTF strings in the order UID, password, name, and decode reads them in that
 * same order.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LoginData {
    public static String UID; 
    public static String PASSWORD;
    public static String NAME; 
    
    public static final byte[] encode() throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        // A null field throws NullPointerException.
        dos.writeUTF(UID);
        dos.writeUTF(PASSWORD);
        dos.writeUTF(NAME);
        
        dos.flush();
        baos.flush();
        dos.close();
        baos.close();
        // The bytes are still readable after close, since closing a ByteArrayOutputStream does not
        // discard its buffer.
        return baos.toByteArray();
    }
    
    public static final void decode(byte[] dat) throws IOException{
        ByteArrayInputStream bais = new ByteArrayInputStream(dat);
        DataInputStream dis = new DataInputStream(bais);
        // The fields are set one at a time, so truncated input throws EOFException midway and
        // leaves the earlier fields already replaced.
        UID = dis.readUTF();
        PASSWORD = dis.readUTF();
        NAME = dis.readUTF();
        
        dis.close();
        bais.close();
    }
}
