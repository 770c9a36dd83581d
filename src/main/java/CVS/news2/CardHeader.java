/*
 * Base header panel for a news card. It owns a close button and an expand/collapse button, keeps a
 * display form of the category name, and derives a larger title font from any font it is given.
 * create picks the subclass from the category text. Subclasses implement refreshLayout and can use
 * wrapComponent to stretch a label across the width. NewsCard listens to both buttons through
 * getCloseButton and getExpandButton.
 */
package CVS.news2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.TransparentPanel;
import app.ui.cardbutton.CardCloseButton;
import app.ui.cardbutton.CardExpandCollapseButton;
import CVS.news.print.NewsUtils;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;

public abstract class CardHeader extends ComponentPanel {
  private final CardCloseButton closeButton;
  private final CardExpandCollapseButton expandButton;
  /**
   * The category this header represents.
   */
  private String categoryName;
  /**
   * The font used by the label inside this component.
   */
  private Font titleFont;
  /**
   * Creates the correct type of card header.
   */
  static CardHeader create(String category) {
    // This check comes before the blank test, so "Empty Card 2" gives an EmptyCardHeader. An
    // all-blank category such as "  " yields null, and a null category throws here.
    if (category.startsWith("Empty Card")) {
      return new EmptyCardHeader();
    }
    if (!category.trim().isEmpty())
      return new CardHeaderImpl(category);
    return null;
  }

  CardHeader(String category) {
    // The stored name is the capitalized form, while setName below uses the raw category string.
    setCategoryName(category);
    closeButton = new CardCloseButton("Close");
    expandButton = new CardExpandCollapseButton("Maximize Minimize");
    setCursor(new Cursor(Cursor.HAND_CURSOR));
    setName(category);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    try {
      closeButton.dispose();
      expandButton.dispose();
      categoryName = null; // release
      titleFont = null; // release
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ACardHeader.release() - ");
    }
    super.dispose();
  }

  abstract void refreshLayout();

  CardCloseButton getCloseButton() {
    return closeButton;
  }

  CardExpandCollapseButton getExpandButton() {
    return expandButton;
  }

  /**
   * Returns the category currently displayed in this panel.
   */
  String getCategoryName() {
    return categoryName;
  }

  /**
   * Returns the font used by the label inside this component.
   */
  Font getTitleFont() {
    return titleFont;
  }

  /**
   * Sets the category name, capitalized for category types.
   */
  void setCategoryName(String category) {
    // Example: if NewsUtils treats "SPORTS" as a category type, it is stored as "Sports". Other
    // text is kept unchanged.
    if (NewsUtils.isCategoryType(category)) {
      categoryName = category.substring(0, 1).toUpperCase()
          + category.substring(1).toLowerCase();
    } else {
      categoryName = category;
    }
  }

  /**
   * Updates the close and expand button colors with the second color.
   */
  void updateColors(Color buttonColor, Color titleColor) {
    try {
      closeButton.setButtonColor(titleColor);
      expandButton.setButtonColor(titleColor);
    } catch (Throwable tt) {
      ErrorReporter.report(tt, getClass(), "ACardHeader.updateColor() - ");
    }
  }

  /**
   * Wraps the given component in a transparent panel with a grid bag layout.
   */
  TransparentPanel wrapComponent(Component c) {
    TransparentPanel subPanel = new TransparentPanel();
    subPanel.setLayout(new GridBagLayout());
    GridBagConstraints cc = new GridBagConstraints();
    // Horizontal fill with weightx 1.0 stretches the wrapped component across the panel's full
    // width. With the default weighty it keeps its preferred height.
    cc.fill = GridBagConstraints.HORIZONTAL;
    cc.weightx = 1.0;
    subPanel.add(c, cc);
    return subPanel;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // This can be reached before the constructor has assigned the buttons, for instance from a
    // superclass constructor. Then only the panel's own font changes and titleFont is left as it
    // was.
    if (closeButton == null) {
      return;
    }
    try {
      closeButton.setFont(font);
      expandButton.setFont(font);
      // The title is 13 points larger but capped at 36: a 12-point font gives 25, and a 24-point
      // font gives 36 rather than 37.
      int size = Math.min(font.getSize() + 13, 36);
      titleFont = FontFactory.deriveFontBySize(font, size);
    } catch (Throwable tt) {
      ErrorReporter.report(tt, getClass(), "ACardHeader.setFont() - ");
    }
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    try {
      builder.append("ACardHeader [categoryName=");
      builder.append(categoryName);
      builder.append("]");
    } catch (Throwable tt) {
      ErrorReporter.report(tt, getClass(), "ACardHeader.toString() - ");
    }
    return builder.toString();
  }
}
