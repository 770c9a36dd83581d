/*
 * Plain header text label whose minimum size comes from its owning HeaderContentPanel.
 */
package ui.sortheader;

import java.awt.Dimension;
import java.util.Objects;

import javax.swing.JLabel;

class DefaultHeaderLabel extends JLabel {

    final HeaderContentPanel owner;

    DefaultHeaderLabel( final HeaderContentPanel owner ) {
        super();
        this.owner = Objects.requireNonNull( owner );
    }

    @Override
    public Dimension getMinimumSize() {
        // Outside character mode, defaultSize gives zero minimum width with the text's height, so
        // the column can narrow without the row shrinking.
        if ( owner.characterMode || owner.defaultSize == null ) {
            return super.getMinimumSize();
        }
        return owner.defaultSize;
    }
}
