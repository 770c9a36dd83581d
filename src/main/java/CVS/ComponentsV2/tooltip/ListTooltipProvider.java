/*
 * Supplies a ListToolTip filled from a fixed list of ToolTipLine items. The superclass constructor
 * creates the tooltip through createTooltip, and this constructor then loads the items into it.
 * For any mouse position the text is the item texts joined by newlines.
 */
package CVS.ComponentsV2.tooltip;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JToolTip;

public class ListTooltipProvider extends TooltipProvider {

    private final List items;

    public ListTooltipProvider(List items) {
        super();
        this.items = items;
        // Runs after the superclass has stored the tooltip, so getListTooltip is non-null here.
        setItems(items);
    }

    public ListToolTip getOrCreateTooltip() {
        if (getListTooltip() == null) {
            return new ListToolTip();
        }
        return getListTooltip();
    }

    public ListToolTip getListTooltip() {
        return (ListToolTip) super.getTooltip();
    }
    
    @Override
    public String getText() {
        String text = (String) items.stream().map((t) -> ((ToolTipLine) t).getText()).collect(Collectors.joining("\n"));
        return text;
    }    
    
    @Override
    public String getTextAt(MouseEvent mouseEvent) {
        return getText();
    }

    public void setItems(List items) {
        getListTooltip().setValues(items);
    }

    @Override
    public JToolTip createTooltip() {
        return getOrCreateTooltip();
    }

    @Override
    public JToolTip getTooltip() {
        return getListTooltip();
    }
}
