/*
 * Abstract news card: a header from CardHeader.create above a CardScrollPane, with this card
 * listening to the header buttons. actionPerformed turns the commands "Close", "Maximize Minimize"
 * and "Customize News" into a confirmed removal, an expand/collapse toggle, or a new search
 * dialog. fireEvent passes removals and dialog openings to registered CardListeners. Mouse
 * listeners are redirected to the scroll pane's viewport, and Tab moves focus. Subclasses supply
 * getCardSize, which resize applies.
 */
package CVS.news2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import app.ui.cardbutton.CardExpandCollapseButton;
import CVS.news.search.temporary.SearchNewsWindow;
import CVS.util.ErrorReporter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Objects;

import javax.swing.BorderFactory;

public abstract class NewsCard extends TransparentPanel implements StringActionListener {
  private CardKeyHandler keyHandler;
  private final String title;
  private final CardScrollPane scrollPane = new CardScrollPane();
  private final String cardName;
  private CardHeader header;
  private ObjectList listeners;
  private boolean focusHandled;
  private SearchNewsWindow searchDialog;

  NewsCard(String cardTitle, String category) {
    this.cardName = category;
    this.title = cardTitle;
    try {
      // Uses the same "Empty Card" prefix as CardHeader.create, so an empty-mode scroll pane
      // always comes with an EmptyCardHeader.
      if (title.startsWith("Empty Card")) {
        scrollPane.setEmptyMode();
      } else {
        scrollPane.setNormalMode();
      }
      // A blank title makes create return null and this line throw. The error is then only
      // reported, leaving header, listeners and keyHandler null.
      header = Objects.requireNonNull(CardHeader.create(cardTitle));
      // The commands checked in actionPerformed match the strings CardHeader passes to these
      // buttons' constructors.
      header.getCloseButton().addFireListener(this);
      header.getExpandButton().addFireListener(this);
      if (header instanceof EmptyCardHeader) {
        ((EmptyCardHeader) getHeader()).getCustomizeButton().addFireListener(this);
      }
      listeners = new ObjectList();
      setFocusable(true);
      int borderWidth = 6;
      setBorder(
          BorderFactory.createEmptyBorder(borderWidth, borderWidth, 0, borderWidth));
      setName(category);
      keyHandler = new CardKeyHandler(this);
      addKeyListener(keyHandler);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ACard.ACard() - ");
    }
  }

  @Override
  public void dispose() {
    if (canClose()) {
      return;
    }
    // The header and listeners are released first, then the scroll pane, the key listener and the
    // latest search dialog, and finally the superclass.
    header.dispose();
    listeners.release();
    listeners = null;
    scrollPane.release();
    if (keyHandler != null) {
      removeKeyListener(keyHandler);
    }
    if (searchDialog != null) {
      searchDialog.releaseResources();
    }
    super.dispose();
  }

  /**
   * Size used when resizing the card.
   */
  public abstract Dimension getCardSize();

  abstract void buildLayout();

  @Override
  public void actionPerformed(String command) {
    try {
      // Any command other than the three matched below is ignored.
      if (command.equals("Close")) {
        fireEvent(CardEvent.REMOVED);
      } else {
        if (command.equals("Maximize Minimize")) {
          toggleExpand();
        } else if (command.equals("Customize News")) {
          showSearchDialog();
        }
      }
    } catch (Throwable tt) {
      ErrorReporter.report(tt, getClass(), "ACard.actionPerformed() - ");
    }
  }

