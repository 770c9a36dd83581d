package CVS.themes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Custom renderer for themes name and icon in the themes list.
 *
 * Delegates to a DefaultListCellRenderer, shows a color swatch
 * icon for themes and marks user themes in bold font.
 */
class ThemeCellRenderer
    implements ListCellRenderer {

  final ThemesJList           owner;

  protected DefaultListCellRenderer delegate;

  ThemeCellRenderer(ThemesJList owner) {
    super();
    Objects.requireNonNull(owner);
    this.owner    = owner;
    this.delegate = new DefaultListCellRenderer();
  }

  public Component renderTheme(JList list, Theme2 value, int index,
      boolean isSelected, boolean cellHasFocus) {
    Color             color   = null;
    ColorSwatchIcon swatchIc  = null;
    Theme             match   = ThemesManager.getInstance().getThemeFor(value);

    if (index != 0 && match != null) {
      color                = match.getSettings().getBaseColor();
      swatchIc      = new ColorSwatchIcon(owner, color);
    }

    JLabel label           = (JLabel)
        delegate.getListCellRendererComponent(
          list, value, index, isSelected, cellHasFocus);
    String txt             = value.toString();

    if (swatchIc != null) {
      label.setIcon(swatchIc);
    }

    // User themes are shown in bold font
    if(ThemesManager.getInstance().isUserTheme(value)){
        label.setFont(label.getFont().deriveFont(Font.BOLD));
    }


    label.setText(txt);
    return label;
  }

  public Component getListCellRendererComponent(JList list,
      Object value,  int index,  boolean isSelected,
        boolean cellHasFocus) {
      return renderTheme(list, (Theme2)value, index, isSelected, cellHasFocus);
  }
}
