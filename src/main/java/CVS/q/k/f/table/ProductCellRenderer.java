/*
 * Renders a product cell as one reused panel: a bold icon label showing the symbol name, a " - "
 * separator, and a value label with the instrument text. Each render call recolours the panel for
 * row parity and selection. For a SymbolListItem it also picks a green or dark-red dot from the
 * item's SessionMonitor detail. applyTheme stores the colours that every render reads, and setFont
 * rebuilds both fonts and resizes the dots together.
 */
package CVS.q.k.f.table;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.eventbased.strikes.SessionMonitor;
import CVS.look.settings.LookSettings;
import CVS.ui.symbols.SymbolListItem;
import CVS.util.ColorUtil;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class ProductCellRenderer extends JPanel implements TableCellRenderer {

  /**
   * Keeps 7 pixels of space left and right inside both cell borders.
   */
  private static final Border PADDING = BorderFactory.createEmptyBorder(0, 7, 0, 7);

  private final JLabel iconLabel = new JLabel();

  private final JLabel valueLabel = new JLabel();
  private final JLabel separatorLabel = new JLabel(" - ");
  private Color foreground;

  private Color oddRowBackground = Color.WHITE;
  private Color evenRowBackground = Color.WHITE;

  private Font plainFont;
  private Font boldFont;

  /**
   * The selected border is a 5-pixel MID_BLUE stripe on the left, and the normal one is a 1-pixel
   * light gray line; both are wrapped around PADDING.
   */
  private final Border selectedBorder;
  private final Border normalBorder;

  private Icon activeIcon;
  private Icon inactiveIcon;

  public ProductCellRenderer() {
    Border LEFT_BORDER = BorderFactory.createMatteBorder(0, 1, 0, 0, LookSettings.LIGHT_GRAY);
    Border SELECT_BORDER = BorderFactory.createMatteBorder(0, 5, 0, 0, LookSettings.MID_BLUE);
    selectedBorder = BorderFactory.createCompoundBorder(SELECT_BORDER, PADDING);
    normalBorder = BorderFactory.createCompoundBorder(LEFT_BORDER, PADDING);

    // One dot image at size 20 is tinted twice. setFont later replaces both icons with a size
    // derived from the font.
    var icon = IconLoader.loadIconScaled("green_dot", 20F);
    activeIcon = ImageTools.colorizeIcon(icon, LookSettings.GREEN);
    inactiveIcon = ImageTools.colorizeIcon(icon, LookSettings.DARK_RED);
    initLayout();
    setBackground(Color.WHITE);
  }

  /**
   * The constraints object is reused, so the 5-pixel right inset set for the separator also
   * applies to the value label. Only the value label gets weightx 1 and a west anchor, so it takes
   * the spare width and its text stays at the left.
   */
  private void initLayout() {
    setLayout(new GridBagLayout());
    var c = new GridBagConstraints();
    c.weighty = 1D;
    c.fill = GridBagConstraints.VERTICAL;
    add(iconLabel, c);
    c.insets = new Insets(0, 0, 0, 5);
    add(separatorLabel, c);
    c.weightx = 1D;
    c.anchor = GridBagConstraints.WEST;
    add(valueLabel, c);
  }

  private void updateFonts(Font font) {
    // The plain font is 2 points larger than the given one, capped at 36, and the bold font is
    // derived from it. For example, 14 gives 16, and 35 gives 36.
    this.plainFont = FontFactory.deriveFontBySizeAndStyle(font, Math.min(font.getSize() + 2, 36), FontStyle.STYLE_PLAIN);
    this.boldFont = FontFactory.deriveFontByStyle(plainFont, FontStyle.STYLE_BOLD);
  }

  @Override
  public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {

    // Even rows use evenRowBackground (row 4, for example) and odd rows use oddRowBackground.
    // Selection overrides both with PALE_BLUE and the thick left border.
    var border = normalBorder;
    var background = row % 2 == 0 ? evenRowBackground : oddRowBackground;
    var foreground = this.foreground;
    if (isSelected) {
      border = selectedBorder;
      background = LookSettings.PALE_BLUE;
    }

    // When the background matches the text colour, the text is darkened so it stays readable.
    // Before applyTheme the stored foreground is null, so equals is false and nothing is darkened.
    if (background.equals(foreground)) {
      foreground = ColorUtil.darken(foreground);
    }

    setBackground(background);
    setBorder(border);

    setForeground(foreground);
    iconLabel.setForeground(foreground);
    valueLabel.setForeground(foreground);
    separatorLabel.setForeground(foreground);

    // Values that are not a SymbolListItem, including null, get only the colours; the labels keep
    // whatever text and icon they already hold.
    if (!(value instanceof SymbolListItem)) {
      return this;
    }
    SymbolListItem item = (SymbolListItem) value;

    // With no detail present, the icon stays null and the icon label shows just the symbol name.
    Icon icon = null;
    Optional detail = item.getDetail();
    if (detail.isPresent()) {
      var credit = (SessionMonitor) detail.get();
      icon = credit.isInSession() ? activeIcon : inactiveIcon;
    }

    iconLabel.setIcon(icon);
    valueLabel.setText(item.getInstrumentRepresentation());
    iconLabel.setText(item.getSymbolName());
    return this;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // iconLabel is null while the JPanel constructor runs, so a setFont call made then only
    // reaches the superclass.
    if (iconLabel == null) {
      return;
    }
    updateFonts(font);
    iconLabel.setFont(boldFont);
    separatorLabel.setFont(plainFont);
    valueLabel.setFont(plainFont);

    // The dot size follows the font size through linearScale(10, 25, size), and both tinted dots
    // are rebuilt from it.
    int w = (int) SwingUtils2.linearScale(10D, 25D, font.getSize());
    ImageIcon icon = IconLoader.loadIconScaled("green_dot", w);
    activeIcon = ImageTools.colorizeIcon(icon, LookSettings.GREEN);
    inactiveIcon = ImageTools.colorizeIcon(icon, LookSettings.DARK_RED);
  }

  /**
   * The row backgrounds and foreground are stored for later render calls, and the labels are
   * recoloured right away.
   */
  public void applyTheme(LookSettings theme) {
    evenRowBackground = theme.getColor("table even bg");
    oddRowBackground = theme.getColor("table odd bg");
    foreground = theme.getColor("foreground");
    setForeground(foreground);
    iconLabel.setForeground(foreground);
    valueLabel.setForeground(foreground);
    separatorLabel.setForeground(foreground);
  }
}