  /**
   * Fire card event to listeners.
   */
  void fireEvent(CardEvent event) {
    try {
      if (event == CardEvent.REMOVED) {
        // The dialog is shown once, and every listener hears about the removal only if that
        // confirmation is given. With no listeners, no dialog appears.
        Boolean confirmed = null;
        for (CardListener l : (Iterable<CardListener>) listeners) {
          if (confirmed == null) {
            confirmed = confirmClose();
          }
          // Once the user declines, the loop still runs but no listener is told.
          if (confirmed) {
            l.onCardRemoved(this);
          }
        }
      } else if (event == CardEvent.WINDOW_OPENED) {
        for (CardListener l : (Iterable<CardListener>) listeners) {
          l.onCardOpened(this);
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ACard.notifyCardListeners() - ");
    }
  }

  private boolean confirmClose() {
    try {
      String question = "Are you sure you want to close the card named " + "\"" + title + "\" ?";
      ConfirmationDialog dialog = new ConfirmationDialog(
          question,
          true, "Yes", "No",
          getFont(),
          null,
          IconLoader.loadIcon("Close Modern Large"));
      dialog.showPopupTitled(this, Messages.getMessage("General", "dialog_confirmation"), true);
      return dialog.wasConfirmed();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ACard.creatConfirmationWindow() - ");
      return false;
    }
  }

  /**
   * Shows or hides the card body.
   */
  void toggleExpand() {
    try {
      // The body's visibility and the button's state are flipped separately, so they agree
      // afterwards only if they agreed before.
      boolean showingTable = getScrollPane().isVisible();
      getScrollPane().setVisible(!showingTable);
      CardExpandCollapseButton expandButton = header.getExpandButton();
      expandButton.setExpanded(!expandButton.isExpanded());
      resize();
      revalidate();
      repaint();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ACard.updateExpandCollapse() - ");
    }
  }

  /**
   * Resize the card depending on its content.
   */
  void resize() {
    setSize2(getCardSize());
  }

  CardHeader getHeader() {
    return header;
  }

  CardScrollPane getScrollPane() {
    return scrollPane;
  }

  @Override
  public Rectangle getBounds() {
    // Width and height come from the preferred size, not the current size, while x and y are the
    // actual position.
    Rectangle bounds = new Rectangle(
        getX(),
        getY(),
        getPreferredSize().width,
        getPreferredSize().height);
    return bounds;
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // Guards calls made before the constructor has created the header, such as from a superclass
    // constructor.
    if (header == null) {
      return;
    }
    try {
      header.setFont(font);
      scrollPane.setFont(font);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ACard.setFont() - ");
    }
  }

  /**
   * Returns the category represented by this card.
   */
  public String getCardName() {
    return cardName;
  }

  /**
   * Should add its card listeners.
   */
  public void addCardListener(final CardListener l) {
    listeners.add(l);
  }

  void setFocusHandled(boolean handled) {
    focusHandled = handled;
  }

  boolean isFocusHandled() {
    return focusHandled;
  }

  /**
   * Moves the focus on Tab, backwards when Shift is held.
   */
  void handleKey(KeyEvent e) {
    boolean tabPressed = e.getKeyCode() == KeyEvent.VK_TAB;
    // Shift+Tab moves focus backward and plain Tab moves it forward. Both mark focus as handled,
    // and only setFocusHandled clears that flag again.
    if (tabPressed && e.isShiftDown()) {
      focusHandled = true;
      transferFocusBackward();
    } else if (tabPressed) {
      focusHandled = true;
      transferFocus();
    }
  }

  @Override
  public synchronized void addMouseMotionListener(MouseMotionListener l) {
    // scrollPane is set by a field initializer, which runs only after the superclass constructor,
    // so a listener added from that constructor is dropped. Later listeners go to the viewport,
    // not to this panel.
    if (scrollPane != null)
      scrollPane.getViewport().addMouseMotionListener(l);
  }

  @Override
  public synchronized void removeMouseMotionListener(MouseMotionListener l) {
    if (scrollPane != null)
      scrollPane.getViewport().removeMouseMotionListener(l);
  }

  @Override
  public synchronized void addMouseListener(MouseListener l) {
    if (scrollPane != null)
      scrollPane.getViewport().addMouseListener(l);
  }

  @Override
  public synchronized void removeMouseListener(MouseListener l) {
    if (scrollPane != null)
      scrollPane.getViewport().removeMouseListener(l);
  }

  void showSearchDialog() {
    try {
      // A new dialog is made on each call, and only the latest one is released in
      // dispose.
      searchDialog = new SearchNewsWindow();
      Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      searchDialog.setFont(font);
      // Listeners hear of the opening before the dialog is shown.
      fireEvent(CardEvent.WINDOW_OPENED);
      searchDialog.showRelative(this, true);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "ACard.showSearchNewsDialog() - ");
    }
  }

  public SearchNewsWindow getSearchDialog() {
    return searchDialog;
  }
}
