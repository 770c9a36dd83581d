/*
 * A HintTextField with a one-pixel light gray line border around a two-pixel left inset. The
 * border constants are static instances shared by every field.
 */
package CVS.G.f.b.b.menu;

import CVS.ComponentsV2.editors.HintTextField;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class PaddedBorderPanel extends HintTextField {

    public static final Color LIGHT_GRAY = new Color(220, 220, 220);
    public static final Border PADDING_BORDER = BorderFactory.createEmptyBorder(0, 2, 0, 0);
    public static final Border LINE_BORDER = BorderFactory.createLineBorder(LIGHT_GRAY);
    public static final Border COMPOUND_BORDER = BorderFactory.createCompoundBorder(LINE_BORDER, PADDING_BORDER);

    public PaddedBorderPanel() {
        setBorder(COMPOUND_BORDER);
    }
}
