/*
 * Label that shows a column's filter symbol inside HeaderContentPanel and takes its minimum size
 * from the owner's sizing fields.
 */
package ui.sortheader;

import CVS.ComponentsV2.approximation.ApproximatedLabel;
import CVS.ComponentsV2.approximation.ApproximatedValue;

import java.awt.Dimension;
import java.util.Objects;

class CharacterHeaderButton extends ApproximatedLabel {
    
    final HeaderContentPanel owner;
    
    public CharacterHeaderButton( final HeaderContentPanel owner, ApproximatedValue value ) {
        super(value);
        this.owner = Objects.requireNonNull( owner );
    }

    @Override
    public Dimension getMinimumSize() {
        // In character mode the minimum is the icon-sized labelSize; otherwise only the height is
        // forced to labelSize, so the row height stays the same.
        if ( owner.characterMode && owner.labelSize != null ) {
            return owner.labelSize;
        }
        Dimension size = super.getMinimumSize();
        size.height = owner.labelSize.height;
        return size;
    }
}
