package CVS;

import CVS.M.panels.LayoutVersion;
import CVS.icons.IconConfig;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * The application's own icon, in the icon set the user picked (unified, modern or legacy), at the
 * sizes that windows, frames and the about box show it.
 */
public class AppIcons
{
    private static final int[] WINDOW_SIZES = { 16, 24, 32, 48, 64 };

    private static AppIcons instance;

    public static synchronized AppIcons getInstance()
    {
        if (instance == null)
        {
            instance = new AppIcons();
        }
        return instance;
    }

    private AppIcons()
    {
    }

    /**
     * The name under which the icon loader keeps the application icon of the chosen set.
     */
    private String resourceName()
    {
        LayoutVersion version = IconConfig.getInstance().getIconsTypeEnum();
        if (version == LayoutVersion.LEGACY)
        {
            return "legacy icons";
        }
        if (version == LayoutVersion.V2021)
        {
            return "modern icons";
        }
        return "unified icons";
    }

    /**
     * The application icon at full size, or null when the icon set has none.
     */
    public ImageIcon getLogo()
    {
        return IconLoader.loadIcon(resourceName());
    }

    /**
     * The application icon scaled to the given size, or null when the icon set has none.
     */
    public ImageIcon getIcon(int width, int height)
    {
        ImageIcon logo = getLogo();
        if (logo == null)
        {
            return null;
        }
        return new ImageIcon(logo.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
    }

    /**
     * The images a window shows as its icon, smallest first; empty when the icon set has none.
     */
    public List<Image> getIcons()
    {
        List<Image> images = new ArrayList<Image>(WINDOW_SIZES.length);
        for (int size : WINDOW_SIZES)
        {
            ImageIcon icon = getIcon(size, size);
            if (icon != null)
            {
                images.add(icon.getImage());
            }
        }
        return images;
    }

    public List<Image> getIconImages()
    {
        return getIcons();
    }

    public List<Image> getImages()
    {
        return getIcons();
    }
}
