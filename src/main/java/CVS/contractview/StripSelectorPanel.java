/*
 * Combo box listing an instrument's contract months as StripOption items, with its own list of
 * ContractListener objects. setInstrument hands the shared model and a cache key to a
 * ContractLoadTask. notifySelection passes a chosen contract to every registered listener in
 * order. setFont sizes both the combo and this panel from the font.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.TextComboBox;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.Security;

class StripSelectorPanel extends ComponentPanel {
    private Security instrument;
    private TextComboBox combo = new TextComboBox("");
    private ActiveKey stripCache;
    private ObjectList listeners;
    private StripOptionModel model = new StripOptionModel(this);
    private StripComboListener selectionListener;

    public StripSelectorPanel() {
        combo.setModel(model);
        selectionListener = new StripComboListener(this);
        combo.addComboListener(selectionListener);
        stripCache = new ActiveKey();
        listeners = new ObjectList(1);
        setLayout(new BorderLayout());
        add(combo, BorderLayout.CENTER);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        listeners.release();
        combo.removeComboListener(selectionListener);
        selectionListener = null;
        model.clear();
        combo.dispose();
        instrument = null;
        super.destroy();
    }

    public void setInstrument(Security instrument) {
        this.instrument = instrument;
        // The instrument is recorded before the task starts, and every call starts a new task,
        // even for the same instrument.
        new ContractLoadTask(this, stripCache, instrument, model).startDefault();
    }

    public ObjectList getEntries() {
        // Returns a new list on each call, in model order, leaving out null items.
        ObjectList list = new ObjectList(model.getSize());
        for (int index = 0; index < model.getSize(); index++) {
            StripOption item = model.getItem(index);
            if (item != null) {
                list.add(item.getQuote());
            }
        }
        return list;
    }

    public void addListener(ContractListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ContractListener listener) {
        listeners.removeIdentity(listener);
    }

    void notifySelection(Contract selection) {
        for (int index = 0; index < listeners.size(); index++) {
            ((ContractListener) listeners.get(index)).onContract(selection);
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        FontMetrics fm = FallbackFont.getMetrics(font);
        // Example: a 'W' 10 pixels wide and a 14-pixel font height give 115 by 20.
        int width = fm.charWidth('W') * 8 + 35;
        int height = fm.getHeight() + 6;
        // combo is still null if this runs before field initializers, such as from a superclass
        // constructor; the panel is sized either way.
        if (combo != null) {
            combo.setFont(font);
            combo.applySize(width, height);
        }
        moveBy(width, height);
    }
}
