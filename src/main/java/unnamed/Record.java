/*
 * Keeps one shared static list of records and turns it into a single byte array and back. The
 * array holds a record count, then for each record its type, a length int and a body for that
 * type. save gets each body from the record's encodeBody, while load parses bodies itself by type
 * and appends the results to the same list. encodeEmptyList gives the bytes for a count of zero,
 * and the two lookups scan the list by value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class Record
{
    /**
     * Filled by load and written by save. load only appends and never clears the list, so loading
     * the same data twice gives duplicate entries.
     */
    public static Vector records;
    protected int type;
    protected int length;
    private static int count;
    
    /**
     * Yields four zero bytes, a zero count that load accepts without adding any record.
     */
    public static byte[] encodeEmptyList() throws IOException {
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bas);
        dos.writeInt(0);
        dos.flush();
        bas.flush();
        dos.close();
        bas.close();
        return bas.toByteArray();
    }
    
    /**
     * Expects the layout that save writes: a count, then for each record a type int and that
     * type's fields. Records are appended to records, which must already exist.
     */
    public static final void load(final byte[] data) throws IOException {
        final ByteArrayInputStream bas = new ByteArrayInputStream(data);
        final DataInputStream dos = new DataInputStream(bas);
        Record.count = dos.readInt();
        if (Record.count != 0) {
            for (int i = 0; i < Record.count; ++i) {
                // The type decides how the next ints are read. For types 0 and 2 the next int is
                // the stored length, which is skipped; for type 1 it is the entry count.
                final int recordType = dos.readInt();
                PlainRecord record = null;
                ArrayRecord arrayRecord = null;
                NamedRecord namedRecord = null;
                switch (recordType) {
                    case 0: {
                        record = new PlainRecord();
                        record.type = 0;
                        // stored length is read and ignored
                        dos.readInt();
                        record.value = dos.readInt();
                        record.text = dos.readUTF();
                        Record.records.addElement(record);
                        break;
                    }
                    case 1: {
                        arrayRecord = new ArrayRecord();
                        arrayRecord.type = 1;
                        // This count sizes both arrays and becomes length. For example, a count of
                        // 2 reads four strings, a label and then a text for each entry.
                        final int count = dos.readInt();
                        final int position = dos.readInt();
                        arrayRecord.length = count;
                        arrayRecord.labels = new String[count];
                        arrayRecord.texts = new String[count];
                        for (int j = 0; j < count; ++j) {
                            arrayRecord.labels[j] = dos.readUTF();
                            arrayRecord.texts[j] = dos.readUTF();
                        }
                        arrayRecord.position = position;
                        Record.records.addElement(arrayRecord);
                        break;
                    }
                    case 2: {
                        namedRecord = new NamedRecord();
                        namedRecord.type = 2;
                        // stored length is read and ignored
                        dos.readInt();
                        namedRecord.value = dos.readInt();
                        namedRecord.text = dos.readUTF();
                        Record.records.addElement(namedRecord);
                        break;
                    }
                }
            }
        }
        dos.close();
        bas.close();
    }
    
    /**
     * Writes the list in its current order. The length int comes from the field as stored and is
     * not computed from the body that follows it.
     */
    public static final byte[] save() throws IOException {
        final ByteArrayOutputStream bas = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bas);
        final int count = Record.records.size();
        dos.writeInt(count);
        for (int i = 0; i < count; ++i) {
            final Record record = (Record)Record.records.elementAt(i);
            dos.writeInt(record.type);
            dos.writeInt(record.length);
            final byte[] p = record.encodeBody();
            dos.write(p);
        }
        dos.flush();
        bas.flush();
        dos.close();
        bas.close();
        return bas.toByteArray();
    }
    
    public abstract byte[] encodeBody() throws IOException;
    
    /**
     * Linear scan that returns true at the first PlainRecord whose value matches, skipping other
     * record kinds. It returns false for an empty list or when nothing matches.
     */
    public static final boolean hasPlainRecord(final int value) {
        boolean result = false;
        for (int i = 0; i < Record.records.size(); ++i) {
            if (Record.records.elementAt(i) instanceof PlainRecord) {
                final PlainRecord r = (PlainRecord)Record.records.elementAt(i);
                if (r.value == value) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Same scan as hasPlainRecord, but it checks only NamedRecord entries.
     */
    public static final boolean hasNamedRecord(final int value) {
        boolean result = false;
        for (int i = 0; i < Record.records.size(); ++i) {
            if (Record.records.elementAt(i) instanceof NamedRecord) {
                final NamedRecord r = (NamedRecord)Record.records.elementAt(i);
                if (r.value == value) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
    
}
