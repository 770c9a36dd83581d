package CVS.news2;

import CVS.ComponentsV2.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Header of a card with a category: the category title on the left, the expand and close
 * buttons on the right.
 */
public class CardHeaderImpl extends CardHeader {

  private final JLabel titleLabel;

  CardHeaderImpl(String category) {
    super(category);
    titleLabel = new JLabel(getCategoryName());
    refreshLayout();
  }

  @Override
  void refreshLayout() {
    removeAll();
    TransparentPanel buttons = new TransparentPanel();
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
    buttons.add(getExpandButton());
    buttons.add(Box.createHorizontalStrut(5));
    buttons.add(getCloseButton());
    setLayout(new BorderLayout());
    add(wrapComponent(titleLabel), BorderLayout.CENTER);
    add(buttons, BorderLayout.EAST);
  }

  /**
   * Background of the header, and colour of the title and of the buttons.
   */
  public void setColors(Color background, Color foreground) {
    updateColors(background, foreground);
  }

  @Override
  void updateColors(Color bg, Color fg) {
    setBackground(bg);
    if (titleLabel != null) titleLabel.setForeground(fg);
    super.updateColors(bg, fg);
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // titleLabel is still null while the superclass constructor runs.
    if (titleLabel != null) titleLabel.setFont(getTitleFont());
  }
}
