package CVS.chainpanel;

import java.awt.Font;

/**
 * A component whose children follow the display font.
 */
public interface FontAware {

    /**
     * Applies the font to the underlying components.
     */
    public void updateComponentsFont(Font font);
}
