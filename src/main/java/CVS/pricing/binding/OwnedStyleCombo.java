package CVS.pricing.binding;

import java.util.Objects;

// Style menu that tells its owning row when the user picks another style.
class OwnedStyleCombo extends StyleComboBox {
    
    final FontStyleRow owner;

    OwnedStyleCombo(FontStyleRow owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * super updates the label first, so the owner sees the new style when notified.
     */
    @Override
    public void onStyleSelected(FontStyle style) {
        super.onStyleSelected(style);
        owner.fire();
    }
}
