/*
 * Turns SVG read from a URL into a BufferedImage through one shared BufferedImageTranscoder, built
 * lazily in a singleton with fixed SVG DOM hints and a temporary user stylesheet requesting
 * high-quality rendering. Both static load methods are synchronized on the class because they
 * share that transcoder, its hint map and the image it keeps. Each one transcodes with no output,
 * then reads the kept image. The scaled variant sets width and height hints for one call only. On
 * any exception both return null.
 */
package CVS.icons;

import CVS.ProductConfig;
import CVS.BuildType;
import CVS.util.ErrorReporter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.util.SVGConstants;

/**
 * loader for SVG images
 */
public class SvgImageLoader {

	private BufferedImageTranscoder transcoder;
	
	/**
	 * Set once by getInstance and reused by every load call.
	 */
	private static SvgImageLoader instance;

	private SvgImageLoader() {
		transcoder = createTranscoder();
	}

	private static SvgImageLoader getInstance() {
		if (instance == null) {
			synchronized (SvgImageLoader.class) {
				if (instance == null) {
					instance = new SvgImageLoader();
				}
			}
		}

		return instance;
	}

	private BufferedImageTranscoder createTranscoder() {
		TranscodingHints hints = new TranscodingHints();
		hints.put(ImageTranscoder.KEY_DOM_IMPLEMENTATION, SVGDOMImplementation.getDOMImplementation());
		hints.put(ImageTranscoder.KEY_DOCUMENT_ELEMENT_NAMESPACE_URI, SVGConstants.SVG_NAMESPACE_URI);
		hints.put(ImageTranscoder.KEY_DOCUMENT_ELEMENT, SVGConstants.SVG_SVG_TAG);
		hints.put(ImageTranscoder.KEY_XML_PARSER_VALIDATING, Boolean.FALSE);
		try {
			String css = "svg {" +
			"shape-rendering: geometricPrecision;" +
			"text-rendering:  geometricPrecision;" +
			"color-rendering: optimizeQuality;" +
			"image-rendering: optimizeQuality;" +

			"}";

			// The stylesheet goes to a temporary file because the hint takes a URI. If this step
			// throws, the error is reported and the transcoder is built without the stylesheet.
			File f = File.createTempFile("batik-default-override-", ".css");
			FileWriter fw = new FileWriter(f);
			fw.append(css);
			fw.close();

			hints.put(ImageTranscoder.KEY_USER_STYLESHEET_URI, f.toURI().toString());
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "SVG - set the CSS rendering hints");
		}

		BufferedImageTranscoder transcoder = new BufferedImageTranscoder();
		transcoder.setTranscodingHints(hints);
		return transcoder;
	}

	public static synchronized BufferedImage loadImage(URL url) {
		BufferedImageTranscoder transcoder = SvgImageLoader.getInstance().transcoder;

		try {
			TranscoderInput input = new TranscoderInput(url.openStream());
			// This hint remains in the shared transcoder after the call, so it also applies to
			// later loadScaledImage calls.
			transcoder.addTranscodingHint(SVGAbstractTranscoder.KEY_ALLOW_EXTERNAL_RESOURCES, Boolean.TRUE);
			transcoder.transcode(input, null);
		} catch (Exception e) {
			// Errors are reported only in devel or test Eclipse builds; other builds return null
			// silently.
			if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) {
				// The path starts one character before "images", so "/x/images/a.svg" becomes
				// "/images/a.svg".
				String path = url.getFile().substring(url.getFile().indexOf("images") - 1);
				ErrorReporter.report(e, SvgImageLoader.class, "Error parsing SVG file: " + path);
			}
			return null;
		}

		BufferedImage image = transcoder.getImage();

		return image;
	}

	public static synchronized BufferedImage loadScaledImage(URL url, float width, float height) {
		BufferedImageTranscoder transcoder = SvgImageLoader.getInstance().transcoder;

		try {
			TranscoderInput input = new TranscoderInput(url.openStream());

			TranscodingHints transcodingHints = transcoder.getTranscodingHints();
			transcodingHints.put(ImageTranscoder.KEY_HEIGHT, height);
			transcodingHints.put(ImageTranscoder.KEY_WIDTH, width);

			transcoder.setTranscodingHints(transcodingHints);

			transcoder.transcode(input, null);

			// Removing the size hints after a successful transcode lets later loadImage calls
			// render at the SVG's own size.
			transcodingHints.remove(ImageTranscoder.KEY_HEIGHT);
			transcodingHints.remove(ImageTranscoder.KEY_WIDTH);

			transcoder.setTranscodingHints(transcodingHints);

		} catch (Exception e) {
			if (ProductConfig.isDevelOrTest() && (ProductConfig.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)) {
				String path = url.getFile().substring(url.getFile().indexOf("images") - 1);
				ErrorReporter.report(e, SvgImageLoader.class, "Error parsing SVG file: " + path);
			}
			return null;
		}

		// This is the image created during this call's transcode, since the synchronized methods
		// run one at a time.
		BufferedImage image = transcoder.getImage();

		return image;
	}

}
