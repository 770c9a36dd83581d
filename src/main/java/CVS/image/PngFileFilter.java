package CVS.image;

import java.io.File;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for PNG images: folders and the files whose extension is a Png one.
 */
class PngFileFilter extends FileFilter {
    final ImageSavingDialog dialog;

    PngFileFilter(ImageSavingDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || "Png".equals(ImageSaver.formatName(ImageSaver.getExtension(f.getName())));
    }

    @Override
    public String getDescription() {
        return "PNG (*.png)";
    }
}
