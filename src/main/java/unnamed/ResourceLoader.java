/*
 * Loads a numbered classpath resource fully into memory and hands it out as bytes, as big-endian
 * 16-bit values or as a DataInputStream; the last two read through readResource.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/** Numbered resources: one file per id, "/" + id + ".res" on the classpath. */
public final class ResourceLoader {

    private ResourceLoader() {
    }

    /**
     * Any exception makes this return null, including a missing resource, for which
     * getResourceAsStream gives null.
     */
    public static byte[] readResource(int id) {
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream("/" + id + ".res");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception ex) {}
        return null;
    }

    public static short[] readShorts(int id) {
        byte[] data = readResource(id);
        short[] values = new short[data.length / 2];
        for (int i = 0; i < values.length; i++) {
            // Big-endian pairs: bytes 0x01, 0xFF give 511; an odd trailing byte is dropped.
            values[i] = (short) ((data[i * 2] << 8) | (data[i * 2 + 1] & 0xFF));
        }
        return values;
    }

    public static DataInputStream openStream(int id) {
        return new DataInputStream(new ByteArrayInputStream(readResource(id)));
    }
}
