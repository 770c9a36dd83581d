/*
 * Provides one fixed text for every mouse position, shown in a plain JToolTip.
 */
package CVS.ComponentsV2.tooltip;

import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

public class TextTooltipProvider extends TooltipProvider {

    private final String text;

    public TextTooltipProvider(String text) {
        super();
        this.text = text;
    }

    @Override
    public JToolTip createTooltip() {
        // Called from the superclass constructor before its field is set, so getTooltip is null
        // then and a new JToolTip is made.
        if (getTooltip() == null) {
            return new JToolTip();
        }
        return getTooltip();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getTextAt(MouseEvent mouseEvent) {
        return text;
    }

}
