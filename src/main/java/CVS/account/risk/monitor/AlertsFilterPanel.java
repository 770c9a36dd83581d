/*
 * Combines an alert rule editor with an optional filter: the rule editor sits on top, and below it
 * a card area shows either an add-filter button row or an AlertsFilterEditor. The filterActive
 * flag follows the visible card and decides whether the filter is validated and attached when
 * getCondition builds the AlertRule. The panel listens to both editors, revalidating on edits and
 * switching cards on remove, and passes removal of the main condition to a single
 * AlertsFilterPanelListener. paint draws a connector line from the condition row to the filter
 * card.
 */
package CVS.account.risk.monitor;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.MathUtil;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.Box;
import javax.swing.BoxLayout;

final class AlertsFilterPanel extends ComponentPanel
    implements StringActionListener, AlertListener {

  private AlertRuleEditor condition;
  private AlertsFilterEditor filterEditor;
  private ComponentPanel cards;
  private CardLayout cardLayout;
  private ComponentButton addButton;
  private volatile boolean filterActive = false;
  private AlertsFilterPanelListener listener;

  AlertsFilterPanel(
                    AccountColumnModel columns,
                    FormulaColumns formulas,
                    Font font) {

    this.condition = new AlertRuleEditor(this, columns, formulas);
    this.condition.addListener(this);

    this.filterEditor = new AlertsFilterEditor(this, columns, formulas);
    this.filterEditor.addListener(this);

    // Aligns the column selectors: the filter row is indented by its remove button, so its
    // selector plus that button should match the condition's selector. E.g. condition 200, filter
    // 150, button 30: 200 >= 180, so the filter selector becomes 165.
    int value1 = condition.getValueWidth();
    int value2 = filterEditor.getValueWidth();
    int filterButton2 = filterEditor.getButtonWidth();
    if ((value1) >= (value2 + filterButton2)) {
      filterEditor.setValueWidth((value1 - filterButton2) - 5);
    } else {
      condition.setValueWidth(value2 + filterButton2 + 5);
    }

    // Both operator boxes take the wider of the two widths.
    int operator = MathUtil.maxOf(new int[] { condition.getOperatorWidth(),
        filterEditor.getOperatorWidth() });
    this.condition.setOperatorWidth(operator);
    this.filterEditor.setOperatorWidth(operator);

    this.cards = new ComponentPanel();
    this.cardLayout = new CardLayout();
    this.cards.setLayout(this.cardLayout);

    this.addButton = new ComponentButton("add_alerts_filter");
    this.addButton.setActionCommand("add_alerts_filter");
    this.addButton.setIcon(IconLoader.loadIcon("Add"));
    this.addButton.addFireListener(this);
    this.addButton.setFixedHeight(this.filterEditor.getButtonHeight());

    AutoSizeLabel addFilterLabel = new AutoSizeLabel(Messages.getMessage(
        "Properties", "id_add_new_filter"));
    addFilterLabel.setFont(font);

    ComponentPanel aPanel = new ComponentPanel();
    aPanel.setLayout(new BoxLayout(aPanel, BoxLayout.X_AXIS));
    aPanel.add(this.addButton);
    aPanel.add(Box.createHorizontalStrut(5));
    aPanel.add(addFilterLabel);
    aPanel.add(Box.createHorizontalGlue());
    this.cards.add(aPanel, "add_filter_card");
    this.cards.add(this.filterEditor, "remove_filter_card");
    // Sizing the card area to the editor keeps it from changing size when cards switch.
    this.cards.applySize(this.filterEditor.getPreferredSize());

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    add(condition);

    ComponentPanel fPanel = new ComponentPanel();
    fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.X_AXIS));
    // Indents the filter row by the condition's button width plus its 5-pixel strut, so the filter
    // starts under the condition's column selector.
    fPanel.add(Box.createRigidArea(new Dimension(
        condition.getButtonWidth() + 5,
        this.filterEditor.getPreferredSize().height)));
    fPanel.add(cards);
    fPanel.setPanelWidth(this.condition.getPreferredSize().width);
    fPanel.setHeight(this.filterEditor.getPreferredSize().height);
    add(fPanel);
    validate();
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    removeAll();
    if (filterEditor != null) {
      filterEditor.removeListener(this);
      filterEditor.dispose();
    }
    if (condition != null) {
      condition.removeListener(this);
      condition.dispose();
    }
    if (addButton != null) {
      addButton.removeFireListener(this);
      addButton.dispose();
    }
    this.listener = null;
    super.dispose();
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    // Draws on a copy of the graphics so the antialiasing hint does not reach the caller's
    // context.
    Graphics2D graphics = (Graphics2D) g.create();
    graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                              RenderingHints.VALUE_ANTIALIAS_ON);
    graphics.setColor(Color.LIGHT_GRAY);
    Rectangle conditionRect = condition.getBounds();
    int button_width = condition.getButtonWidth();
    Rectangle cardsRect = cards.getBounds();
    // The line runs down from under the middle of the condition's remove button, then right to the
    // left edge of the card area at its vertical middle.
    int x1 = conditionRect.x + (button_width / 2);
    int y1 = (conditionRect.y + conditionRect.height) - 5;
    int x2 = x1;
    int y2 = y1 + (cardsRect.y + (cardsRect.height / 2)) + 5;
    int x3 = cardsRect.x;
    int y3 = y2;
    graphics.drawLine(x1, y1, x2, y2);
    graphics.drawLine(x2, y2, x3, y3);
  }

  /**
   * Only one listener is kept; null is ignored and a new listener replaces the old one.
   */
  void setListener(AlertsFilterPanelListener listener) {
    if (listener != null) {
      this.listener = listener;
    }
  }

  /**
   * Clears the listener only if the given one is the current one.
   */
  void clearListener(AlertsFilterPanelListener listener) {
    if (this.listener == listener) {
      this.listener = null;
    }
  }

  /**
   * rule must be non-null. A rule without a filter shows the add card, and the filter editor then
   * keeps whatever it last held.
   */
  void setCondition(AlertRule rule) {
    this.condition.setCondition(rule);
    AlertFilter filter = rule.getFilter();
    this.filterEditor.setCondition(filter);
    if (filter == null) {
      this.cardLayout.show(cards, "add_filter_card");
      this.filterActive = false;
    } else {
      this.cardLayout.show(cards, "remove_filter_card");
      this.filterActive = true;
    }
  }

  /**
   * Returns null when the main condition fails validation. A filter is attached only while the
   * filter card is active, the filter validates and it is complete; otherwise the rule is returned
   * without one.
   */
  AlertRule getCondition() {
    ValidationError error;
    error = this.condition.validateValue();
    if (error == null) {
      AlertRule rule = this.condition.getRule();
      if (this.filterActive) {
        error = this.filterEditor.validateValue();
        AlertFilter filter = this.filterEditor.getCondition();
        if ((filter != null) && (error == null)) {
          rule.setFilter(filter);
        }
      }
      return rule;
    }
    return null;
  }

  /**
   * Reports only the main condition's error.
   */
  ValidationError getError() {
    return this.condition.validateValue();
  }

  @Override
  public void actionPerformed(String command) {
    if (!("add_alerts_filter".equals(command))) {
      return;
    }
    // Showing the editor card reuses the editor's current contents.
    this.cardLayout.show(cards, "remove_filter_card");
    this.filterActive = true;
    validate();
  }

  /**
   * Both editors report edits here; validation is skipped while an editor is loading a condition.
   */
  @Override
  public void onAdded(AlertsConditionEditor editor) {
    if (editor instanceof AlertRuleEditor) {
      if (((AlertRuleEditor) editor).suppressEvents) return;
      editor.validateValue();
    } else if (editor instanceof AlertsFilterEditor) {
      if (((AlertsFilterEditor) editor).suppressEvents) return;
      editor.validateValue();
    }
  }

  @Override
  public void onRemoved(AlertsConditionEditor editor) {
    // Removing the filter switches back to the add card; removing the main condition is passed on
    // to the panel listener.
    if (editor == this.filterEditor) {
      this.cardLayout.show(cards, "add_filter_card");
      this.filterActive = false;
      validate();
    } else if (editor == this.condition) {
      if (this.listener != null) {
        this.listener.onFilterChanged(this);
      }
    }
  }

  /**
   * Each validateValue call also updates that editor's error display; the filter counts only while
   * it is active.
   */
  boolean isInputValid() {
    boolean valid = true;
    boolean filterValid = true;
    if (condition != null) {
      valid = condition.validateValue() == null;
    }
    if (filterActive && (filterEditor != null)) {
      filterValid = filterEditor.validateValue() == null;
    }
    return valid && filterValid;
  }

}
