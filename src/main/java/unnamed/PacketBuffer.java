package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// One message of either direction: its type byte and its data (written, or received to be read)
public final class PacketBuffer {
	public final byte type;
	public ByteArrayOutputStream byteOut;
	public DataOutputStream dataOut;
	public DataInputStream dataIn;

	public PacketBuffer(final byte type) {
		this.type = type;
		this.byteOut = new ByteArrayOutputStream();
		this.dataOut = new DataOutputStream(this.byteOut);
	}

	public PacketBuffer(final byte type, final byte[] data) {
		this.type = type;
		this.dataIn = new DataInputStream(new ByteArrayInputStream(data));
	}

	// The written bytes stay in byteOut for the writer
	public final void close() {
		try {
			if (this.dataOut != null) {
				this.dataOut.close();
			}
			if (this.dataIn != null) {
				this.dataIn.close();
			}
		} catch (IOException e) {
		}
	}
}
