package CVS.stocks.search;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.derivatives2.ProductType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Objects;

/**
 * Writes a toggled check box back into the selection map, under the product type whose code is
 * the box's key.
 */
class CheckBoxActionHandler implements ActionListener {

    final InstrumentTypeSelector owner;

    CheckBoxActionHandler(InstrumentTypeSelector owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (owner.selectionMap == null || !(e.getSource() instanceof CVSCheckBox)) return;
        CVSCheckBox box = (CVSCheckBox) e.getSource();
        for (Iterator iter = owner.selectionMap.keySet().iterator(); iter.hasNext(); ) {
            ProductType type = (ProductType) iter.next();
            if (type.getCode().equals(box.getActionCommand2())) {
                owner.selectionMap.put(type, Boolean.valueOf(box.isSelected()));
                return;
            }
        }
    }
}
