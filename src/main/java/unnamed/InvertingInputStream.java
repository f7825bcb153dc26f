/*
 * Wraps an input stream and returns each byte bitwise inverted, passing end of stream (-1) through
 * unchanged.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class InvertingInputStream extends InputStream {
	private InputStream source;

	public InvertingInputStream(final InputStream inputSource) {
		this.source = inputSource;
	}

	@Override
	public int read() {
		int nextByte = 0;
		try {
			nextByte = this.source.read();
		} catch (IOException ex) {
			throw new NullPointerException();
		}
		// A source byte 0x0F comes back as 0xF0.
		return (nextByte == -1) ? -1 : (~nextByte & 0xFF);
	}
}
