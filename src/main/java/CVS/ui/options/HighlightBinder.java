package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

/**
 * Listens to the enable properties of the highlight sections of an AdvancedOptionsPanel and passes
 * each change on to the panel, which enables or disables the section's colour rows.
 */
class HighlightBinder implements PropertyListener {

    final AdvancedOptionsPanel owner;
    private final ObjectList bound = new ObjectList(5);

    HighlightBinder(AdvancedOptionsPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * A null property or one already bound is ignored.
     */
    void bind(Property property) {
        if (property == null || bound.indexOf(property) >= 0) {
            return;
        }
        property.addChangeListener(this);
        bound.add(property);
    }

    @Override
    public void propertyChanged(Property property) {
        owner.onPropertyChanged(property);
    }

    /**
     * Detaches from every bound property.
     */
    void release() {
        for (int i = 0; i < bound.size(); i++) {
            ((Property) bound.get(i)).removeChangeListener(this);
        }
        bound.clear();
    }
}
