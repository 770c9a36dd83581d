package CVS.contingency3;

import java.io.File;
import java.util.Objects;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the icon chooser's file dialog show folders and image files only.
 */
class ImageFileFilter extends FileFilter
{
    private static final String[] EXTENSIONS = { ".png", ".gif", ".jpg", ".jpeg", ".bmp" };

    private final IconChooserPanel chooser;

    ImageFileFilter(IconChooserPanel chooser)
    {
        this.chooser = Objects.requireNonNull(chooser);
    }

    @Override
    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;
        String name = f.getName().toLowerCase();
        for (String extension : EXTENSIONS)
        {
            if (name.endsWith(extension))
                return true;
        }
        return false;
    }

    @Override
    public String getDescription()
    {
        return "Image files (*.png, *.gif, *.jpg, *.jpeg, *.bmp)";
    }
}
