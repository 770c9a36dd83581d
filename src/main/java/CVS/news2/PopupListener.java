/*
 * One callback, onPopup, handed a JPopupMenu.
 */
package CVS.news2;

import javax.swing.JPopupMenu;

public interface PopupListener {

  void onPopup(JPopupMenu popup);

}
