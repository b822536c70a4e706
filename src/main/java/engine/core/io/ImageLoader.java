package engine.core.io;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Makes an Image of a resource's bytes; the /img/NAME.dat files are plain PNG files.
 */
public class ImageLoader {
	public static Image load(String path) throws IOException {
		byte[] data = ResourceReader.readAll(path);
		// createImage decodes from a byte array, so the whole resource is read first.
		return Image.createImage(data, 0, data.length);
	}
}
