/*
 * Shows a labeled date row above a labeled time row and treats them as one millisecond timestamp.
 * setMillis feeds a value to both editors, getMillis joins them back through Timestamps, and
 * validateDateTime reports the last text either editor rejected. Both editors share one size
 * derived from the default font, and setEnabled and destroy are passed on to the editors.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.i18n.Messages;
import CVS.util.Timestamps;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

class DateTimePanel extends ComponentPanel {
    
    // Date widgets
    private JLabel dateLabel;
    private DateEditor dateField;
    
    // Time widgets
    private JLabel timeLabel;
    private TimeEditor timeField;
    
    //
    // CTOR
    //
    
    public DateTimePanel() {
        // Get font metrics
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics fontMetrics = FallbackFont.getMetrics(font);
        
        // Date labels
        this.dateLabel = new JLabel(Messages.getMessage("OrderEntry", "Date"));
        this.dateLabel.setFont(font);
        
        // Time labels
        this.timeLabel = new JLabel(Messages.getMessage("OrderEntry", "Time"));
        this.timeLabel.setFont(font);
        
        // Date Field
        this.dateField = new DateEditor("date");
        this.dateField.setFont(font);
        
        this.timeField = new TimeEditor("time");
        this.timeField.setFont(font);
        
        // Compute numeric field size
        int width = Math.max(fontMetrics.stringWidth(this.dateField.getValue().getDateString() + "W"), 80) + 60;
        // Uses the same rule as the order panels: the font height plus 3, never below 20.
        int height = Math.max(fontMetrics.getHeight() + 3, 20);
        Dimension size = new Dimension(width, height);
        
        this.dateField.setSize2(size);
        this.timeField.setSize2(size);
        
        this.layoutRows();
    }
    
    //
    // Cleanup
    //
    
    @Override
    public void destroy() {
        this.dateField.destroy();
        this.timeField.destroy();
    }
    
    //
    // Layout
    //
    
    private void layoutRows() {
        
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        
        // Date part
        this.add(this.createRow(this.dateLabel, this.dateField));
        
        // Time part
        this.add(this.createRow(this.timeLabel, this.timeField));
    }
    
    /**
     * Adds an empty border of 5 on each side, then a strut, the label, a strut, glue and the
     * field, so the fields line up on the right edge.
     */
    private ComponentPanel createRow(JLabel label, JComponent field) {
        // Label on the left, field pushed to the right edge
        ComponentPanel row = new ComponentPanel();
        row.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(3));
        row.add(label);
        row.add(Box.createHorizontalStrut(3));
        row.add(Box.createHorizontalGlue());
        row.add(field);
        row.add(Box.createHorizontalStrut(3));
        return row;
    }
    
    //
    // Public
    //
    
    public void setDateText(String text) {
        this.dateLabel.setText(text);
    }
    
    public void setTimeText(String text) {
        this.timeLabel.setText(text);
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a Swing container does not disable its children, so each label and editor is
        // switched as well.
        super.setEnabled(enabled);
        this.dateLabel.setEnabled(enabled);
        this.dateField.setEnabled(enabled);
        this.timeLabel.setEnabled(enabled);
        this.timeField.setEnabled(enabled);
    }
    
    /**
     * Gives the same timestamp to both editors; getMillis recombines what they hold.
     */
    public void setMillis(long millis) {
        this.dateField.setMillis(millis);
        this.timeField.setTimeMillis(millis);
    }
    
    public long getMillis() {
        return Timestamps.combineDateAndTime(this.dateField, this.timeField);
    }
    
    /**
     * Returns null when both editors accept their text. Otherwise a date error is reported before
     * a time error, as the localized prefix followed by the rejected text.
     */
    public String validateDateTime() {
        String text;
        if ((text = this.dateField.getDateField().getLastInvalidText()) != null) {
            return Messages.getMessage("OrderEntry", "id_wrong_date") + text;
        }
        if ((text = this.timeField.getEditor().getLastInvalidText()) != null) {
            return Messages.getMessage("OrderEntry", "id_wrong_time") + text;
        }
        return null;
    }
    
}
