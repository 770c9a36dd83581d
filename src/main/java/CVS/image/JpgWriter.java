/*
 * Encodes a BufferedImage as JPEG at the highest quality setting through the first ImageIO writer
 * registered for "jpg", and writes it to the caller's stream. The stream is not closed here. Null
 * arguments return false. Other failures are reported through ErrorReporter.
 */
package CVS.image;

import CVS.util.ErrorReporter;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JpgWriter {
    private JpgWriter() {
    }

    public static boolean writeJpg(BufferedImage image, BufferedOutputStream stream) {
        try {
            if (image == null || stream == null) {
                return false;
            }

            // next() throws when no "jpg" writer is registered. The outer catch reports that and
            // returns false.
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            // Explicit compression mode is required before setCompressionQuality has any effect. A
            // quality of 1.0 is the highest the writer accepts.
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1.0F);
            ImageOutputStream outputStream = ImageIO.createImageOutputStream(stream);

            try {
                writer.setOutput(outputStream);
                writer.write(null, new IIOImage(image, null, null), param);
                writer.dispose();
            } catch (Throwable e) {
                ErrorReporter.report(e, JpgWriter.class, "Image - write the JPG");
            }

            outputStream.close();
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, JpgWriter.class, "Image - save as JPG");
            return false;
        }
    }
}
