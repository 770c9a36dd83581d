package CVS.filter.header;

import CVS.IconLoader;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.approximation.ApproximatedLabel;
import CVS.ComponentsV2.approximation.ApproximatedValue;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

// manages the rendering of the filter table header.
public class FilterHeaderRenderer extends JPanel implements TableCellRenderer {
  private final FilterTableHeader filterTable;
  private final CardLayout cardLayout;
  // card panel
  private final TransparentPanel cardPanel;
  // fixed label for default state
  private final JLabel defaultLabel;
  // dynamic label for filter state
  private final ApproximatedLabel characterLabel;
  // filter icon
  private final Rectangle iconBounds;
  // selected column index
  protected int selectedColumn;
  // whether the filter icons are shown
  private boolean filterActive;
  // icon label to display the filter icon
  private final JLabel iconLabel;
  private boolean hovered = false; // hover state

  // prepares the filter header renderer.
  public FilterHeaderRenderer(final FilterTableHeader filterTable) {
    this.filterTable = filterTable;

    // card layout
    this.cardLayout = new CardLayout();

    // transparent card panel
    this.cardPanel = new TransparentPanel();

    // character label
    // A value of its own, since the symbol shown is changed per column and EMPTY_VALUE is shared.
    this.characterLabel = new ApproximatedLabel(new ApproximatedValue(ApproximatedLabel.EMPTY_VALUE.getSymbol(),
                                                                      ApproximatedLabel.EMPTY_VALUE.getDescription()));
    this.characterLabel.setHorizontalAlignment(SwingConstants.CENTER);

    // default label
    this.defaultLabel = new JLabel();
    this.defaultLabel.setHorizontalAlignment(SwingConstants.CENTER);

    // setup card panel
    this.cardPanel.setLayout(this.cardLayout);
    // These card names must match the strings passed to cardLayout.show when a cell is rendered.
    this.cardPanel.add(this.characterLabel, "character");
    this.cardPanel.add(this.defaultLabel, "default");

    // icon setup
    final ImageIcon icon = IconLoader.loadIcon("Filters Help");
    this.iconLabel = new JLabel();
    this.iconLabel.setIcon(icon);

    // container setup
    this.setLayout(new BorderLayout());
    this.add(this.cardPanel, BorderLayout.CENTER);
    this.add(this.iconLabel, BorderLayout.EAST);
    // matte border
    setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, ThemeColors.BORDER_GRAY));

    // initial states
    this.selectedColumn = - 1;
    this.iconBounds = new Rectangle();

    // set initial font
    final Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    this.defaultLabel.setFont(font);
    this.characterLabel.setFont(font);
  }

  // returns the filter header component for rendering.
  @Override public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    // column is a view index and is resolved through the filter table's column model. The
    // identifier drives the filter lookups, and the model index drives isButtonVisible.
    final TableColumn tableColumn = this.filterTable.getColumnModel()
                                                    .getColumn(column);
    final String identifier = tableColumn.getIdentifier()
                                         .toString();
    final int modelColumn = tableColumn.getModelIndex();
    // A null value gives the string "null" here, and that string is then used as the icon key. The
    // label itself shows an empty string for null.
    final String text = String.valueOf(value);
    final String activeCard;
    final JLabel target;

    // determine active card
    if(this.filterTable.containsEntry(identifier)) {
      this.characterLabel.getValue()
                         .setSymbol(this.filterTable.getEntry(identifier)
                                                    .getSymbol());
      activeCard = "character";
      target = this.characterLabel;
    }
    else {
      activeCard = "default";
      target = this.defaultLabel;
    }

    // update UI
    this.cardLayout.show(this.cardPanel, activeCard);
    // This single component paints every header cell, so hover and icon are recomputed for each
    // cell from the column set by the mouse handler.
    this.hovered = column == this.selectedColumn; // hover based on column
    target.setText(value == null ? "" : Messages.getMessage("TableHeaders", value.toString()));

    // apply filter styling
    if(this.filterActive && this.filterTable.isButtonVisible(modelColumn) && this.filterTable.canBeFiltered(column)) {
      this.iconLabel.setIcon(this.filterTable.getIcon(text));
    }
    else {
      this.iconLabel.setIcon(null);
    }

    return this;
  }

  // checks if point is over filter icon.
  public boolean isOverFilterIcon(final Rectangle header, final MouseEvent event) {
    final int right = header.x + header.width;
    final Rectangle icon = this.iconLabel.getBounds();
    // The label bounds are relative to this renderer, so x is re-anchored to the header's right
    // edge and y is kept. Example: a header at x 100 with width 80 and a 16-wide icon gives icon x
    // 164 to 179.
    this.iconBounds.setBounds(right - icon.width, icon.y, icon.width, icon.height);
    return this.iconBounds.contains(event.getPoint());
  }

  // sets the selected column index.
  public void setSelectedColumn(final int column) {
    this.selectedColumn = column;
  }

  // activates filter state.
  public void setFilterActive(final boolean active) {
    this.filterActive = active;
  }

  // returns the filter active state.
  public Boolean getFilterActive() {
    // Boxed from a primitive field, so it is never null.
    return this.filterActive;
  }

  @Override protected void paintComponent(Graphics g) {
    // A non-opaque renderer skips the gradient and paints by default only.
    if(! isOpaque()) {
      super.paintComponent(g);
      return;
    }
    Graphics2D g2 = (Graphics2D) g;
    if(!hovered) {
      // The gradient runs vertically from the top edge to the bottom edge, across the full
      // component height.
      g2.setPaint(new GradientPaint(0f, 0f, ThemeColors.LIGHT_GRAY_BG, 0f, getHeight(), ThemeColors.HOVER_BG, false));
    } else {
      g2.setPaint(new GradientPaint(0f, 0f, ThemeColors.SELECTED_BG, 0f, getHeight(), ThemeColors.ACTIVE_BG, false));
    }
    Rectangle bounds = new Rectangle(0, 0, getWidth(), getHeight());
    g2.fill(bounds);
    // Opacity is dropped around the superclass paint so it does not fill the background over the
    // gradient, then restored for the next paint.
    setOpaque(false);
    super.paintComponent(g);
    setOpaque(true);
  }

  public void applyFont(final Font font) {
    // Both labels always end up with a plain font. A font with any other style is derived to plain
    // first.
    final Font appliedFont = font.getStyle() != Font.PLAIN ? FontFactory.deriveFontByStyle(font, FontStyle.STYLE_PLAIN)
                                                           : font;
    this.defaultLabel.setFont(appliedFont);
    this.characterLabel.setFont(appliedFont);
  }
}
