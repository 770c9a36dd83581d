/*
 * Menu item of fixed size whose body is a FilterEditPanel, so a filter value list can sit inside a
 * menu.
 */
package app.filter.list;

import CVS.table.filter.header.FilterModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JMenuItem;

public class FilterMenuItem extends JMenuItem {

  private final FilterEditPanel panel;

  public FilterMenuItem(FilterModel context) {
    setUI(new MenuItemUI(getBackground()));
    setPreferredSize(new Dimension(210, 245));
    setLayout(new BorderLayout(5, 5));
    panel = new FilterEditPanel(context);
    panel.setBackground(getBackground());
    add(panel, BorderLayout.CENTER);
  }

  /**
   * setFont can run during construction, when setUI installs defaults, before panel is assigned,
   * hence the null check.
   */
  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (panel == null) {
      return;

    }
    panel.setFont(font);
  }

  public void loadValues(String search) {
    panel.loadValues(search);
  }
}
