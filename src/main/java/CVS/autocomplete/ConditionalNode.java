/*
 * A composite math node holding rows of expression/condition pairs, stored as alternating
 * children: even indexes are expression boxes and odd indexes are condition boxes. layout sizes
 * every row and adds a left margin for the brackets, position places each row below the last, and
 * paint draws the brackets and an italic " , " between the boxes of each row. parseText rebuilds
 * the rows from text split at top-level ';' and ','. toExpressionString writes them back in the
 * same shape. Key and mouse handlers move the selection between boxes and add or remove rows.
 * layout must run before position and paint, because middleWidth and the row sizes come from it.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.KeyEvent;

class ConditionalNode extends BoxNode {
  /**
   * Left margin reserved for the brackets, set in layout to one eighth of the total height.
   * position uses it to offset each expression and paint uses it to draw the brackets.
   */
  private int middleWidth;

  /**
   * The node starts with two rows. The second row's condition is filled with the otherwise
   * keyword, so a new node begins with a fallback branch.
   */
  public ConditionalNode(MathContext context, FontMetricsProvider metric, HighlightBox listener) {
    super(context, metric, listener);

    addDefaultNodes();
    addDefaultNodes();

    BoxNode condition = getCondition(1);
    boolean selected = condition.isSelected();
    // The condition is selected only for the insertText call, and its earlier selection state is
    // then restored.
    condition.setSelected(true);
    condition.insertText(MathSymbol.OTHERWISE.getKeyword());
    condition.setSelected(selected);
  }

  @Override
  public String getOperatorName() {
    return MathSymbol.BRANCHES.getKeyword();
  }

  /**
   * Width of " , " in this node's font. layout and position reserve this width between the two
   * boxes, and paint centres the text in that gap.
   */
  private int separatorWidth() {
    FontMetrics metrics = getContext().measure(getFont());

    return metrics.stringWidth(" , ");
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);

    g.setColor(getColor());

    GlyphPainter.drawParentheses(g, getX(), getY(), this.middleWidth, getHeight());

    // The loop steps by two and reads children i and i+1, so it relies on the child count being
    // even.
    for (int i = 0; i < size(); i += 2) {
      MathNode expression = (MathNode) getChild(i);
      MathNode condition = (MathNode) getChild(i + 1);

      int x1 = expression.getX() + expression.getWidth();
      int y = Math.min(expression.getY(), condition.getY());
      int w = condition.getX() - x1;
      int h = Math.max(expression.getHeight(), condition.getHeight());
      int sw = separatorWidth();
      // Shift binds looser than minus, so this is (h - fontHeight) / 2, which centres the text in
      // the row; adding the ascent turns that top edge into a baseline.
      int sy = y + (h - g.getFontMetrics().getHeight() >> 1) + g.getFontMetrics().getAscent();

      // Centres the separator in the gap between the boxes: with x1=100, w=20 and sw=12, x2 = 100
      // + 4 = 104.
      int x2 = x1 + (w - sw >> 1);

      Font font = g.getFont();
      // Draws in the italic form of the current font's family and size.
      g.setFont(FontFactory.getFontByFamily(FontFamily.fromName(font.getName()), font.getSize(), FontStyle.STYLE_ITALIC));

      g.drawString(" , ", x2, sy);
    }
  }

  @Override
  public void layout(Graphics g) {
    // Children are laid out first because each row's size depends on the sizes of its boxes.
    layoutChildren(g);

    // The height starts with top padding and gains the row height plus one spacing per row. Rows
    // of 20 and 30 give 5+20+5+30+5 = 65.
    int height = getSpacing();
    int width = 0;

    for (int i = 0; i < size(); i += 2) {
      MathNode expression = (MathNode) getChild(i);
      MathNode condition = (MathNode) getChild(i + 1);

      height += Math.max(expression.getHeight(), condition.getHeight());
      height += getSpacing();

      int sw = separatorWidth();

      // Row width = expression + gap + separator + gap + condition + gap. For example,
      // 40+5+(12+5)+30+5 = 97. The widest row sets the node's width.
      int row_width = expression.getWidth() + getGap() + (sw + getGap()) + condition.getWidth() + getGap();

      if (width < row_width) {
        width = row_width;
      }
    }

    // The margin grows with height, for example 65 >> 3 = 8. It is added to the width so the
    // brackets fit to the left of the rows.
    this.middleWidth = height >> 3;

    width += this.middleWidth;

    setSize(width, height);
  }

  @Override
  public void position(Graphics g) {
    // Rows start one spacing below the top, matching the padding counted in layout.
    int py = getY() + getSpacing();

    for (int i = 0; i < size(); i += 2) {
      MathNode expression = (MathNode) getChild(i);
      MathNode condition = (MathNode) getChild(i + 1);

      int eh = expression.getHeight();
      int ch = condition.getHeight();
      int h = Math.max(eh, ch);

      int sw = separatorWidth();

      // Each box is centred vertically within its row's height, the larger of the two box heights.
      expression.setLocation(getX() + this.middleWidth, py + (h - eh >> 1));

      // This offset repeats layout's row formula, so the condition lands just after the space
      // reserved for the separator.
      condition.setLocation(expression.getX() + expression.getWidth() + getGap() + (sw + getGap()), py + (h - ch >> 1));

      py += h;
      py += getSpacing();
    }

    // Children are positioned only after their own locations are set, so nested content follows
    // the new positions.
    positionChildren(g);
  }

  @Override
  public void handleMouse(int mx, int my) {
    // A row is skipped unless the point is inside the node and within the vertical band of either
    // box, widened 3 px above and 2 px below. Four hit zones follow. They cover the area left of
    // the expression or its left half, up to 10 px right of the expression, within 10 px left of
    // the condition or its left half, and anything right of the condition. Each zone clears the
    // current selection first, so a later match replaces an earlier one.
    super.handleMouse(mx, my);

    for (int i = 0; i < getPairCount(); i++) {
      BoxNode expression = getExpression(i);
      BoxNode condition = getCondition(i);

      if (my <= getY() || my >= getY() + getHeight() || ((my < expression.getY() - 3 || my >= expression.getY() + expression.getHeight() + 2) && (my < condition.getY() - 3 || my >= condition.getY() + condition.getHeight() + 2)))
        continue;
      if (mx <= getX() || mx >= getX() + getWidth()) {
        continue;
      }
      if (mx < expression.getX() || (mx <= expression.getX() + expression.getWidth() / 2 && (my < expression.getY() || my > expression.getY() + expression.getHeight()))) {

        if (findSelected() != null) findSelected().setSelected(false);

        expression.setSelected(true);
        getListener().setHighlighted(true);
      }

      if ((mx > expression.getX() + expression.getWidth() && mx <= expression.getX() + expression.getWidth() + 10) || (mx > expression.getX() + expression.getWidth() / 2 && mx <= expression.getX() + expression.getWidth() + 10 && (my < expression.getY() || my > expression.getY() + expression.getHeight()))) {

        if (findSelected() != null) findSelected().setSelected(false);

        expression.setSelected(true);
        getListener().setHighlighted(true);
      }

      if ((mx < condition.getX() && mx >= condition.getX() - 10) || (mx < condition.getX() + condition.getWidth() / 2 && mx >= condition.getX() - 10 && (my < condition.getY() || my > condition.getY() + condition.getHeight()))) {

        if (findSelected() != null) findSelected().setSelected(false);

        condition.setSelected(true);
        getListener().setHighlighted(true);
      }

      if (mx > condition.getX() + condition.getWidth() || (mx >= condition.getX() + condition.getWidth() / 2 && (my < condition.getY() || my > condition.getY() + condition.getHeight()))) {

        if (findSelected() != null) findSelected().setSelected(false);

        condition.setSelected(true);
        getListener().setHighlighted(true);
      }
    }

    getListener().setHighlighted(true);
  }

  @Override
  public void setSelected(boolean selected) {
    // Only a true value is handled, and it selects the first expression. A false value changes
    // nothing here.
    if (selected) {
      ((MathNode) getChild(0)).setSelected(selected);
    }
  }

  // Positions of ch that lie outside any brackets.
  private ObjectList topLevelIndexes(String expr, char ch) {
    // depth rises on any of {[( and falls on any of }]), with no check that the kinds match. The
    // indexes come back in ascending order. For "a;(b;c);d" with ';', the result is [1, 7].
    ObjectList result = new ObjectList();

    int depth = 0;

    for (int i = 0; i < expr.length(); i++) {
      char c = expr.charAt(i);

      if (expr.startsWith("{", i) || expr
        .startsWith("[", i) || expr
        .startsWith("(", i)) {
        depth++;
      } else if (expr.startsWith("}", i) || expr
        .startsWith("]", i) || expr
        .startsWith(")", i)) {
        depth--;
      } else if (c == ch && depth == 0) {
        result.add(Integer.valueOf(i));
      }
    }

    return result;
  }

  // Splits the text at top-level ';' into pairs, each split at its first top-level ','.
  @Override
  public void parseText(String s) {
    try {
      // All rows are removed first, so the result holds exactly one row per ';'-separated segment.
      removeAll();

      String expression = "";
      String condition = "";
      String other = "";

      int pairIndex = 0;
      // Position of the previous top-level ';'. Middle segments start just after it.
      int sep_index = 0;
      int separatorCount = 0;

      ObjectList separators = topLevelIndexes(s, ';');

      // One pass per segment: the text up to the first ';', the text between consecutive
      // separators, and the text after the last one. For "x,a;y,b;z,c", the separators are [3, 7]
      // and the segments are "x,a", "y,b" and "z,c".
      for (int separatorIndex = 0; separatorIndex < separators.size() + 1; separatorIndex++) {
        separatorCount++;

        if (separatorCount == 1) {
          int depth = 0;
          other = s.substring(0, separators.size() == 0 ? s.length() : ((Integer) separators.first()).intValue());

          for (int j = 0; j < other.length(); j++) {
            char c = other.charAt(j);

            if (other.startsWith("{", j) || other
              .startsWith("[", j) || other
              .startsWith("(", j)) {
              depth++;
            } else if (other.startsWith("}", j) || other
              .startsWith("]", j) || other
              .startsWith(")", j)) {
              depth--;
            }

            if (c == ',' && depth == 0) {
              expression = other.substring(0, j);
              condition = other.substring(j + 1, other
                  .length());

              break;
            }
          }
        } else if (separatorCount > 1 && ((Integer) separators
          .last()).intValue() != sep_index) {

          int depth = 0;
          other = s.substring(sep_index + 1, ((Integer) separators
              .get(separatorIndex)).intValue());

          for (int j = 0; j < other.length(); j++) {
            char c = other.charAt(j);

            if (other.startsWith("{", j) || other
              .startsWith("[", j) || other
              .startsWith("(", j)) {
              depth++;
            } else if (other.startsWith("}", j) || other
              .startsWith("]", j) || other
              .startsWith(")", j)) {
              depth--;
            }

            if (c == ',' && depth == 0) {
              expression = other.substring(0, j);
              condition = other.substring(j + 1, other
                  .length());

              break;
            }
          }
        } else {

          if (((Integer) separators.last()).intValue() == sep_index) {

            int depth = 0;
            other = s.substring(((Integer) separators.last()).intValue() + 1, s
                .length());

            for (int j = 0; j < other.length(); j++) {
              char c = other.charAt(j);

              if (other.startsWith("{", j) || other
                .startsWith("[", j) || other
                .startsWith("(", j)) {
                depth++;
              } else if (other.startsWith("}", j) || other
                .startsWith("]", j) || other
                .startsWith(")", j)) {
                depth--;
              }

              if (c == ',' && depth == 0) {
                expression = other.substring(0, j);
                condition = other.substring(j + 1, other
                    .length());

                break;
              }
            }
          }
        }

        // A fresh row is appended on every pass, and pairIndex then addresses it.
        addDefaultNodes();

        getExpression(pairIndex).parseText(expression);
        getCondition(pairIndex).parseText(condition);

        // pairIndex advances only while separators remain, which keeps it equal to the index of
        // the last row added.
        if (separatorIndex != separators.size()) {
          sep_index = ((Integer) separators.get(separatorIndex)).intValue();

          pairIndex++;
        }
      }
    } catch (Throwable ex) {
      // Any failure is reported rather than thrown, so the node may keep only the rows parsed
      // before it.
      ErrorReporter.report(ex, getClass());
    }
  }

  @Override
  public String toExpressionString() {
    // Pairs (x,a) and (y,b) give the operator name followed by "(x,a;y,b)".
    StringBuffer buffer = new StringBuffer();

    buffer.append(getOperatorName());
    buffer.append("(");

    for (int i = 0; i < getPairCount(); i++) {
      BoxNode expression = getExpression(i);
      BoxNode condition = getCondition(i);

      buffer.append(expression.toExpressionString());
      buffer.append(",");
      buffer.append(condition.toExpressionString());
      buffer.append(";");
    }

    // Removes the ';' written after the last pair.
    buffer.deleteCharAt(buffer.length() - 1);

    buffer.append(")");

    return buffer.toString();
  }

  @Override
  public int getBaseline() {
    // Half the height, so the node sits vertically centred on the surrounding text line.
    return getHeight() >> 1;
  }

  @Override
  public int getGap() {
    return 5;
  }

  public int getSpacing() {
    return 5;
  }

  @Override
  public boolean isComposite() {
    return true;
  }

  @Override
  public boolean handleKey(KeyEvent e) {
    // Keys with any modifier go straight to the base class.
    if (e.getModifiers() != 0)
      return super.handleKey(e);
    int index = selectedIndex();

    if (index >= 0) {
      // Maps a child index to its row. For example, child 5 is the condition of row 2.
      int pair = index >> 1;

      BoxNode expression = getExpression(pair);
      BoxNode condition = getCondition(pair);

      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
        insertPair(pair + 1);

        expression.setSelected(false);
        condition.setSelected(false);

        getExpression(pair + 1).setSelected(true);

        return true;
      }

      // A row counts as removable only when both boxes are empty and more than two rows exist
      // (size() > 4).
      boolean empty = (expression.size() == 0 && condition.size() == 0 && size() > 4);

      if (e.getKeyCode() == KeyEvent.VK_DELETE) {
        // The last row is never removed by Delete. After removal, the same index holds the
        // following row, which is why its expression is selected.
        if (empty && pair != getPairCount() - 1) {
          removePair(pair);

          getExpression(pair).setSelected(true);
          getExpression(pair).activateStart();

          return true;
        }

        if (((BoxNode) getChild(selectedIndex())).isCaretAtEnd()) {
          selectNext();
          ((BoxNode) findSelected()).activateStart();

          return true;
        }

      } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
        // The first row is never removed by Backspace. The caret moves to the end of the previous
        // row's condition.
        if (empty && pair != 0) {
          removePair(pair);

          getCondition(pair - 1).setSelected(true);
          getCondition(pair - 1).activateEnd();

          return true;
        }

        if (((BoxNode) getChild(selectedIndex())).isCaretAtStart()) {
          selectPrevious();
          ((BoxNode) findSelected()).activateEnd();

          return true;
        }

      } else if (e.getKeyCode() == KeyEvent.VK_UP) {
        // Up and Down keep the selection in the same column, expression or condition, and do
        // nothing at the first or last row.
        if (pair > 0) {
          if (expression.isSelected()) {
            expression.setSelected(false);
            getExpression(pair - 1).setSelected(true);
          } else {
            condition.setSelected(false);
            getCondition(pair - 1).setSelected(true);
          }

          return true;
        }

      } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        if (pair < getPairCount() - 1) {
          if (expression.isSelected()) {
            expression.setSelected(false);
            getExpression(pair + 1).setSelected(true);
          } else {
            condition.setSelected(false);
            getCondition(pair + 1).setSelected(true);
          }

          return true;
        }
      }
    }

    return super.handleKey(e);
  }

  /**
   * Appends a row at the end, with placeholder captions on both boxes.
   */
  public void addDefaultNodes() {
    BoxNode expression = new BoxNode(getResources(), getContext(), getListener());
    expression.setCaption("<Expression>");

    BoxNode condition = new BoxNode(getResources(), getContext(), getListener());
    condition.setCaption("<Condition>");

    addChild((ChartComponent) expression);
    addChild((ChartComponent) condition);
  }

  private void insertPair(int index) {
    BoxNode expression = new BoxNode(getResources(), getContext(), getListener());
    expression.setCaption("<Expression>");

    BoxNode condition = new BoxNode(getResources(), getContext(), getListener());
    condition.setCaption("<Condition>");

    // Row index maps to children index*2 and index*2+1. For example, row 1 occupies children 2 and
    // 3.
    insertChild(expression, index << 1);
    insertChild(condition, (index << 1) + 1);
  }

  private void removePair(int index) {
    removeRange(index << 1, 2);
  }

  public int getPairCount() {
    return size() >> 1;
  }

  public BoxNode getExpression(int index) {
    return (BoxNode) getChild(index << 1);
  }

  public BoxNode getCondition(int index) {
    return (BoxNode) getChild((index << 1) + 1);
  }
}
