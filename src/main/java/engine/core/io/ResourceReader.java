package engine.core.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource of the jar as a stream of big-endian values (DataInputStream's byte order).
 */
public class ResourceReader {
	private final DataInputStream input;

	/** All bytes of the resource at path (from the jar's root). */
	public static byte[] readAll(String path) throws IOException {
		InputStream stream = ResourceReader.class.getResourceAsStream(path);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the stream, which ends the loop; a read into a
			// non-empty buffer never returns 0.
			for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			// Closed in finally so the stream is closed even when a read throws.
			stream.close();
		}
	}

	public ResourceReader(String path) throws IOException {
		// Every read below is big-endian, the byte order DataOutputStream writes.
		input = new DataInputStream(ResourceReader.class.getResourceAsStream(path));
	}

	public InputStream openStream() throws IOException {
		// This is the reader's own stream: reading from it moves this reader on, and closing it
		// closes the reader.
		return input;
	}

	public byte readByte() throws IOException {
		return input.readByte();
	}

	public short readShort() throws IOException {
		return input.readShort();
	}

	public int readUnsignedByte() throws IOException {
		return input.readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException {
		return input.readUnsignedShort();
	}

	public void close() throws IOException {
		input.close();
	}
}
