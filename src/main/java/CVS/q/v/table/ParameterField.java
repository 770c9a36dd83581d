package CVS.q.v.table;

import CVS.IconLoader;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;
import CVS.pricing.columns.PositionEntry;
import CVS.q.v.positions.PositionKey;
import CVS.q.v.positions.PricingUtils;
import CVS.quotes.RoiListener;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils2;
import CVS.web_support.Tools.CVSUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTextField;

/**
 * Shows a value that is either set by the user or, while empty, computed by tasks submitted to a
 * per-symbol context.
 */
class ParameterField extends ComponentPanel implements RoiListener {
    private String key;
    private PositionEntry account;
    private Contract instrument;
    JTextField valueField;
    private IconButton searchButton;
    /**
     * NaN here means no value is ready yet; getValue waits on it.
     */
    private volatile double value;
    private boolean empty;
    volatile boolean pending;
    private ValueListener listener;
    private FieldHoverListener fieldListener;
    private ButtonClickListener buttonListener;
    private PositionKey settings;

    public ParameterField(PositionEntry account, Contract instrument, double value, PositionKey reference, LookSettings theme, ValueListener valueListener) {
        super();

        this.account = account;
        this.instrument = instrument;
        this.value = value;
        // empty means no user value; only empty fields are recomputed on updates, instrument or
        // settings changes.
        this.empty = Double.isNaN(value);
        this.listener = valueListener;

        // The symbol names the task context, so all tasks for one account go to "PRM-" plus that
        // symbol.
        this.key = account.getSymbol();

        valueField = new JTextField();
        valueField.setFont(theme.getFont(FontKey.FIELDS));
        valueField.setEditable(false);
        valueField.setHorizontalAlignment(JTextField.RIGHT);

        searchButton = new IconButton("button", IconLoader.loadIconPixels("search", 20, 20));
        searchButton.setVisible(false);

        setLayout(new BorderLayout());
        add(valueField, BorderLayout.CENTER);
        add(searchButton, BorderLayout.EAST);

        moveBy(100, 25);
        
        this.fieldListener = new FieldHoverListener(this);
        valueField.addMouseListener(fieldListener);

        this.buttonListener = new ButtonClickListener(this);
        searchButton.addMouseListener(buttonListener);
        
        this.settings = reference;

        // compute or load the current value
        if(Double.isNaN(value) || Double.compare(value, 0)==0) {
            pending = true;
            ContextRegistry.getOrCreateInstance().getContext("PRM-"+key).submit(new ValueLoadTask(this));
        } else {
        	String formatted = formatValue(value);
            valueField.setText(formatted);
        }

        // register for update notifications
        ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getHelper().addListener(this);
    }

    @Override
    public void dispose() {
        if(canClose())
            return;
        // Undoes the registration made in the constructor.
        ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper().getHelper().removeListener(this);
        searchButton.removeMouseListener(buttonListener);
        valueField.removeMouseListener(fieldListener);

        account = null;
        value = Double.NaN;
        listener = null;
        super.dispose();
    }

    ///////////////////////////////////////////////////////////////
    // Public functions
    ///////////////////////////////////////////////////////////////

    public boolean isEmpty() {
        return empty;
    }

    /**
     * For NaN it blocks up to 10 seconds for pending to clear, then returns whatever is stored,
     * possibly still NaN.
     */
    public double getValue() {
        if(Double.isNaN(value))
            awaitValue();
        return value;
    }

    void setValue(double value) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0; an unchanged
        // value causes no text update or notification.
        if(Double.compare(this.value, value)==0)
            return;
        this.value = value;
        TextUpdateTask thread = new TextUpdateTask(this,value);
        CVSUtilities.invokeNowOrLater(thread);
        // notify listener
        ValueListener v = listener;
        if(v != null)
            v.onValueChanged(value);
    }

    ///////////////////////////////////////////////////////////////
    // Mouse listener implementation
    ///////////////////////////////////////////////////////////////

    final void showSearchButton() {
    	searchButton.setVisible(true);
    }

    final void hideSearchButton() {
    	searchButton.setVisible(false);
    }

    final void openEditor() {
        // An empty field opens the dialog in compute mode even if a computed value is stored.
        RoiOptionsDialog dlg = new RoiOptionsDialog(empty ? Double.NaN : value);
        dlg.showPopupOnTop(this, true);
        if(dlg.isConfirmed()) {
            double action = dlg.getValue();
            if(Double.isNaN(action)) {
                // set empty field
                pending = true;
                value = Double.NaN;
                empty = true;
                ContextRegistry.getOrCreateInstance().getContext("PRM-"+key).submit(new ValueLoadTask(this));
            } else {
                empty = false;
                setValue(action);
            }
        }
        // The dialog is destroyed whether or not it was confirmed.
        dlg.destroy();
    }

    ///////////////////////////////////////////////////////////////
    // Task implementation
    ///////////////////////////////////////////////////////////////

    final double computeValue() {
    	return PricingUtils.calculatePrice(account, instrument, settings);
    }

    private void awaitValue() {
        // Polls every 10 ms for at most 10000 ms; an interruption or canClose() returning true
        // ends the wait early.
        long delay = 10000;
        long deadline = System.currentTimeMillis()+delay;
        while(pending && !canClose()) {
            if(System.currentTimeMillis()>deadline)
                break;
            try { Thread.sleep(10); }
            catch(Throwable x) { break; }
        }
    }

    ///////////////////////////////////////////////////////////////
    // Helper functions
    ///////////////////////////////////////////////////////////////

    final String formatValue(double value) {
        return PriceCodec.formatValue('2', value);
    }

    public void setInstrument(Contract instrument) {
        this.instrument = instrument;
        // A user-set value survives an instrument change; only empty fields recompute.
        if(!empty)
            return;

        pending = true;
        ContextRegistry.getOrCreateInstance().getContext("PRM-"+key).submit(new ValueLoadTask(this));
    }
    
    @Override
    public void setFont(Font f) {
        super.setFont(f);
        JTextField t = valueField;
        if(t != null) {
            t.setFont(f);
            // Base size 100x25, scaled by the font size.
            Dimension s = SwingUtils2.scaleDimension(new Dimension(100,25), f.getSize());
            setSize2(s);
        }
    }

    ///////////////////////////////////////////////////////////////
    // RoiListener implementation
    ///////////////////////////////////////////////////////////////

    @Override
    public void onUpdate() {
        // A user-set value is not recomputed on updates.
        if(!empty)
            return;

        pending = true;
        ContextRegistry.getOrCreateInstance().getContext("PRM-"+key).submit(new ValueLoadTask(this));
    }

    public void setSettings(PositionKey settings) {
        if(sameSettings(this.settings, settings))
            return;
        this.settings = settings;
        if(empty) {
            pending = true;
            ContextRegistry.getOrCreateInstance().getContext("PRM-"+key).submit(new ValueLoadTask(this));
        }
    }

    ///////////////////////////////////////////////////////////////
    // Private functions
    ///////////////////////////////////////////////////////////////

    private boolean sameSettings(PositionKey a, PositionKey b) {
        // Two nulls count as the same settings, so no recompute is started.
        if(a==null && b==null)
            return true;
        if(a==null || b==null)
            return false;
        return a.equals(b);
    }
}
