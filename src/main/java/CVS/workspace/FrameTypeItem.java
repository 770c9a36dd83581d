package CVS.workspace;

import CVS.contentpanes.CVSModulesFactory;
import java.util.Objects;

import javax.swing.ImageIcon;

/**
 * Combo box item pairing a frame type key with its localized title and
 * its icon. This class is used for displaying the list of the supported
 * frame types in the NewFrameDialog3
 * 
 */
class FrameTypeItem
{
    /**
     * Constructs a new item.
     *
     * @param frameKey the key of the frame type
     * @param icon the icon shown for the frame type
     */
    public FrameTypeItem(NewFrameDialog3 parent, String frameKey, ImageIcon icon) 
    {
        super();
        // The dialog is only checked for null; it is not kept.
        Objects.requireNonNull(parent);

        this.frameKey = frameKey;
        // The localized title comes from the "MenuItems" messages and is what the combo displays,
        // through toString().
        this.title = CVS.i18n.Messages.getMessage("MenuItems", frameKey);
        this.icon = icon;
    }

    public String getFrameKey() 
    {
        return this.frameKey;
    }

    public String toString() 
    {
        return this.title;
    }

    public ImageIcon getIcon() 
    {
        return this.icon;
    }

    /**
     * Returns the internal name of the key, not the localized title returned by toString().
     */
    public String getTitle()
    {
    	return CVSModulesFactory.toInternalName(this.frameKey);
    }

    private String frameKey;
    private String title;
    private ImageIcon icon;
}
