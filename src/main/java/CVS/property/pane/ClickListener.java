package CVS.property.pane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Routes clicks on the pane to its handleClick, which toggles the check box in the border.
 */
class ClickListener extends MouseAdapter
{
    final PropertiesPane owner;

    ClickListener(PropertiesPane owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        owner.handleClick(e.getX(), e.getY());
    }

}
