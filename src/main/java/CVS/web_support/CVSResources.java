package CVS.web_support;

import CVS.IconLoader;

import javax.swing.ImageIcon;

/**
 * The images of the browser components, by the name the terminal's icon sets give them.
 */
public class CVSResources {

    private CVSResources() {
    }

    /** The image of that name from the icon set in use, or null when there is none. */
    public static ImageIcon getImage(String name) {
        return IconLoader.loadIcon(name);
    }
}
