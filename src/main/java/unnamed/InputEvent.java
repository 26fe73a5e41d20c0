package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes a saved game: ints and strings in the byte order that DataInputStream reads back.
 */
public final class InputEvent {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(this.bytes);

    public void writeInt(int value) {
        try {
            this.out.writeInt(value);
        } catch (IOException e) {
            // a byte array does not fail
            throw new RuntimeException(e.toString());
        }
    }

    public void writeUTF(String value) {
        try {
            this.out.writeUTF(value);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public byte[] toByteArray() {
        return this.bytes.toByteArray();
    }
}
