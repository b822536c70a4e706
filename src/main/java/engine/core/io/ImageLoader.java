package engine.core.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Makes an Image of a resource's bytes; the /img/NAME.dat files are plain PNG files.
 */
public class ImageLoader {
	public static Image load(String path) throws IOException {
		InputStream stream = ImageLoader.class.getResourceAsStream(path);
		if (stream == null) {
			throw new IOException("no resource " + path);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n = stream.read(buffer); n > 0; n = stream.read(buffer)) {
			bytes.write(buffer, 0, n);
		}
		stream.close();
		byte[] data = bytes.toByteArray();
		try {
			return Image.createImage(data, 0, data.length);
		} catch (IllegalArgumentException e) {
			throw new IOException("not an image: " + path);
		}
	}
}
