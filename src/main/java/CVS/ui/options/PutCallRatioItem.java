/*
 * Shows "PCR: " and the ratio from a PutCallRatio model in a status label sized to fit its text,
 * with a tooltip table of put volume, call volume and ratio. An update starts when the model fires
 * and when the item or one of its ancestors becomes visible. beginUpdate leaves the event thread
 * by submitting a task to the default context, formats the ratio there, and posts the label change
 * back with invokeLater. release removes the listeners and releases the model. setEnabled only
 * shows or hides the item.
 */
package CVS.ui.options;

import CVS.statusbar.TextStatusItem;
import CVS.i18n.Messages;
import CVS.util.ContextRegistry;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Status item showing the put/call ratio of a PutCallRatio model,
 * with put and call volumes in its tooltip.
 */
public class PutCallRatioItem extends TextStatusItem implements PcrListener, AncestorListener {

    /**
     * Owned by this item: release also releases the model.
     */
    private PutCallRatio ratio;
    /**
     * The last formatted ratio, also used as the tooltip's ratio value.
     */
    private String ratioText;

    /**
     * Creates PCR item bound to PCR model.
     */
    public PutCallRatioItem(PutCallRatio ratio) {
        super();
        this.ratio = ratio;
        // Because it registers in the constructor, onUpdate can arrive as soon as the model fires.
        ratio.addListener(this);
        addAncestorListener(this);
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }
        super.release();
        ratio.removeListener(this);
        ratio.release();
        removeAncestorListener(this);
    }

    /**
     * Fetches PCR value and updates display.
     */
    public void beginUpdate() {
        
        try {
            // Hidden items skip the work; ancestorAdded is also called when the item becomes
            // visible again, and it starts an update then.
            if (!isVisible()) {
                return;
            }
            // On the event thread the work is handed to a task that calls this method again from
            // the context's thread, so the ratio is read there.
            if (SwingUtils.isOnEventThread()) {
                ContextRegistry.getOrCreateInstance().getDefaultContext().submit(new PutCallRatioUpdateTask(this));
                return;
            }
            double pcrValue = ratio.getRatio();
            // Only an exact zero shows a dash. Double.compare treats -0.0 as different from 0, so
            // -0.0 and NaN go on to formatting.
            if (Double.compare(pcrValue, 0) == 0) {
                this.ratioText = "-";
                SwingUtils.invokeLater(
                    () -> showLabel("-")
                );
                return;
            }
            int precision = MathUtil.decimalPlaces(pcrValue);
            // Decimals are capped at four: if decimalPlaces reports 6, four are used, and if it
            // reports 2, two are used.
            this.ratioText = DoubleStrings.formatDecimal(pcrValue, Math.min(precision, 4));
            // The lambda reads the field when it runs, so a later update may already have replaced
            // the text.
            SwingUtils.invokeLater(
                () -> showLabel(ratioText)
            );
        } catch (Throwable t) {
            // On failure the error is reported and the label keeps its previous text.
            ErrorReporter.report(t, getClass(), "Put Call Ratio Item - Update value");
        }
    }

    private void showLabel(String value) {
        setText("PCR: " + value);
        // setText has already refreshed the tooltip, so the size is computed from the new text.
        updateSize();
    }

    /**
     * Resizes the item to fit its text.
     */
    private void updateSize() {
        
        // label is inherited, and both it and the font may be unset early on, so sizing waits for
        // them.
        if (getFont() == null || label == null) {
            return;
        }
        FontMetrics metrics = getFontMetrics(getFont());
        // For example, a font height of 16 gives 30, and a font height of 4 gives 18, which is
        // raised to the minimum of 20.
        int height = Math.max(20, metrics.getHeight() + 14);

        String text = getText();
        int margin = 30;
        // A dash or an empty text uses the smaller margin: a text width of 40 gives a width of 55
        // instead of 70.
        if (text.equals("PCR: -") || text.isEmpty()) {
            margin = 15;
        }
        int width = metrics.stringWidth(getText()) + margin;

        applySize(height, width);
    }

    /**
     * Adjust sizes of the components.
     */
    private void applySize(int height, int width) {
        
        Dimension size = new Dimension(width, height);
        // The same value for minimum, preferred and maximum size fixes the item's size for layout
        // managers that respect all three.
        setMinimumSize(size);
        setPreferredSize(size);
        setMaximumSize(size);
    }

    @Override
    public void setEnabled(boolean enable) {
        
        // Enabling shows the item and disabling hides it; super.setEnabled is not called.
        setVisible(enable);
    }

    @Override
    public void onUpdate() {
        beginUpdate();
    }

    @Override
    public void ancestorAdded(AncestorEvent event) {
        beginUpdate();
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {}

    @Override
    public void ancestorMoved(AncestorEvent event) {}

    @Override
    public void setText(String text) {
        // With no label the text is ignored, and the tooltip is not rebuilt.
        if (label == null) {
            return;
        }
        label.setText(text);
        String tooltip = buildTooltipHtml();
        label.setToolTipText(tooltip);
    }

    private String buildTooltipHtml() {
        // The volumes are truncated to int by the cast, so 1234.9 shows as 1234.
        int putTotal = (int) ratio.getPutVolume();
        int callTotal = (int) ratio.getCallVolume();
        
        String putVolume = String.valueOf(putTotal);
        String callVolume = String.valueOf(callTotal);

        String putsLabel = Messages.getMessage("Options", "id_puts_total_volume");
        String callsLabel = Messages.getMessage("Options", "id_calls_total_volume");
        String ratioLabel = Messages.getMessage("Options", "id_put_call_ratio");

        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<table>");
        html.append(buildRowHtml(putsLabel, putVolume));
        html.append(buildRowHtml(callsLabel, callVolume));
        // This is the last formatted ratio, not a fresh read from the model.
        html.append(buildRowHtml(ratioLabel, ratioText));
        html.append("</table>");
        html.append("</body></html>");

        return html.toString();
    }

    private String buildRowHtml(String label, String value){
        StringBuilder html = new StringBuilder();
        html.append("<tr>");
        html.append(" <td>");
        html.append(label);
        html.append("</td>");
        // Values are right-aligned and bold next to their labels.
        html.append(" <td align=\"right\">");
        html.append(" <b> ");
        html.append(value);
        html.append("</b></td></tr>");
        return html.toString();
    }

    @Override
    public void setFont(Font font) {
        // Applies the font and recomputes the size against it.
        super.setFont(font);
        updateSize();
    }
}
