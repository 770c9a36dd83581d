/*
 * Builds the editing form of the trading summary settings dialog: one labelled row per look
 * property (colours and font size) and per data property (precision, refresh interval, currency),
 * followed by the account-override check box. Each row shows the editor component the settings
 * object itself supplies for that property, so edits go straight into the TradingSummarySettings
 * passed in, which SettingsPanel gives as a copy. The panel also listens to the look "background"
 * property and, whenever it changes, sets both row backgrounds and the grid colour to match;
 * dispose removes that listener.
 */
package trading.summary.settings;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.Orientation;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

class LookEditorPanel extends ComponentPanel implements CheckListener, PropertyListener {
  private final TradingSummarySettings settings;
  private final CVSCheckBox overrideAccountCheck;

  public LookEditorPanel(TradingSummarySettings settings) {
    this.settings = settings;

    this.settings.getSettings().getProperty("background").addChangeListener(this);
    
    String tooltip = Messages.getMessage("Properties", "Override Default Account");
    overrideAccountCheck = new CVSCheckBox("Override Account", tooltip);
    overrideAccountCheck.addCheckListener(this);
    
    layoutComponents();
  }

  @Override
  public void dispose() {
    if (canClose())
      return;
    this.settings.getSettings().getProperty("background").removeChangeListener(this);
    super.dispose();
  }

