/*
 * Builds one settings row for how trading sizes are shown: the bid/ask/trade size check box, a
 * label, a combo of rendering modes and a card area that holds the separator width controls only
 * in separator mode. The combo and the check box property are wired to RenderingModeListener and
 * ShowBidAskListener, which read the package-private fields of this panel. dispose removes both
 * listeners again.
 */
package CVS.ui.options;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.properties.Property;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A panel for setting up the trading size options
 */
public class TradingSizeSettingsPanel extends CVS.ComponentsV2.TransparentPanel
{

  private final ActionListener itemListener;

  final JComboBox modeCombo;

  final TableProperties settings;

  final Property showBidAskOption;

  private final ShowBidAskListener showBidAskListener;

  private final JLabel sizeLabel;

  final CVS.ComponentsV2.TransparentPanel cardPanel;

  private final JLabel digitsLabel;

  private final JComponent separatorLine;

  final CardLayout cardLayout;

  public TradingSizeSettingsPanel(TableProperties settings)
  {
    // handle show_bid_ask changes
    this.settings = settings;
    this.showBidAskOption = settings.getPropertyStore().getProperty(
        "Show_Bid_Ask_Trade_Size");
    this.showBidAskListener = new ShowBidAskListener(this);
    this.cardLayout = new CardLayout();
    // Registered on the shared property store, which keeps this panel reachable until dispose
    // removes the listener.
    showBidAskOption.addChangeListener(showBidAskListener);
    DefaultComboBoxModel boxModel = new DefaultComboBoxModel();
    // build the rendering options
    RenderingOption parenthesisOption = new RenderingOption(
        TokenKind.PARENTHESIS, Messages.getMessage("Properties",
            "id_parenthesis"));
    RenderingOption separatorOption = new RenderingOption(TokenKind.SEPARATOR,
        Messages.getMessage("Properties", "id_cells"));
    boxModel.addElement(parenthesisOption);
    boxModel.addElement(separatorOption);
    modeCombo = new JComboBox(boxModel);
    modeCombo.setRenderer(new ItemCellRenderer());
    // preselect the stored trading size rendering
    TokenKind mode = settings.getTradingSizeRendering();
    // The stored mode is preselected before the action listener is added, so this initial
    // selection does not write the property back; any mode other than PARENTHESIS selects the
    // separator option.
    boxModel
        .setSelectedItem(mode == TokenKind.PARENTHESIS ? parenthesisOption
            : separatorOption);
    sizeLabel = new JLabel(Messages.getMessage("Properties", "id_in"));
    digitsLabel = new JLabel(Messages.getMessage("Properties", "id_digits"));
    itemListener = new RenderingModeListener(this);
    modeCombo.addActionListener(itemListener);
    cardPanel = new CVS.ComponentsV2.TransparentPanel();
    separatorLine = settings.getPropertyStore().getProperty(
        "Trading_Size_Allocated_Characters").getOrCreateComponent();
    // A missing or non-Boolean flag disables the controls.
    setControlsEnabled(readFlag(showBidAskOption));
    buildLayout();
    // Must follow buildLayout, since the cards are only added to cardPanel there.
    cardLayout.show(cardPanel, mode == TokenKind.PARENTHESIS ? "empty panel"
        : "separator panel");

  }

  @Override
  public void dispose()
  {
    if (canClose())
      return;

    modeCombo.removeActionListener(itemListener);
    showBidAskOption.removeChangeListener(showBidAskListener);
    super.dispose();
  }

  private void buildLayout()
  {
    FontMetrics fontMetrics = getFontMetrics(getFont());
    // build panel
    int w = fontMetrics.charWidth('W') * 6 + 40;
    int h = fontMetrics.getHeight() + 6;
    Dimension preferred = new Dimension(w, h);
    modeCombo.setPreferredSize(preferred);
    modeCombo.setMinimumSize(preferred);
    modeCombo.setMaximumSize(preferred);
    JCheckBox checkBox = (JCheckBox) showBidAskOption.getOrCreateComponent();
    checkBox.setText(Messages.getMessage("Properties",
        "Show bid/ask/trade size"));
    // Clearing the check box sizes lets the layout size it from its text.
    checkBox.setMinimumSize(null);
    checkBox.setMaximumSize(null);
    checkBox.setPreferredSize(null);
    Dimension separatorDimension = new Dimension(1, h);
    separatorLine.setPreferredSize(separatorDimension);
    separatorLine.setMinimumSize(separatorDimension);
    separatorLine.setMaximumSize(separatorDimension);
    CVS.ComponentsV2.TransparentPanel separatorControls = new CVS.ComponentsV2.TransparentPanel();
    separatorControls.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The one-pixel-wide separator line stretches across the free width, with the digits label at
    // its natural size to its right.
    separatorControls.add(separatorLine, constraints);
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    separatorControls.add(digitsLabel, constraints);
    cardPanel.setLayout(cardLayout);
    cardPanel.add(new CVS.ComponentsV2.TransparentPanel(), "empty panel");
    cardPanel.add(separatorControls, "separator panel");
    setLayout(new GridBagLayout());
    // GridBagLayout copies the constraints on each add, so reusing and changing one object here
    // affects only the components added afterwards.
    constraints.anchor = GridBagConstraints.WEST;
    add(checkBox, constraints);
    constraints.insets.right = 2;
    add(sizeLabel, constraints);
    constraints.insets.right = 0;
    add(modeCombo, constraints);
    constraints.weightx = 1;
    constraints.gridy = 0;
    // The card area goes in the fourth column of the first row and takes all spare width.
    constraints.gridx = 3;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    add(cardPanel, constraints);
    // All controls get the panel's font, which getFont always takes from the factory's plain
    // default.
    Font font = getFont();
    checkBox.setFont(font);
    sizeLabel.setFont(font);
    modeCombo.setFont(font);
    digitsLabel.setFont(font);
    separatorLine.setFont(font);
  }

  void setControlsEnabled(boolean enabled)
  {
    digitsLabel.setEnabled(enabled);
    sizeLabel.setEnabled(enabled);
    modeCombo.setEnabled(enabled);
    separatorLine.setEnabled(enabled);
  }

  /**
   * Returns false for a null or non-Boolean value.
   */
  static boolean readFlag(Property property)
  {
    Object object = property.getValue();

    if (object instanceof Boolean)
      return ((Boolean) object).booleanValue();
    return false;
  }

  @Override
  public Font getFont()
  {
    return FontFactory
        .getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  }
}
