package CVS.news2;

import CVS.ComponentsV2.StyledScrollPane;

import javax.swing.BorderFactory;
import javax.swing.ScrollPaneConstants;

/**
 * Scroll pane around the table of a news card. An empty card shows no scroll bars; a normal card
 * scrolls vertically when its headlines do not fit.
 */
public class CardScrollPane extends StyledScrollPane {

  public CardScrollPane() {
    super();
  }

  /**
   * Plain look inside a card: no border, and a wheel step of one row of text.
   */
  public void initialize() {
    setBorder(BorderFactory.createEmptyBorder());
    getVerticalScrollBar().setUnitIncrement(16);
  }

  public void setEmptyMode() {
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  public void setNormalMode() {
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  /**
   * Lets go of the shown table.
   */
  public void release() {
    setViewportView(null);
  }
}
