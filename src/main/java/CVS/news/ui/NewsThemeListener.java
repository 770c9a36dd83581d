/*
 * Passes theme edits on to a ChainedNewsPane: a change to one of eight font or color properties
 * calls applyTheme, which rereads the colors and font and rebuilds the text; any other property is
 * ignored.
 */
package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

import java.util.Objects;

class NewsThemeListener implements PropertyListener {
  final ChainedNewsPane pane;

  NewsThemeListener(ChainedNewsPane pane) {
    Objects.requireNonNull(pane);
    this.pane = pane;
  }

  // ----------------------------------------------------------------------------
  @Override
  public void propertyChanged(Property p) {
    String name = p.getName();
    if (name.equals("font bold") || name.equals("override font family") || name.equals("override font size") ||
        name.equals("font family") || name.equals("font size") || name.equals("body bg") || name.equals("body fg") ||
        name.equals("hot story fg")) {
      //apply changes
      pane.applyTheme();
    }

  }
}
