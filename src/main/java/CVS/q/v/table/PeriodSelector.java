/*
 * Panel wrapping a combo box of contract periods that reports user choices to a PeriodListener.
 * The constructor only creates the empty combo and queues a PeriodSetupTask through
 * SwingUtils.invokeLater; populateItems then builds the items, reselects the stored period and
 * attaches the combo listener, so selections are reported only after it has run. The first entry
 * is labelled by the General/All message and carries a null Contract. dispose detaches the
 * listener and clears the references, and a later populateItems does not reattach while canClose()
 * is true.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.pricing.columns.PositionEntry;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;

class PeriodSelector extends ComponentPanel {

    private PositionEntry dataSource;
    private Contract selectedPeriod;
    private PeriodListener listener;
    private TextComboBox combo;
    private PeriodComboListener comboListener;

    public PeriodSelector(PositionEntry dataSource, Contract selectedPeriod, LookSettings look, PeriodListener listener) {
        super();
        this.dataSource = dataSource;
        this.selectedPeriod = selectedPeriod;
        this.listener = listener;
        combo = new TextComboBox("combo");
        combo.setFont(look.getFont(FontKey.FIELDS));
        moveBy(100, 25);
        setLayout(new BorderLayout());
        add(combo, BorderLayout.CENTER);
        SwingUtils.invokeLater(new PeriodSetupTask(this, dataSource));
    }

    @Override
    public synchronized void dispose() {
        if (canClose()) return;
        detachComboListener();
        dataSource = null;
        selectedPeriod = null;
        listener = null;
        super.dispose();
    }

    public Contract getPeriod() {
        return selectedPeriod;
    }

    /**
     * Builds a fresh model on each call; the stored period is reselected by equals, and if none
     * matches, the All entry added first stays selected as the model's first element.
     */
    void populateItems(ObjectListView periods) {
        PeriodItem selectedItem = null;
        DefaultComboBoxModel<PeriodItem> model = new DefaultComboBoxModel<>();
        model.addElement(new PeriodItem(null, periodLabel(null)));
        for (int i = 0; i < periods.size(); i++) {
            Contract period = (Contract) periods.get(i);
            PeriodItem item = new PeriodItem(period, periodLabel(period));
            model.addElement(item);
            if (selectedPeriod != null && selectedPeriod.equals(period)) {
                selectedItem = item;
            }
        }
        combo.setModel(model);
        if (selectedItem != null) {
            combo.setSelectedItem(selectedItem);
        }
        attachComboListener();
    }

    private String periodLabel(Contract period) {
        String label;
        // The null entry gets the General/All message; a period lacking pricing or settings falls
        // back to getName().
        if (period == null) {
            label = Messages.getMessage("General", "All");
        } else if (period.getPricing() != null && period.getSettings() != null) {
            // "<pricing>-<number modulo 2000, at least two digits>"
            StringBuilder builder = StringBuilderPool.borrow();
            builder.append(period.getPricing().getLabel(true));
            builder.append("-");
            // A remainder of 5 is written 05 and one of 17 as 17; remainders of 100 or more are
            // written in full.
            int years = period.getSettings().getYear() % 2000;
            if (years < 10) {
                builder.append(0);
            }
            builder.append(years);
            // The builder goes back to the pool only after toString has copied its text and must
            // not be used after recycle.
            label = builder.toString();
            StringBuilderPool.recycle(builder);
        } else {
            label = period.getName();
        }
        return label;
    }

    private synchronized void attachComboListener() {
        // Guarded so repeated populateItems calls add only one listener, and none once canClose()
        // is true.
        if (comboListener == null && !canClose()) {
            comboListener = new PeriodComboListener(this);
            combo.addComboListener(comboListener);
        }
    }

    private synchronized void detachComboListener() {
        if (comboListener != null) {
            combo.removeComboListener(comboListener);
            comboListener = null;
        }
    }

    void onItemSelected(PeriodItem item) {
        // Stored before notifying, so getPeriod() inside the callback already returns the choice;
        // null means All.
        selectedPeriod = item.getPeriod();
        PeriodListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onPeriodChanged(item.getPeriod());
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        TextComboBox currentCombo = this.combo;
        // Skips the combo when setFont runs before the constructor has created it; the 100 by 25
        // base size is scaled by SwingUtils2.scaleDimension with the font size.
        if (currentCombo != null) {
            currentCombo.setFont(font);
            Dimension comboSize = SwingUtils2.scaleDimension(new Dimension(100, 25), font.getSize());
            setSize2(comboSize);
        }
    }

}; // end of PeriodSelector class
