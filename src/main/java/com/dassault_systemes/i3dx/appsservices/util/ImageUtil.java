/*
 * Converts a base64 PNG into a greyscale base64 PNG, so callers that pass images around as text
 * can get a grey copy.
 */
package com.dassault_systemes.i3dx.appsservices.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import javax.imageio.ImageIO;

public final class ImageUtil {

	private ImageUtil() {
	}

	/** The grey version of a base64 PNG image, as a base64 PNG; IOException when it is not an image. */
	public static String grayscale(String base64Png) throws IOException {
		BufferedImage image;
		try {
			// A bad base64 string makes the decoder throw IllegalArgumentException. It is rethrown
			// as IOException, so callers catch a single type.
			image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(base64Png)));
		} catch (IllegalArgumentException e) {
			throw new IOException("Not base64 : " + e.getMessage());
		}
		// ImageIO.read returns null rather than throwing when no reader recognizes the bytes.
		if (image == null) {
			throw new IOException("Not an image");
		}
		BufferedImage grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D graphics = grey.createGraphics();
		// Drawing the source onto a same-sized TYPE_BYTE_GRAY image does the conversion.
		graphics.drawImage(image, 0, 0, null);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(grey, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}
}
