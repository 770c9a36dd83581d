/*
 * Popup for entering a maximum alarm hits rate as an integer from 0 up to Integer.MAX_VALUE, with
 * OK and Cancel commands. Either command closes the popup; the caller then reads isOk to see
 * whether the value was confirmed and getRate for the entered number.
 */
package CVS.chart.alarm;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class MaxHitsRatePanel extends PopupContent {
    /**
     * Stays false unless the Ok command arrives, so any other way of closing counts as cancelled.
     */
    private boolean ok = false;
    private OkCancelPane hintLabel;
    private IntegerEditor hitsRateField;

    public MaxHitsRatePanel(int rate) {
        super();
        setTitle(Messages.getMessage("General", "Maximum Hits Rate"));
        hintLabel = new OkCancelPane(BoxLayout.X_AXIS);
        hintLabel.updateFont(getActionListener());
        hitsRateField =
                new IntegerEditor("hitsRate", rate, 0, Integer.MAX_VALUE);
        buildLayout();
    }

    @Override
    public void release() {
        // Resources are freed only when canClose() is false.
        if (canClose())
            return;
        hitsRateField.release();
        // The pane's listener is removed before the pane itself is released.
        hintLabel.removeListener(getActionListener());
        hintLabel.release();
        super.release();
    }

    private void buildLayout() {
        AutoSizeLabel lbl =
                new AutoSizeLabel(Messages.getMessage("General", "Maximum alarm hits rate: "));
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        // Room for about four wide characters plus padding: a 12-pixel "W" gives 88 pixels. The
        // height is the line height plus 3.
        int length = metrics.stringWidth("W") * 4 + 40;
        hitsRateField.setFont(font);
        hitsRateField.setFieldSize(length, metrics.getHeight() + 3);
        ComponentPanel fields = new ComponentPanel();
        fields.setLayout(new BoxLayout(fields, BoxLayout.X_AXIS));
        fields.add(Box.createHorizontalStrut(5));
        fields.add(lbl);
        fields.add(Box.createHorizontalGlue());
        fields.add(hitsRateField);
        fields.add(Box.createHorizontalStrut(5));
        setLayout(new BorderLayout(5, 5));
        add(fields, BorderLayout.CENTER);
        add(hintLabel, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    public boolean isOk() {
        return ok;
    }

    public int getRate() {
        // Reads the editor live; the value is not captured when Ok is pressed.
        return hitsRateField.getValue();
    }

    @Override
    protected void onCommand(String command) {
        if (command.equals("Ok")) {
            ok = true;
            handleClose();
        } else {
            if (command.equals("Cancel")) {
                ok = false;
                handleClose();
            } else {
                // Commands other than Ok and Cancel go to the superclass.
                super.onCommand(command);
            }
        }
    }
}
