/*
 * Base for tooltip sources that supply text and a JToolTip; the constructor stores what
 * createTooltip returns, and that call runs before subclass fields are set.
 */
package CVS.ComponentsV2.tooltip;

import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

public abstract class TooltipProvider {

    private final JToolTip tooltip;

    public TooltipProvider() {
        this.tooltip = createTooltip();
    }

    public JToolTip getTooltip() {
        return tooltip;
    }

    public abstract String getText();

    public abstract String getTextAt(MouseEvent mouseEvent);

    public abstract JToolTip createTooltip();

}
