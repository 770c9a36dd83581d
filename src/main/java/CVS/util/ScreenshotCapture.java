/*
 * Lazily created singleton that captures the given frames and writes the images as PNG files into
 * the log manager's current directory. captureApp hands the frames to a ScreenshotCapture2,
 * releases it once the images are taken out, plays the screenshot sound at volume 10, and then
 * saves one file per image under a common timestamped name. Errors are reported, not thrown to the
 * caller.
 */
package CVS.util;

import CVS.mapping.SoundEvent;
import CVS.mapping.SoundsManager;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ScreenshotCapture {

    private static ScreenshotCapture instance;

    /**
     * Read once at construction, with a trailing separator so file names can be appended; a new
     * directory is picked up only after reset.
     */
    private String directory;
    private String format = "png";

    public static ScreenshotCapture getInstance() {
        if (instance == null) {
            instance = new ScreenshotCapture();
        }

        return instance;
    }

    public static void reset() {
        if (instance != null) {
            instance.cleanup();
        }

        instance = null;
    }

    private ScreenshotCapture() {
        directory = LogManager2.getInstance().getCurrentDirectory() + File.separator;
    }

    private void cleanup() {
    }

    public void captureApp(Frame[] frames) {
        try {
            BufferedImage[] images = null;
            ScreenshotCapture2 capturing = new ScreenshotCapture2(frames);
            capturing.capture();
            images = capturing.getScreenshots();
            capturing.release();

            SoundsManager.getInstance().playEventWithVolume(SoundEvent.Screenshot, 10);

            if (images != null) {
                saveImages(images);
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Screenshot - capture app");
        }
    }

    private String buildFileName() {
        return "screenshot_" + Timestamps.timestampFor(System.currentTimeMillis());
    }

    // One file per captured device; a device suffix is added only when there are several
    private void saveImages(BufferedImage[] images) {
        String baseFileName = buildFileName();

        // The try covers the whole loop, so a failed write ends the loop and later images are not
        // written.
        try {
            for (int i = 0; i < images.length; i ++) {
                // Example: two images give screenshot_<timestamp>_device0.png and
                // screenshot_<timestamp>_device1.png, while a single image gets no suffix; a null
                // image is skipped but still uses up its index.
                String fileName = directory + baseFileName;

                if (images.length > 1) {
                    fileName += "_device" + i;
                }

                fileName += "." + format;

                File imageFile = new File(fileName);
                BufferedImage image = images[i];

                if (image != null) {
                    ImageIO.write(image, format, imageFile);
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
    }
}
