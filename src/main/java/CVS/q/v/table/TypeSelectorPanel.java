package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TextComboBox;
import CVS.G.greeks.PricingModel;
import CVS.i18n.Messages;
import CVS.pricing.columns.ColumnLabels;

import java.awt.BorderLayout;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box for the pricing model selection.
 */
class TypeSelectorPanel extends ComponentPanel {
    private PricingModel type;
    private TextComboBox combo;
    private ModelComboListener listener;

    public TypeSelectorPanel(PricingModel type) {
        super();
        this.type = type;
        combo = new TextComboBox("combo");
        combo.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));

        moveBy(200, 25);
        setLayout(new BorderLayout());
        add(combo, BorderLayout.CENTER);

        // fill the combo box
        TypeItem def = null;
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // The first entry carries a null pricing model and the localized default label.
        model.addElement(new TypeItem(this, null, Messages.getMessage("General", "id_default")));
        for (PricingModel pricingModel : PricingModel.values()) {
            TypeItem i = new TypeItem(this, pricingModel, ColumnLabels.pricingModelLabel(pricingModel));
            model.addElement(i);
            // A null or unmatched type leaves def null; DefaultComboBoxModel selects its first
            // added element, so the default entry stays selected.
            if (pricingModel == type)
                def = i;
        }
        combo.setModel(model);

        // select current pricing model
        if (def != null)
            combo.setSelectedItem(def);

        // install the listener on the combo box
        installListener();
    }

    @Override
    public synchronized void destroy() {
        // When canClose() is true nothing is torn down; otherwise the listener is removed before
        // the type is cleared.
        if(canClose())
            return;
        removeListener();
        type = null;
        super.destroy();
    }

    public PricingModel getType() {
        return type;
    }

    ///////////////////////////////////////////////////////////////
    // Private functions
    ///////////////////////////////////////////////////////////////

    private synchronized void installListener() {
        // A second call returns here instead of adding a duplicate listener.
        if (listener != null)
            return;
        
        if(canClose())
            return;
        
        listener = new ModelComboListener(this);
        combo.addComboListener(listener);
    }

    private synchronized void removeListener() {
        // A second call finds no listener and leaves the combo untouched.
        if (listener == null)
            return;

        combo.removeComboListener(listener);
        listener = null;
    }

    /** Stores the pricing model of the selected item. */
    void selectItem(TypeItem i) {
        // The default entry yields a null type.
        type = i.getType();
    }
}
