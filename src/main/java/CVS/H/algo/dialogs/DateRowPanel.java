/*
 * A horizontal row panel that remembers the components added through addComponent and, when its
 * own font changes, applies that font to each of them and to their direct children.
 */
package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Row panel that passes its font on to the added components.
 */
public class DateRowPanel extends ComponentPanel 
{
    /**
     * Only components added through addComponent are tracked; anything added with plain add gets
     * no font updates from this class.
     */
    private final List children = new ArrayList();
    final DateRangeEditor owner;
    
    public DateRowPanel(DateRangeEditor owner)
    {
        super();
        this.owner = Objects.requireNonNull(owner);
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    }
    
    public void addComponent(JComponent comp)
    {
        this.children.add(comp);
        this.add(comp);
    }
    
    @Override
    public void setFont(Font font)
    {
        super.setFont(font);
        // If a superclass constructor calls setFont, that call runs before the children
        // initializer, while the field is still null; this check makes such a call skip the loop.
        if (this.children == null || this.children.isEmpty())
            return;
        for (Iterator i = this.children.iterator(); i.hasNext(); )
        {
            applyFont((JComponent)i.next(), font);
        }
    }

    /**
     * Applies the font one level deep: direct children first, then the component itself, while
     * grandchildren keep their fonts.
     */
    private void applyFont(Component component, Font font)
    {
        for (Component c : ((Container)component).getComponents())
        {
            c.setFont(font);
        }
        component.setFont(font);
    }

}
