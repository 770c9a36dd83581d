package CVS.image;

import java.io.File;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

/**
 * Chooser filter for JPEG images: folders and the files whose extension is a Jpg one.
 */
class JpgFileFilter extends FileFilter {
    final ImageSavingDialog dialog;

    JpgFileFilter(ImageSavingDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory() || "Jpg".equals(ImageSaver.formatName(ImageSaver.getExtension(f.getName())));
    }

    @Override
    public String getDescription() {
        return "JPEG (*.jpg)";
    }
}
