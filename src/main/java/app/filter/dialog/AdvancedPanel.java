/*
 * Popup tied to a column index that holds one ComponentPanel and is drawn with a grey outer line
 * over a white inner margin. Disposal tears down the content first, then the popup listeners, then
 * the popup itself. Showing the popup makes its host window focusable.
 */
package app.filter.dialog;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupMenu;

import java.awt.Color;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.PopupMenuListener;

public class AdvancedPanel extends PopupMenu {

  private final int index;
  private ComponentPanel content;

  public AdvancedPanel(int colIndex) {
    this.index = colIndex;
    // The white matte sits inside the one-pixel grey line because the compound border puts the
    // line outside.
    MatteBorder matteBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, Color.WHITE);
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY, 1), matteBorder));
  }

  @Override
  public void dispose() {
    // The guard makes repeated dispose calls do nothing after the first.
    if (isDisposed()) {
      return;
    }
    if (content != null) {
      content.dispose();
    }
    // Listeners are removed from a copy of the array, so the loop does not change the collection
    // it walks.
    PopupMenuListener[] listeners = getPopupMenuListeners();
    for (PopupMenuListener listener : listeners) {
      removePopupMenuListener(listener);
    }
    super.dispose();
  }

  public void setContent(ComponentPanel content) {
    // The field keeps only the latest content, so an earlier panel stays added but is no longer
    // disposed here.
    this.content = content;
    add(content);
  }

  public int getIndex() {
    return index;
  }

  public ComponentPanel getContent() {
    return content;
  }

  @Override
  public void setVisible(boolean state) {
    super.setVisible(state);
    if (state) {
      Window win = SwingUtilities.getWindowAncestor(this);
      if (win != null) {
        // let the popup's window take keyboard focus
        win.setFocusableWindowState(true);
      }
    }
  }
}
