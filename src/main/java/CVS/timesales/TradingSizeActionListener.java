/*
 * Reacts to selection changes in TradingSizePanel's rendering combo. It stores the chosen
 * rendering's label in the Trading_Size_Rendering setting and switches the panel's card, so the
 * digits controls appear only for the separator style.
 */
package CVS.timesales;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class TradingSizeActionListener implements ActionListener {
    final TradingSizePanel panel;
    
    TradingSizeActionListener (TradingSizePanel p) {
        panel = Objects.requireNonNull(p); 
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only comboBoxChanged events from the panel's own combo are handled; other actions are
        // ignored.
        if ("comboBoxChanged".equals(e.getActionCommand())) {
            if (e.getSource() == this.panel.modeCombo) {
                RenderingItem item = (RenderingItem)this.panel.modeCombo
                        .getItemAt(this.panel.modeCombo.getSelectedIndex());
                if (SizeRendering.SEPARATOR.equals(item.getRendering())) {
                    this.panel.preferences.getSettings().
                            getProperty("Trading_Size_Rendering").
                            setValue(SizeRendering.SEPARATOR.getLabel());
                    // These card names must match the ones added in
                    // TradingSizePanel.layoutComponents, because CardLayout leaves the view
                    // unchanged for an unknown name.
                    this.panel.cardLayout.show(this.panel.cardPanel, "separator panel");
                } else if (SizeRendering.PARENTHESIS.equals(item.getRendering())) {
                    this.panel.preferences.getSettings().
                            getProperty("Trading_Size_Rendering").
                            setValue(SizeRendering.PARENTHESIS.getLabel());
                    this.panel.cardLayout.show(this.panel.cardPanel, "empty panel");
                }
            }
        }
    }
}
