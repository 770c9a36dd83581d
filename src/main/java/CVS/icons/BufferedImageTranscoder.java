/*
 * Renders into an ARGB BufferedImage that it keeps instead of writing output: createImage stores
 * the image Batik draws on, writeImage ignores its output argument, and getImage hands back the
 * image from the latest render.
 */
package CVS.icons;

import java.awt.image.BufferedImage;

import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * transcoder that keeps the rendered image in memory
 */
class BufferedImageTranscoder extends ImageTranscoder {

	private BufferedImage image = null;

	/**
	 * @see org.apache.batik.transcoder.image.ImageTranscoder#createImage(int,
	 *      int)
	 */
	@Override
	public BufferedImage createImage(int w, int h) {
		// Keeping the reference is what lets getImage return the rendered pixels after transcode
		// finishes.
		image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		return image;
	}

	/**
	 * @see org.apache.batik.transcoder.image.ImageTranscoder#writeImage(java.awt.image.BufferedImage,
	 *      org.apache.batik.transcoder.TranscoderOutput)
	 */
	@Override
	public void writeImage(BufferedImage img, TranscoderOutput output) {
	}

	/**
	 * Null until the first render has called createImage.
	 */
	BufferedImage getImage() {
		return image;
	}
}
