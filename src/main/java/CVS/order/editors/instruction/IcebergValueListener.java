/*
 * Listens to the quantity and delay "from" fields and keeps each "to" value in step. The "to"
 * minimum tracks "from", and a "to" below the new "from" is raised to it.
 */
package CVS.order.editors.instruction;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Keeps the "to" value of the random iceberg quantity and delay ranges
 * at or above the "from" value when the "from" value is entered.
 */
class IcebergValueListener implements StringActionListener {

    //-----------------------------------------------------------------------
    final AdvancedIcebergEditor owner;

    IcebergValueListener(AdvancedIcebergEditor owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    //------------------------------------------------------------------------------------
    @Override
    public void actionPerformed(String type) {
        // The type strings match the names given to the two "from" editors. Example: with from 10
        // and to 5, the minimum of "to" becomes 10 and "to" is set to 10.
        if (type.equals("quantity from value")) {
            int toQuantity = owner.quantityToField.getValue();
            owner.quantityToField.setMinimum(owner.quantityFromField.getValue());
            if (toQuantity < owner.quantityFromField.getValue()) {
                owner.quantityToField.setValue(owner.quantityFromField.getValue());
            }

        } else if (type.equals("delay from value")) {
            int toValue = owner.delayToField.getValue();
            owner.delayToField.setMinimum(owner.delayFromField.getValue());
            if (toValue < owner.delayFromField.getValue()) {
                owner.delayToField.setValue(owner.delayFromField.getValue());
            }
        }
    }
}
