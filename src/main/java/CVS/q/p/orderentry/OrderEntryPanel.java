/*
 * Shows two columns built from a DetailsModel: styled default texts on the left, label and value
 * rows on the right, and a spacer row beneath. setOrder releases any previous model, registers
 * this panel as the new one's Refreshable provider and fills the views. refresh, reload,
 * detachOrder and applyTheme all rebuild through populate. Quote events with field "Last", whose
 * underlying is the same object as the order's instrument, update only the "Instrument value:"
 * row, on the event thread.
 */
package CVS.q.p.orderentry;

import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contractdetails.InstrumentDetailsPane;
import CVS.contractdetails.TextRowsPanel;
import CVS.contractdetails.dialog.Refreshable;
import CVS.derivatives.DetailsModel;
import CVS.instrument.look.LookSettings;
import CVS.q.p.listener.QuoteListener;
import CVS.quotes.QuoteModel;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

/**
 * Panel to display details about the market and an order (where applicable)
 */

public class OrderEntryPanel extends TransparentPanel implements QuoteListener, Refreshable {

    private final StyledTextPanel topModel = new StyledTextPanel();
    private final TextRowsPanel bottomModel;
    private final InfoPanel2 topView = new InfoPanel2(topModel);
    private final InstrumentDetailsPane bottomView;
    private final TransparentPanel extraPanel;
    private DetailsModel order;

    public OrderEntryPanel() {
        topView.setAlignmentY(TOP_ALIGNMENT);
        bottomModel = new TextRowsPanel();
        bottomView = new InstrumentDetailsPane(bottomModel);
        bottomView.setAlignmentY(TOP_ALIGNMENT);
        extraPanel = new TransparentPanel();
        layoutComponents();
    }

    @Override
    public void dispose() {
        if (canClose()) return;
        topModel.release();
        bottomModel.release();
        topView.dispose();
        bottomView.dispose();
        super.dispose();
    }

    /**
     * The two views sit side by side in the first row, anchored north. The extra panel spans both
     * columns below them and takes all spare weight, so the views stay at their preferred size at
     * the top.
     */
    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
        add(topView, gbc);
        add(bottomView, gbc);
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0D;
        gbc.weighty = 1.0D;
        add(extraPanel, gbc);
    }

    /**
     * Both content models are cleared first, so with no order or no labels they are left empty.
     * For each non-null label, a text block is added on the left, but a right-hand row only when
     * getValue is non-null. For labels "Strike" and "Expiry" where getValue("Expiry") is null, the
     * left gets two blocks and the right one row.
     */
    public void populate() {
        topModel.clear();
        bottomModel.clear();
        if (order == null || order.getLabels() == null || order.getLabels().size() == 0) return;
        ((Iterable<String>) order.getLabels()).forEach(s -> {
            if (s == null) return;
            topModel.startBlock((byte) 1);
            topModel.appendText(order.getDefault(s), false, this.getForeground());

            String instrumentValue = order.getValue(s);
            if (instrumentValue == null) return;
            bottomModel.startBlock((byte) 1);
            String value = order.getExtra(s);
            bottomModel.addEntry(s, instrumentValue, value, true, this.getForeground());
        });
        topView.setContent(topModel);
        bottomView.setContent(bottomModel);
    }

    @Override
    public void refresh() {
        // The model may call this from its own thread, so the call is re-posted to the event
        // thread; without an order it does nothing.
        if( !SwingUtils.isOnEventThread() ) {
            SwingUtils.invokeLater(() -> refresh());
            return;
        }
        if (order != null) populate();
    }

    public void setOrder(DetailsModel order) {
        // The lock is held while the field is swapped, so onUpdate never sees a released model.
        // The order must not be null, because setProvider is called on it.
        synchronized (this) {
            if(this.order !=null) {
                this.order.release();
            }
            this.order = order;
        }
        order.setProvider(this);
        populate();
    }

    public void applyTheme(LookSettings newLookSettings) {
        setForeground(newLookSettings.getColor("foreground"));
        populate();
    }

    @Override
    public void setFont(Font newFont) {
        super.setFont(newFont);
        // topModel is still null while the superclass constructor runs, so a setFont call made
        // then stops after the super call.
        if( topModel == null) return;
        topModel.setBaseFont(newFont);
        bottomModel.setBaseFont(newFont);
        topModel.updateFonts(newFont);
        bottomModel.updateFonts(newFont);
        bottomModel.updateFonts2(newFont);
        bottomModel.updateLabelFonts(newFont);

        topView.rebuild();
        bottomView.rebuild();
    }

    public void setBorderColor(Color newBorderColor) {
        // Null only during superclass construction. The panel gets a top line over padding, and
        // the extra panel gets padding outside a bottom line.
        if( extraPanel == null ) return;
        MatteBorder lineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, newBorderColor);
        Border emptyBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(emptyBorder, lineBorder);
        extraPanel.setBorder(compoundBorder);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, newBorderColor), emptyBorder));
    }

    public void reload() {
        if(order == null) return;
        order.loadDefaultInfo();
        populate();
    }

    /**
     * Keeps the order but clears its provider, so it stops calling refresh here, then shows its
     * default info.
     */
    public void detachOrder() {
        if(order == null) return;
        order.setProvider((Refreshable) null);
        order.loadDefaultInfo();
        populate();
    }

    @Override
    public void onUpdate(String field, QuoteModel quote) {
        DetailsModel order2;
        // The field is copied under the lock so that the check and the value read below use the
        // same model.
        synchronized (this) {
            order2 = order;
        }
        if( order2 == null || order2.getInstrument() != quote.getUnderlying() ) return;
        if (field.equals("Last")) {
            // The value is computed on the quote thread, and only the label update is posted to
            // the event thread.
            final String value = order2.getInstrumentValue(quote);
            SwingUtils.invokeLater(() -> bottomView.setLabelText("Instrument value:", value));
        }
    }
}
