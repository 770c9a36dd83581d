/*
 * Strategy that places a renderer's label and round button inside its panel.
 */
package CVS.ComponentsV2.renderers;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.arrowbuttons.RoundButtonFace;
import CVS.text.PipLabel;

public interface CellLayout {

    void arrange(ComponentPanel panel, PipLabel label, RoundButtonFace button);
}
