/*
 * Saves a component's picture to a PNG or JPEG file. The picture is made by creating a
 * BufferedImage, letting the ImagePainter draw into it, and writing it with ImageIO or JpgWriter.
 * Persistent ImageSettings are loaded in the constructor and saved on release. They supply the
 * optional rescale size, the printable-colours flag and the default format. save either writes
 * straight to a path or first shows ImageSavingDialog. The dialog's last directory is remembered
 * between saves. release drops the component and painter, so it must come after the last save.
 */
package CVS.image;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

public class ImageSaver extends LifecycleObject {
    private JComponent component;
    private ImagePainter painter;
    private ImageSettings settings;
    /**
     * Null until the first dialog save. After that it holds the dialog's last directory, even when
     * the dialog was cancelled.
     */
    private File directory;
    /**
     * The image size used unless the settings ask for a rescale.
     */
    private int width;
    private int height;

    public ImageSaver(JComponent component, int width, int height, ImagePainter painter) {
        this.component = component;
        this.width = width;
        this.height = height;
        this.painter = painter;
        this.directory = null;
        this.settings = new ImageSettings();
        this.settings.load();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        } else {
            // Settings are saved before they are released, so choices made in the dialog carry
            // over to the next ImageSaver.
            this.settings.save();
            this.settings.release();
            this.component = null;
            this.painter = null;
            super.release();
        }
    }

    public void save(String fileName, boolean showDialog) {
        // The extension is added before the dialog opens, so the suggested file name already shows
        // the default format, for example "chart" becomes "chart.png" unless the settings type is
        // "Jpg".
        fileName = this.withExtension(fileName);
        if (showDialog) {
            ImageSavingDialog dialog = new ImageSavingDialog(this.settings, this.width, this.height);
            if (this.directory == null) {
                this.directory = dialog.getCurrentDirectory();
            }

            dialog.setSelectedFile(new File(this.directory, fileName));
            dialog.showPopupTitled(this.component, Messages.getMessage("Charts", "save_image"), true);
            if (dialog.isApproved()) {
                // The dialog's settings are copied in only on approval, so cancelling keeps the
                // earlier rescale, colour and type choices.
                this.settings.copyFrom(dialog.getSettings());
                this.saveFile(dialog.getSelectedFile());
            }

            this.directory = dialog.getCurrentDirectory();
            dialog.destroy();
        } else {
            this.saveFile(new File(fileName));
        }

    }

    private void saveFile(File file) {
        // The format comes from the chosen file's extension. A name the user typed without "jpg",
        // "jpeg" or "png" gets the settings' default extension added, so "chart.bmp" becomes
        // "chart.bmp.png" when the type is not "Jpg".
        String format = formatName(getExtension(file.getName()));
        if (format == null) {
            String fileName = this.withExtension(file.toString());
            file = new File(fileName);
            format = formatName(getExtension(fileName));
        }

        // Anything not resolved to "Jpg" is written as PNG.
        if (format != null && format.equals("Jpg")) {
            this.saveJpg(file);
        } else {
            this.savePng(file);
        }

    }

    private void saveJpg(File file) {
        try {
            int imageWidth = this.width;
            int imageHeight = this.height;
            // With rescaling on, the picture is redrawn at the settings' size instead of being
            // scaled from the component size.
            if (this.settings.isRescaleImage()) {
                imageWidth = this.settings.getWidth();
                imageHeight = this.settings.getHeight();
            }

            BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_BGR);
            Graphics graphics = image.getGraphics();
            this.painter.paint(graphics, new Rectangle(0, 0, imageWidth, imageHeight), this.settings.isPrintableColors());
            FileOutputStream fileStream = new FileOutputStream(file.toString());
            BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream);

            // The two streams are closed here because JpgWriter does not close the stream it is
            // given. Any failure, including a painter error, is reported and not rethrown.
            JpgWriter.writeJpg(image, bufferedStream);
            bufferedStream.close();
            fileStream.close();
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "save as JPG");
        }

    }

    private void savePng(File file) {
        int imageWidth = this.width;
        int imageHeight = this.height;
        if (this.settings.isRescaleImage()) {
            imageWidth = this.settings.getWidth();
            imageHeight = this.settings.getHeight();
        }

        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_BGR);
        Graphics graphics = image.getGraphics();
        // Unlike the JPEG path, painting happens outside the try, so a painter exception here
        // reaches the caller. Only file and encoding errors are reported.
        this.painter.paint(graphics, new Rectangle(0, 0, imageWidth, imageHeight), this.settings.isPrintableColors());

        try (FileOutputStream fileStream = new FileOutputStream(file.toString());
             BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream)) {
            ImageIO.write(image, "png", bufferedStream);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "save as PNG");
        }

    }

    static String getExtension(String fileName) {
        // Only the last dot counts, so "a.b.jpg" gives "jpg". A name with no dot gives null, and
        // "file." gives an empty string.
        int index = fileName.lastIndexOf(".");
        return index >= 0 ? fileName.substring(index + 1) : null;
    }

    static String formatName(String extension) {
        if (extension != null) {
            // Matching ignores case, so "JPEG" and "Png" are recognised too.
            if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
                return "Jpg";
            }

            if (extension.equalsIgnoreCase("png")) {
                return "Png";
            }
        }

        return null;
    }

    static String toExtension(String format) {
        // Any value other than "Jpg", including null, maps to "png".
        return format != null && format.equals("Jpg") ? "jpg" : "png";
    }

    public String withExtension(String fileName) {
        // Names that already end in a recognised image extension are returned unchanged.
        if (formatName(getExtension(fileName)) == null) {
            fileName = fileName + "." + toExtension(this.settings.getType());
        }

        return fileName;
    }
}
