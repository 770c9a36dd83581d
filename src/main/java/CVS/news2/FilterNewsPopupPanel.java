/*
 * Filter box for news shown inside FilterNewsPopup. It holds a text field carrying an
 * AlgoLoadResult key listener built with this panel, plus an optional hint text. Each edit re-runs
 * the filter against the FilterOwner, tints the field when nothing matches, and tells
 * FilterListeners whether filtering is active. Escape clears everything and Enter refreshes the
 * owner. Text counts as an active filter only when its trimmed form has at least two characters.
 */
package CVS.news2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.news.print.Colors;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Shows a search field where the user can type and filter the news
 */
final class FilterNewsPopupPanel extends ComponentPanel {
  private AlgoLoadResult keyHandler;
  private ObjectList listeners;
  private final FilterOwner owner;
  JTextField textField;
  private TitledBorder titledBorder;
  private JTextArea hintArea;
  private JPanel inputPanel;

  FilterNewsPopupPanel(FilterOwner filterOwner, boolean showHint) {
    this.owner = filterOwner;
    try {
      // This must run first because both build methods add the text field it creates. If anything
      // throws, the error is reported and the panel may be left partly built.
      initComponents();
      if (showHint)
        buildWithHint();
      else
        buildPlain();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "FilterNewsPopupPanel.FilterNewsPopupPanel() - ");
    }

  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    textField.removeKeyListener(keyHandler);
    listeners.clear();
    super.dispose();
  }

  private void initComponents() {
    listeners = new ObjectList();
    textField = new JTextField();
    keyHandler = new AlgoLoadResult(this);
    textField.addKeyListener(keyHandler);
  }

  void handleKey(KeyEvent e) {
    // Escape clears the field, reports an inactive filter twice (once inside applyFilter and once
    // here) and refreshes the owner. Any other key re-filters and drops the hint.
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      textField.setText("");
      applyFilter();
      owner.refresh();
      notifyFilterListeners(false);

    } else {
      applyFilter();
      removeHint();
    }
  }

  /**
   * On enter, refreshes the owner and notifies listeners whether the filter is active.
   */
  final void onEnterKey(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      owner.refresh();
      // Uses the same two-character threshold as applyFilter: "a" notifies false and "ab" notifies
      // true.
      notifyFilterListeners(textField.getText().trim().length() > 1);
      return;
    }

  }

  private void removeHint() {
    try {
      // This runs only while the hint is still a child, so only the first ordinary key removes it.
      // pack then resizes the hosting popup to the panel's new preferred size.
      if (hintArea != null && SwingUtilities.isDescendingFrom(hintArea, this)) {
        remove(hintArea);
        if (getParent() instanceof JPopupMenu) {
          JPopupMenu parent = (JPopupMenu) getParent();
          parent.revalidate();
          parent.repaint();
          parent.pack();
        }
        requestTextFocus();
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "FilterNewsPopupPanel.removeHintIfNecesarry() - ");
    }
  }

  private void buildWithHint() {
    setLayout(new BorderLayout());
    String text = "Hint: you can filter news elements by typing directly in the selected card.";
    hintArea = new JTextArea(text);
    hintArea.setWrapStyleWord(true);
    hintArea.setLineWrap(true);
    hintArea.setEditable(false);
    hintArea.setOpaque(false);
    inputPanel = new JPanel(new BorderLayout());
    inputPanel.add(textField, BorderLayout.CENTER);
    // With a hint, the titled border wraps only the input panel, so the hint sits outside it.
    // buildPlain puts the border on this panel itself.
    titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("News", "Filter News in This Category"));
    inputPanel.setBorder(titledBorder);
    add(inputPanel, BorderLayout.NORTH);
    add(hintArea, BorderLayout.SOUTH);
  }

  private void buildPlain() {
    setLayout(new BorderLayout());
    add(textField, BorderLayout.CENTER);
    titledBorder = BorderFactory.createTitledBorder(Messages.getMessage("News", "Filter News in This Category"));
    setBorder(titledBorder);
  }

  void requestTextFocus() {
    try {
      FilterFocusTask task = new FilterFocusTask(this);
      SwingUtils.invokeLater(task);
    } catch (Throwable t) {
      String message = "FilterNewsPopupPanel.requestTextFieldFocus() - ";
      ErrorReporter.report(t, getClass(), message);
    }
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    if (textField == null) {
      return;
    }
    try {
      textField.setFont(font);
      titledBorder.setTitleFont(font);
      if (hintArea != null) {
        hintArea.setFont(font);
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "FilterNewsPopupPanel.setFont() - ");
      // If restyling fails, the panel is disposed after the error is reported.
      dispose();
    }
  }

  private void applyFilter() {
    try {
      String searchText = textField.getText().trim();
      // Example: "  x " trims to "x", counts as inactive and is matched as the empty string; "xy"
      // is active and matched as "xy".
      if (searchText.length() > 1) {
        notifyFilterListeners(true);
      } else {
        notifyFilterListeners(false);
        searchText = "";
      }
      updateBackground(owner.matchCount(searchText));
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "FilterNewsPopupPanel.filter() - ");
    }
  }

  private void updateBackground(int matchCount) {
    if (matchCount < 1) {
      textField.setBackground(Colors.ROSE_TINT);
    } else {
      textField.setBackground(Color.WHITE);
    }
  }

  void addFilterListener(final FilterListener listener) {
    listeners.add(listener);
  }

  private void notifyFilterListeners(final boolean filterActive) {
    try {
      // The loop sits inside a single try, so a listener that throws stops the remaining listeners
      // from being notified.
      for (FilterListener l : (Iterable<FilterListener>) listeners) {
        l.onFilterChanged(filterActive);
      }
    } catch (Throwable t) {
      String message = "FilterNewsPopupPanel.notifyFilterListeners() - ";
      ErrorReporter.report(t, getClass(), message);
    }
  }

  void typeChar(char ch) {
    if (textField != null) {
      String newText = String.valueOf(ch);
      // Replaces the whole text with the single character instead of appending, and does not run
      // the filter.
      textField.setText(newText);
      requestTextFocus();
    }
  }

  public void setWidth(int width) {
    if (textField != null) {
      // Keeps the field's preferred height and makes it 13 pixels narrower than requested, so 280
      // gives 267.
      textField.setPreferredSize(new Dimension(width - 13, textField.getPreferredSize().height));
    }
  }

  String getText() {
    return textField.getText();
  }

  void setText(String filterTerm) {
    if (textField != null) {
      textField.setText(filterTerm);
    }
  }

}
