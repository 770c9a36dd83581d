/*
 * Starts type-to-search: a letter or digit typed without Alt, Shift or Control while a view has
 * focus opens a popup holding a new search panel seeded with that character. The panel's field and
 * buttons are wired to a SearchKeyAdapter, and the popup to cursor and drag listeners. All of
 * these are stored in the news panel's shared fields, where the other listeners read them. The
 * popup is then shown inside the focused view's viewport and the search field gets focus.
 */
package CVS.news.ui;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPopupMenu;
import javax.swing.JViewport;

class TypeToSearchListener extends KeyAdapter
  implements KeyListener
{
  final NewsTabPanel window;

  TypeToSearchListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
   
    char ch = e.getKeyChar();

    // Because Shift is excluded, uppercase letters typed with Shift never start a search.
    if ((!Character.isLetterOrDigit(ch)) || (e.isAltDown()) || (e.isShiftDown()) || (e.isControlDown()))
    {
      return;
    }

    // Expects the focused component to be a searchable view (ColumnWidthLookup) inside a viewport.
    Component focusedComponent = (Component)this.window.getFocusedView();
    if (focusedComponent == null)
    {
      return;
    }
    // Each qualifying key builds a new popup, panel and listeners, replacing the ones stored on
    // the panel.
    this.window.popupMenu = new JPopupMenu();
    this.window.popupMenu.setVisible(true);
    this.window.popupMenu.setEnabled(true);

    this.window.actionBar = new NewsSearchPanel((ColumnWidthLookup)focusedComponent);
    this.window.actionBar.replaceText(ch);
    this.window.popupMenu.add(this.window.actionBar);

    this.window.searchKeyAdapter = new SearchKeyAdapter(this.window);
    this.window.actionBar.getSearchField().addKeyListener(this.window.searchKeyAdapter);
    this.window.actionBar.getAdvancedButton().addListener(this.window.searchKeyAdapter);
    this.window.actionBar.getAddTabButton().addListener(this.window.searchKeyAdapter);

    this.window.cursorListener = new CursorMouseListener(this.window);
    this.window.dragListener = new DragMoveListener(this.window);

    this.window.popupMenu.addMouseListener(this.window.cursorListener);
    this.window.popupMenu.addMouseMotionListener(this.window.dragListener);

    JViewport viewport = this.window.findViewport(focusedComponent);

    int height = viewport.getHeight();
    int widht = viewport.getWidth();

    int panelWidth = this.window.popupMenu.getPreferredSize().width;
    int panelHeight = this.window.popupMenu.getPreferredSize().height;

    // Place the popup at the bottom-right of the viewport, clamped to its origin when too large.
    int x;
    // Example: a viewport 300 wide with a popup 120 wide gives x=180; a popup 400 wide gives -100,
    // and adding 100 brings it to 0.
    if ((x = widht - panelWidth) < 0) {
      x += panelWidth - widht;
    }

    int y;
    if ((y = height - panelHeight) < 0) {
      y += panelHeight - height;
    }

    this.window.popupMenu.show(focusedComponent, x, y);

    this.window.actionBar.focusSearchField();
  }
}
