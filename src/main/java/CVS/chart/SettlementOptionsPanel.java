/*
 * Shows a pair of exclusive radio buttons for including or excluding settlements, inside an etched
 * box. Both buttons share one listener and one radio group, and include starts selected.
 * isIncludeSelected reports a volatile flag, while setIncludeSettlements changes the buttons and
 * does not write that flag itself.
 */
package CVS.chart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

public class SettlementOptionsPanel extends ComponentPanel {

    private RadioButton includeButton;

    private RadioButton excludeButton;

    private RadioGroup buttonGroup;

    /**
     * Starts true to match the include button selected in the constructor. Being volatile, a read
     * from another thread sees the latest write.
     */
    volatile boolean includeSelected = true;

    private SettlementToggleListener selectionListener;


    public SettlementOptionsPanel() {
        includeButton = new RadioButton("Include Settlements",
                        Messages.getMessage("Charts", "Include Settlements"));
        excludeButton = new RadioButton("Exclude Settlements",
                        Messages.getMessage("Charts", "Exclude Settlements"));

        includeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        excludeButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        buttonGroup = new RadioGroup();

        buttonGroup.addRadio(includeButton);
        buttonGroup.addRadio(excludeButton);

        includeButton.setSelected(true);

        // One listener instance is given this panel and attached to both buttons, so destroy can
        // detach it with the same reference.
        selectionListener = new SettlementToggleListener(this);

        includeButton.addActionListener(selectionListener);
        excludeButton.addActionListener(selectionListener);

        this.buildLayout();
    }


    @Override
    public void destroy() {
        // Teardown runs only when canClose() returns false; otherwise the panel is left as it is.
        if (canClose()) {
            return;
        }

        includeButton.removeActionListener(selectionListener);
        excludeButton.removeActionListener(selectionListener);

        selectionListener = null;

        buttonGroup.removeRadio(includeButton);
        buttonGroup.removeRadio(excludeButton);

        includeButton.dispose();
        excludeButton.dispose();

        super.destroy();
    }


    private void buildLayout() {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        FontMetrics metrics = FallbackFont.getMetrics(font);
        // The row height adds 6 pixels of padding to the font height, so a 16-pixel font gives a
        // 22-pixel row.
        int rowHeight = metrics.getHeight() + 6;

        ComponentPanel outerBox = new ComponentPanel();
        outerBox.setLayout(new BoxLayout(outerBox, BoxLayout.Y_AXIS));

        ComponentPanel buttonRow = new ComponentPanel();

        buttonRow.setLayout(new BoxLayout(buttonRow, BoxLayout.X_AXIS));
        buttonRow.add(includeButton);
        // Glue between the buttons pushes them to opposite ends of the row.
        buttonRow.add(Box.createHorizontalGlue());
        buttonRow.add(excludeButton);
        buttonRow.setHeight2(rowHeight);

        // 5-pixel struts pad the button row above and below inside the etched border.
        outerBox.add(Box.createVerticalStrut(5));
        outerBox.add(buttonRow);
        outerBox.add(Box.createVerticalStrut(5));

        outerBox.setBorder(BorderFactory.createEtchedBorder());

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // A 10-pixel strut separates the box from the top of the panel.
        this.add(Box.createVerticalStrut(10));
        this.add(outerBox);
    }


    public boolean isIncludeSelected() {
        return this.includeSelected;
    }


    public void setIncludeSettlements(boolean include) {
        // Selecting one button deselects the other through the radio group, so passing false
        // selects exclude.
        if (include) {
            includeButton.setSelected(true);
        } else {
            excludeButton.setSelected(true);
        }
    }

}
