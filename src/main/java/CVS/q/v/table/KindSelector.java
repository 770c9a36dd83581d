/*
 * Panel wrapping a combo box that lists every PriceMode by its ColumnLabels label and reports user
 * choices to a KindListener. The combo is filled and preselected in the constructor before its
 * listener is attached, so the initial selection is not reported. Later selections reach
 * onItemSelected, which stores the kind and forwards it. dispose detaches the combo listener and
 * clears the references.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.pricing.columns.ColumnLabels;
import CVS.pricing.columns.PositionEntry;
import CVS.pricing.columns.PriceMode;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;

class KindSelector extends ComponentPanel {

    private PositionEntry dataSource;
    private PriceMode selectedKind;
    private KindListener listener;
    private TextComboBox combo;
    private KindComboListener comboListener;

    public KindSelector(PositionEntry dataSource, PriceMode selectedKind, LookSettings look, KindListener listener) {
        super();
        this.dataSource = dataSource;
        this.selectedKind = selectedKind;
        this.listener = listener;
        combo = new TextComboBox("combo");
        combo.setFont(look.getFont(FontKey.FIELDS));
        moveBy(100, 25);
        setLayout(new BorderLayout());
        add(combo, BorderLayout.CENTER);
        KindItem selectedItem = null;
        DefaultComboBoxModel<KindItem> model = new DefaultComboBoxModel<>();
        // When no mode equals selectedKind, the first added item stays selected, as
        // DefaultComboBoxModel selects its first element.
        for (PriceMode kind : PriceMode.values()) {
            KindItem item = new KindItem(kind, ColumnLabels.priceModeLabel(kind));
            model.addElement(item);
            if (kind == selectedKind) {
                selectedItem = item;
            }
        }
        combo.setModel(model);
        if (selectedItem != null) {
            combo.setSelectedItem(selectedItem);
        }
        attachComboListener();
    }

    @Override
    public synchronized void dispose() {
        if (canClose()) return;
        detachComboListener();
        dataSource = null;
        selectedKind = null;
        listener = null;
        super.dispose();
    }

    public PriceMode getKind() {
        return selectedKind;
    }

    private synchronized void attachComboListener() {
        // The null check keeps the listener from being added twice; attach, detach and dispose
        // share the instance lock.
        if (comboListener == null && !canClose()) {
            comboListener = new KindComboListener(this);
            combo.addComboListener(comboListener);
        }
    }

    private synchronized void detachComboListener() {
        if (comboListener != null) {
            combo.removeComboListener(comboListener);
            comboListener = null;
        }
    }

    void onItemSelected(KindItem item) {
        // The field is updated before the callback so a listener calling getKind() sees the new
        // value.
        selectedKind = item.getKind();
        KindListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onKindChanged(item.getKind());
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        TextComboBox currentCombo = this.combo;
        // combo is null for calls that arrive before the constructor creates it.
        if (currentCombo != null) {
            currentCombo.setFont(font);
            Dimension comboSize = SwingUtils2.scaleDimension(new Dimension(100, 25), font.getSize());
            setSize2(comboSize);
        }
    }

}; // end of KindSelector class
