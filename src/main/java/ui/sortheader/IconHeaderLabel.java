/*
 * Label for the icon on the right of the header's middle row, sized from its owning
 * HeaderContentPanel.
 */
package ui.sortheader;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JLabel;

class IconHeaderLabel extends JLabel {

    final HeaderContentPanel owner;

    IconHeaderLabel( final HeaderContentPanel owner ) {
        super();
        this.owner = Objects.requireNonNull( owner );
    }

    @Override
    public Dimension getMinimumSize() {
        // In character mode the minimum is the full labelSize box; otherwise it keeps the default
        // width but takes labelSize's height.
        if ( owner.characterMode && owner.labelSize != null ) {
            return owner.labelSize;
        }
        Dimension size = super.getMinimumSize();
        size.height = owner.labelSize.height;
        return size;        
    }
}
