/*
 * Shows the model's three values as a horizontal row of name and value labels and repaints them
 * whenever the model reports a change. The model is created in a field initializer with this panel
 * as its listener. That initializer runs before the constructor body, which builds one LabelPair
 * per model key in the model's order. onModelUpdated moves to the Swing event thread, then
 * refreshLabels copies each value into its label and picks a color from the current position.
 * setFont and applyTheme restyle the existing labels.
 */
package CVS.q.p.orderentry;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.contract.Contract;
import CVS.instrument.look.LookSettings;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.border.Border;

public class OrderEntryDataPanel extends TransparentPanel implements DataModelListener {

    public OrderEntryDataPanel(){
        // The keys come from a map's key set and are therefore unique, so the merge function never
        // runs. LinkedHashMap keeps the model's order for layout.
        labels = (Map) model.getValues()
                .keySet().stream().collect(Collectors.toMap(key -> key, LabelPair::new, (a, b) -> a, LinkedHashMap::new));
        buildLabels();
    }

    @Override
    public void dispose() {
        if ( canClose() ) return;
        // Releasing the model clears its values and detaches it from the data source.
        model.release();
        labels.clear();
        super.dispose();
    }

    /**
     * Each pair gets struts around its name and value. Glue is added between pairs but not after
     * the last, so with three pairs two glues share the spare width.
     */
    private void buildLabels() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        Iterator < LabelPair > iter = labels.values().iterator();
        while (iter.hasNext()) {
            LabelPair pair = iter.next();
            this.add(Box.createHorizontalStrut(5));
            this.add(pair.getNameLabel());
            this.add(Box.createHorizontalStrut(5));
            this.add(pair.getValueLabel());
            this.add(Box.createHorizontalStrut(5));
            if(iter.hasNext()) this.add(Box.createHorizontalGlue());
        }
    }

    /**
     * The labels change later, once the submitted task has run and the model calls onModelUpdated.
     */
    public void setInstrument(Contract instrument) {
        model.selectInstrument(instrument);
    }

    @Override
    public void onModelUpdated() {
        // The model calls this from whatever thread delivered the position event, so the call is
        // re-posted to the event thread before any label is touched.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater( (Runnable) () -> OrderEntryDataPanel.this.onModelUpdated());
            return;
        }
        try {
            refreshLabels();
        } catch (final Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OrderEntryDataPanel - oeDataModelUpdated()");
        }
    }

    /**
     * Every value label is blanked first, then filled from the map; a null or empty value shows
     * "-". Net position is green for BUY. Total and open P&L are green only above zero, so a net
     * value of 0 gets ASK_COLOR. With no position, every label takes the panel foreground.
     */
    private void refreshLabels() {
        final Map values = model.getValues();
        labels.values().forEach(pair -> {
            ((LabelPair) pair).getValueLabel().setText("");
        });
        if (values == null) return;
        values.forEach( (name, value) -> {
            boolean na = value == null || value.toString().isEmpty();
            String valueStr = na ? "-" : value.toString();
            Color color = getForeground();
            switch ((String) name) {
                case "net position":
                    color = netPositionColor();
                    break;
                case "total position":
                    color = totalPositionColor();
                    break;
                case "open pl":
                    color = openPlColor();
                default:
                    break;
            }
            // Both maps share the same three keys, so every name has a label here.
            JLabel label = ((LabelPair)labels.get(name)).getValueLabel();
            label.setText(valueStr);
            label.setForeground(color);
        });
    }

    private Color totalPositionColor() {
        return model.getPosition()
                .map(position -> {
                    return position.getNetValue() > 0 ? LookSettings.DARK_GREEN : LookSettings.ASK_COLOR;
                })
                .orElse(getForeground());
    }

    private Color netPositionColor() {
        return model.getPosition()
                .map( position -> {
                    return position.getSide() == Side.BUY ? LookSettings.DARK_GREEN : LookSettings.ASK_COLOR;
                })
                .orElse(getForeground());
    }

    private Color openPlColor() {
        return model.getPosition()
                .map( position -> {
                    return position.getSecondValue() > 0 ? LookSettings.DARK_GREEN : LookSettings.ASK_COLOR;
                })
                .orElse(getForeground());
    }

    @Override
    public void setFont(Font newFont) {
        super.setFont(newFont);
        // If setFont is called while the superclass constructor runs, labels is still null, so
        // restyling is skipped.
        if( labels == null ) return;
        // Names keep the given font and values get its bold form.
        Font boldFont = FontFactory.deriveFontByStyle(newFont, FontStyle.STYLE_BOLD);
        labels.values().forEach(pair -> {
            ((LabelPair) pair).getNameLabel().setFont(newFont);
            ((LabelPair) pair).getValueLabel().setFont(boldFont);
        });
    }

    public void applyTheme(LookSettings newLookSettings) {
        Color foreground = newLookSettings.getColor("foreground");
        labels.values().forEach(pair -> {
            ((LabelPair) pair).getNameLabel().setForeground(foreground);
        });
        setForeground(foreground);
        // Recoloring is needed because value labels with no position take the panel foreground,
        // which has just changed.
        refreshLabels();
    }

    public void setBorderColor(Color newBorderColor) {
        // A one-pixel bottom line sits outside two pixels of top and bottom padding.
        Border emptyBorder = BorderFactory.createEmptyBorder(2, 0, 2, 0);
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, newBorderColor), emptyBorder));
    }


    private final Map labels;
    private final OrderEntryDataModel model = new OrderEntryDataModel(this);
}
