/*
 * Builds the body of a type-2 record, which Record.save writes after the type and length header
 * and Record.load reads back in its case 2.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NamedRecord extends Record
{
    public String text;
    public int value;
    
    public NamedRecord() {
        this.type = 2;
    }
    
    @Override
    public final byte[] encodeBody() throws IOException {
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bas);
        dos.writeInt(this.value);
        // writeUTF puts a two-byte length before the characters, so value 5 with text "ab" gives
        // an 8-byte body.
        dos.writeUTF(this.text);
        dos.flush();
        bas.flush();
        dos.close();
        bas.close();
        return bas.toByteArray();
    }
}
