/*
 * Listens to the trading-size mode combo box of a TradingSizeSettingsPanel. On a selection change
 * it stores the chosen mode's label in the "Trading_Size_Rendering" property and switches the
 * panel's card view, showing the separator controls for SEPARATOR and the empty card for
 * PARENTHESIS.
 */
package CVS.ui.options;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * The rendering mode selection listener
 */
class RenderingModeListener implements ActionListener
{

  final TradingSizeSettingsPanel panel;

  RenderingModeListener(TradingSizeSettingsPanel panel)
  {
    Objects.requireNonNull(panel);
    this.panel = panel;
  }

  @Override
  public void actionPerformed(ActionEvent evt)
  {
    // react only to selection changes of the mode combo box
    if (!"comboBoxChanged".equals(evt.getActionCommand())
        || evt.getSource() != panel.modeCombo)
      return;

    // Reads the selected item by index from the panel's combo.
    RenderingOption item = (RenderingOption) panel.modeCombo
        .getItemAt(panel.modeCombo.getSelectedIndex());
    if (TokenKind.SEPARATOR.equals(item.getMode())) {
      panel.settings.getPropertyStore()
          .getProperty("Trading_Size_Rendering")
          .setValue(TokenKind.SEPARATOR.getLabel());
      // The card names must match those registered in TradingSizeSettingsPanel.buildLayout, or the
      // card is not switched.
      panel.cardLayout.show(panel.cardPanel, "separator panel");
    } else if (TokenKind.PARENTHESIS.equals(item.getMode())) {
      panel.settings.getPropertyStore()
          .getProperty("Trading_Size_Rendering")
          .setValue(TokenKind.PARENTHESIS.getLabel());
      panel.cardLayout.show(panel.cardPanel, "empty panel");
    }
  }
}
