/*
 * Provides a horizontal pair of regular-style text buttons, "Clear" and "Default for New", with
 * icons, sized to a common width from the current font. updateFont sets that size and records it
 * so callers can read it back through getControlWidth and getControlHeight.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import javax.swing.BoxLayout;

public class RowFiltersPane extends ControlPane {

    /**
     * Last size set by updateFont; both stay 0 if it never got past the null check.
     */
    private int width;
    private int height;

    public RowFiltersPane() {
        super(BoxLayout.X_AXIS, 5);
        addTextButton("Clear", Messages.getMessage("General", "Clear"));
        setControlIcon("Clear", IconLoader.loadIcon("Close Modern Large"));
        setControlUI("Clear", StyledButtonUI.createRegular());
        addTextButton("Default for New", Messages.getMessage("General", "id_default_for_new"));
        setControlIcon("Default for New", IconLoader.loadIcon("default for new"));
        setControlUI("Default for New", StyledButtonUI.createRegular());
        updateFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    }

    public void updateFont(Font font) {
        try {
            if (font == null) return;

            setControlFont("Clear", font);
            setControlFont("Default for New", font);

            FontMetrics fontMetrics = FallbackFont.getMetrics(font);
            this.height = fontMetrics.getHeight() + 15;
            // Example: captions of 30 and 90 pixels give a width of 140, and a 16-pixel line
            // height gives 31.
            this.width = 50 + Math.max(fontMetrics.stringWidth(Messages.getMessage("General", "Clear")), fontMetrics.stringWidth(Messages.getMessage("General", "id_default_for_new")));

            // Both buttons get the same size, with an offset of 5 passed to ControlPane.
            setControlSizeWithOffset("Clear", this.width, height, 5);
            setControlSizeWithOffset("Default for New", this.width, height, 5);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OPM - RowFilters controls update font");
        }
    }

    public int getControlWidth() {
        return width;
    }

    public int getControlHeight() {
        return height;
    }

}
