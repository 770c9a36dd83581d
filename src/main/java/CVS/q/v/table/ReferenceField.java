/*
 * Shows a pricing model as a read-only, centered label in a text field, with a search button on
 * the east side that starts hidden. When no model is given, or the search dialog is confirmed with
 * no selection, a ModelLoadTask is submitted to the context named "PRM-" plus the position symbol.
 * getValue polls the loading flag until that task finishes. setValue stores the model, updates the
 * label through UpdateTextTask and notifies the ValueTypeListener. destroy detaches the mouse
 * listeners and drops the references to the position, model and listener.
 */
package CVS.q.v.table;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.IconLoader;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.pricing.columns.ColumnLabels;
import CVS.pricing.columns.PositionEntry;
import CVS.q.v.positions.PricingUtils;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils2;
import CVS.G.greeks.PricingModel;
import CVS.web_support.Tools.CVSUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;
import javax.swing.SwingConstants;

class ReferenceField extends DisposablePanel {
    private ValueTypeListener changeListener;
    private String prmKey;
    /**
     * Volatile because the load task may store the model on another thread while getValue reads
     * it.
     */
    private volatile PricingModel value;
    private PositionEntry source;
    /**
     * Read by waitForLoad in a polling loop; volatile so that a write from the load task is seen
     * without locking.
     */
    volatile boolean loading;
    private HoverListener fieldMouseHandler;
    private HoverClickListener buttonMouseHandler;
    JTextField textField;
    private IconButton searchButton;
    /**
     * True when no model was passed in or the dialog returned none; search then opens the dialog
     * with no preselection. setValue does not change it.
     */
    private boolean empty;

    public ReferenceField(PositionEntry position, PricingModel value, LookSettings look, ValueTypeListener listener) {
        this.source = position;
        this.value = value;
        this.empty = (value == null);
        this.changeListener = listener;
        this.prmKey = position.getSymbol();
        this.textField = new JTextField();
        this.textField.setFont(look.getFont(FontKey.FIELDS));
        this.textField.setEditable(false);
        this.textField.setHorizontalAlignment(SwingConstants.CENTER);
        this.searchButton = new IconButton("button", IconLoader.loadIconPixels("search", 20, 20));
        this.searchButton.setVisible(false);
        setLayout(new BorderLayout());
        add(this.textField, "Center");
        add(this.searchButton, "East");
        moveBy(200, 25);
        this.fieldMouseHandler = new HoverListener(this);
        this.textField.addMouseListener(this.fieldMouseHandler);
        this.buttonMouseHandler = new HoverClickListener(this);
        this.searchButton.addMouseListener(this.buttonMouseHandler);
        if (value == null) {
            this.loading = true;
            // loading stays true until the load task ends it; getValue waits on this
            // flag.
            ContextRegistry.getOrCreateInstance().getContext("PRM-" + this.prmKey).submit(new ModelLoadTask(this));
        } else {
            this.textField.setText(ColumnLabels.pricingModelLabel(value));
        }
    }

    @Override
    public void destroy() {
        // Returns early, without detaching anything, when canClose() reports true.
        if (canClose())
            return;
        this.searchButton.removeMouseListener(this.buttonMouseHandler);
        this.textField.removeMouseListener(this.fieldMouseHandler);
        this.source = null;
        this.value = null;
        this.changeListener = null;
        super.destroy();
    }

    public boolean isEmpty() { return this.empty; }


    /**
     * Blocks the calling thread for up to ten seconds when no model is held yet; after a timeout
     * or an interruption it can still return null.
     */
    public PricingModel getValue() {
        if (this.value == null)
            waitForLoad();
        return this.value;
    }

    void setValue(PricingModel newValue) {
        this.value = newValue;
        CVSUtilities.invokeNowOrLater(new UpdateTextTask(this, newValue));
        // Copied to a local so that a concurrent destroy, which sets the field to null, cannot
        // cause a null dereference between the check and the call.
        ValueTypeListener l = this.changeListener;
        if (l != null)
            l.onTypeSelected(newValue);
    }

    final void showSearchButton() {
        this.searchButton.setVisible(true);
    }

    final void hideSearchButton() {
        this.searchButton.setVisible(false);
    }

    final void search() {
        // The confirmation is read right after showDialog returns, and disposeDialog runs whether
        // or not the dialog was confirmed.
        ModelSelectorDialog dlg = new ModelSelectorDialog(this.empty ? null : this.value);
        dlg.showDialog(this, true);
        if (dlg.isConfirmed()) {
            PricingModel selected = dlg.getSelectedModel();
            this.value = selected;
            this.empty = (selected == null);
            // A confirmed empty selection clears the model and starts a fresh load instead of
            // calling setValue, so the listener is not notified here.
            if (selected == null) {
                this.loading = true;
                ContextRegistry.getOrCreateInstance().getContext("PRM-" + this.prmKey).submit(new ModelLoadTask(this));
            } else {
                setValue(selected);
            }
        }
        dlg.disposeDialog();
    }

    final PricingModel resolveValue() {
        return PricingUtils.resolveModelType(this.source);
    }

    // Waits up to ten seconds while the model is still loading.
    private void waitForLoad() {
        // The deadline is ten seconds from now; with a 10 ms sleep per pass that allows about a
        // thousand checks at most.
        long deadline = System.currentTimeMillis() + 10000L;
        while (this.loading && !canClose()) {
            if (System.currentTimeMillis() > deadline)
                break;
            try {
                Thread.sleep(10L);
            } catch (Throwable ignored) {
                // Any throwable from sleep, such as an interrupt, ends the wait early.
                break;
            }
        }
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards calls made before the constructor has created textField, such as one from a
        // superclass constructor.
        if (this.textField != null) {
            this.textField.setFont(font);
            // The 200x25 base size is scaled by the new font size through
            // SwingUtils2.scaleDimension.
            setSize2(SwingUtils2.scaleDimension(new Dimension(200, 25), font.getSize()));
        }
    }
}