  private void layoutComponents() {
    GridBagConstraints b = new GridBagConstraints();
    b.weightx = 1;
    b.weighty = 1;
    b.fill = GridBagConstraints.BOTH;
    this.setLayout(new GridBagLayout());
    this.add(createPanel(), b);
    this.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 10));
  }

  private JPanel createPanel() {
    // createRow takes components from the look settings and createSpinnerRow from the data
    // settings, so each id must exist in the matching container for getComponent to return a
    // component.
    ComponentPanel fontGroup = createRow("fontSize", Messages.getMessage("Properties", "Font"));
    ComponentPanel background = createRow("background", Messages.getMessage("General", "Background"));
    ComponentPanel foreground = createRow("foreground", Messages.getMessage("General", "Foreground"));
    ComponentPanel evenRow = createRow("even row background", Messages.getMessage("Properties", "id_even_row_background"));
    ComponentPanel oddRow = createRow("odd row background", Messages.getMessage("Properties", "id_odd_row_background"));
    ComponentPanel averagePricePrecision = createSpinnerRow("Average price precision", Messages.getMessage("Properties", "id_opm_average_price_precision"), 1);
    ComponentPanel refresh = createSpinnerRow("Refresh Data Interval", Messages.getMessage(Messages.getMessage("Properties", "id_refresh_interval") + " (" + Messages.getMessage("General", "ms") + ")"), 100);
    ComponentPanel currencyPanel = createSpinnerRow("currency", Messages.getMessage("TableHeaders", "id_currency"), 1);
    overrideAccountCheck.setFont(getFont());
    // The check box starts from the stored override flag, and checkPerformed writes changes back
    // to the same AccountSettings.
    overrideAccountCheck.setSelected(settings.getDataSettings().getQuoteSettings().isOverride());

    JPanel js = new JPanel();
    js.setLayout(new GridBagLayout());
    GridBagConstraints g = new GridBagConstraints();
    // With gridx fixed at 0 and gridy left relative, each add places the component in a new row
    // below the previous one, so the order of the adds below is the order on screen.
    g.gridx = 0;
    g.fill = GridBagConstraints.HORIZONTAL;
    g.weightx = 1.0;
    g.anchor = GridBagConstraints.NORTH;

    // colors options //
    js.add(background, g);
    js.add(foreground, g);
    js.add(evenRow, g);
    js.add(oddRow, g);
    js.add(fontGroup, g);
    // These 2-pixel insets stay on the constraints, so they apply to the separator and the three
    // data rows until they are reset before the check box.
    g.insets = new Insets(2, 0, 2, 0);
    js.add(new ToolsBarSeparator(Orientation.HORIZONTAL), g);

    // data options //
    js.add(averagePricePrecision, g);
    js.add(refresh, g);
    js.add(currencyPanel, g);

    // Only the last component gets vertical weight, so all spare height goes to its cell and the
    // rows above stay packed at the top.
    g.weighty = 1;
    g.insets = new Insets(0, 0, 0, 0);
    js.add(overrideAccountCheck, g);
    return js;
  }

  private ComponentPanel createSpinnerRow(String id, String caption, int step) {
    AutoSizeLabel label = new AutoSizeLabel(caption);
    JComponent comp = settings.getDataSettings().getComponent(id);
    // Only integer editors take a step, for example 100 for the refresh interval; the currency row
    // passes 1, but its component gets no step unless it is an IntegerEditor.
    if (comp instanceof IntegerEditor)
      ((IntegerEditor)comp).setStep(step);
    Font f = getFont();
    FontMetrics m = FallbackFont.getMetrics(f);
    // The box size comes from the font: with a 15-pixel line height and a 10-pixel 'W', the editor
    // is 90 by 21 pixels. Equal minimum, preferred and maximum sizes keep BoxLayout from
    // stretching it.
    int height = m.getHeight() + 6;
    int width = m.charWidth('W') * 6 + 30;
    Dimension compSize = new Dimension(width, height);
    comp.setMinimumSize(compSize);
    comp.setPreferredSize(compSize);
    comp.setMaximumSize(compSize);
    comp.setFont(f);

    int borderWidth = 3;
    ComponentPanel out = new ComponentPanel();
    out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));
    out.add(label);
    out.add(Box.createHorizontalStrut(borderWidth));
    // The glue pushes the editor to the right edge, so the editors line up in one column whatever
    // the label width.
    out.add(Box.createHorizontalGlue());
    out.add(comp);
    out.setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
    return out;
  }

  private ComponentPanel createRow(String id, String caption) {
    AutoSizeLabel label = new AutoSizeLabel(caption);
    JComponent comp = settings.getLookSettings().getComponent(id);
    Font f = getFont();
    FontMetrics m = FallbackFont.getMetrics(f);
    int height = m.getHeight() + 6;
    int width = m.charWidth('W') * 6 + 30;
    Dimension compSize = new Dimension(width, height);
    comp.setMinimumSize(compSize);
    comp.setPreferredSize(compSize);
    comp.setMaximumSize(compSize);
    comp.setFont(f);

    int borderWidth = 3;
    ComponentPanel out = new ComponentPanel();
    out.setLayout(new BoxLayout(out, BoxLayout.X_AXIS));
    out.add(label);
    out.add(Box.createHorizontalStrut(borderWidth));
    out.add(Box.createHorizontalGlue());
    out.add(comp);
    out.setBorder(BorderFactory.createEmptyBorder(borderWidth, borderWidth, borderWidth, borderWidth));
    return out;
  }

  @Override
  public Font getFont() {
    // Falls back to the inherited font only when the factory has no plain default; this font also
    // drives the row sizes above.
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    if (font == null)
      return super.getFont();
    return font;
  }

  @Override
  public void propertyChanged(Property p) {
    // Choosing a new background writes the same colour to the even and odd row backgrounds, and a
    // grid colour that ThemeColors computes from it, so the rows follow the background at once.
    if (p.getName().equals("background")) {
      Color c = (Color)p.getValue();
      PropertyContainer settings = this.settings.getSettings();
      settings.getProperty("even row background").setValue(c);
      settings.getProperty("odd row background").setValue(c);
      Color color = ThemeColors.computeGridColorAgainst(c, c);
      settings.getProperty("grid").setValue(color);
    }
  }

  @Override
  public void checkPerformed(String actionCommand, boolean selected) {
    if (Objects.equals(actionCommand, "Override Account"))
      settings.getDataSettings().getQuoteSettings().setOverride(selected);
  }

}
