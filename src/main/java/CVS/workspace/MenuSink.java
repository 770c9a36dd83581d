package CVS.workspace;

import javax.swing.ImageIcon;

/**
 * Receives the categories and items that MenuBuilder creates for the desktop shortcuts.
 */
public interface MenuSink
{
    /** Declares a category by key, before its icon and texts are known. */
    void addCategory( String key );

    void addCategory( String key, ImageIcon icon, String text, String tooltip, boolean backlight );

    void addItem( String key, String category, ImageIcon smallIcon, ImageIcon largeIcon, String label, String tooltip );

    /** An item the bar may set apart (backlit), as addCategory's backlight flag does for a category. */
    void addItem( String key, String category, ImageIcon smallIcon, ImageIcon largeIcon, String label, String tooltip, boolean backlight );

    /** All items of the category were added. */
    void finishCategory( String key );
}
