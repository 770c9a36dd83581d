/*
 * Implements drag-and-drop of news cards inside the card matrix. A drag begins on the first drag
 * event over a CardHeader: the card is swapped for a dashed rigid-area placeholder and shown in an
 * always-on-top JWindow that follows the pointer at the grab offset. Later drag events move the
 * placeholder as the card passes over other cards or CardPlaceholder outlines, and a repeating
 * ScrollTimerTask scrolls the viewport when the pointer nears an edge. On release the card is
 * placed at the drop target or back at its origin, moves are recorded as undo pairs, and the
 * matrix is synced to its controller. The per-drag fields are shared by all these steps and
 * cleared by resetDrag.
 */
package CVS.cardmatrix.mouse;

import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.listener.MouseListenerAdapter;
import CVS.news.cards.NewsCardsContentPane;
import CVS.q.s.b.card.AddCardPanel;
import CVS.q.s.b.card.CardColumn;
import CVS.q.s.b.card.CardPlaceholder;
import CVS.q.s.b.card.NewColumnPanel;
import CVS.news.print.Colors;
import CVS.workspace.Undoable;
import CVS.news.print.UndoHandler;
import CVS.news2.CardHeader;
import CVS.news2.NewsCard;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;
import CVS.workspace.UndoManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

class CardMatrixMouseAdapter extends MouseListenerAdapter {

  /**
   * Sends "Start Drag" and "Stop Drag" to observers. Its observers are removed on release.
   */
  private DragObservable dragObservable;
  /**
   * Shared by every ScrollTimerTask this adapter creates. Each run calls scrollViewport.
   */
  final ViewportAdjustTask adjustTask;
  private final CardMatrix matrix;

  /**
   * Non-null only while the edge-scroll timer is scheduled. It is cancelled in handleReleased and
   * in release.
   */
  private ScheduledTask scrollTask;

  /**
   * Set on press and cleared on release. scrollViewport does nothing while it is false, so a timer
   * tick after the button goes up does not scroll.
   */
  private boolean dragging;

  /**
   * Non-null marks a drag in progress. While it is null, handleDragged tries to start a new drag.
   */
  private NewsCard draggedCard;

  private JWindow dragWindow = new JWindow();
  /**
   * Pointer position minus the card's top-left corner in matrix coordinates at drag start, which
   * keeps the window under the same grab point.
   */
  private Point dragOffset;

  /**
   * Component standing in the column where the card will land. placeholderOrigin is set to this
   * same object and is passed to moveCard when the card returns to parentIndex and cardIndex.
   */
  private JComponent placeholder;
  private Component placeholderOrigin;

  /**
   * Z-order of the source column in the matrix and of the card within that column, recorded at
   * drag start. These are the fallback drop position.
   */
  private int parentIndex;
  private int cardIndex;
  /**
   * Latest pointer position in matrix coordinates, used for the edge distances and for the
   * viewport check on drop.
   */
  private Point lastPoint;

  /**
   * Value chosen by canViewportScroll from scrollZones. scrollViewport compares it with each
   * zone's getter.
   */
  private int scrollDirection;

  /**
   * hoverRect is compared by reference with upperRect and lowerRect to decide whether to place the
   * card above or below the hovered component.
   */
  private Rectangle hoverRect;
  private Rectangle upperRect, lowerRect;
  /**
   * Visible part of the matrix, refreshed on each drag event and read by the scrolling and
   * viewport-adjust code.
   */
  private Rectangle viewRect;
  private ScrollZones scrollZones;

  CardMatrixMouseAdapter(CardMatrix matrix) {
    this.adjustTask = new ViewportAdjustTask(this);
    this.matrix = matrix;
    // Keeps the floating card above other windows while it is dragged.
    this.dragWindow.setAlwaysOnTop(true);
    this.dragObservable = new DragObservable(this);
  }

  @Override
  public void release() {
    // Ends any drag first, then cancels the timer and disposes the window. Nulling dragWindow
    // makes later resetDrag calls skip it.
    if (super.isReleased2()) {
      return;
    }
    else {
      resetDrag();
      try {

        if (this.scrollTask != null) {
          this.scrollTask.cancelSafely();
          this.scrollTask = null;
        }
        if (dragWindow != null) {
          dragWindow.getContentPane().removeAll();
          dragWindow.dispose();
          dragWindow = null;
          draggedCard = null;
        }
        this.dragObservable.deleteObservers();
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.release() - ");
      }
    }
    super.release();
  }

  /**
   * The first drag event only starts the drag. Later events move the window, start edge scrolling,
   * and move the placeholder. A move is skipped when the trigger point is over nothing, over the
   * placeholder itself, or still inside the half it last hovered, so the placeholder does not jump
   * on every pixel.
   */
  @Override
  public void handleDragged(MouseEvent e) {
    try {

      this.lastPoint = e.getPoint();
      // Assumes the matrix sits in a JViewport. The view rectangle is read again on every event
      // because scrolling changes it.
      JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, matrix);
      viewRect = viewport.getViewRect();

      if (draggedCard == null) {
        startDrag(lastPoint);
        return;
      }
      updateWindowLocation(lastPoint, matrix);
      // Scheduled once, starting now and repeating every 30 ms. It stays scheduled until release
      // even after the pointer leaves the edge, and scrollViewport rechecks the distances on each
      // tick.
      if (canViewportScroll() && scrollTask == null) {
        scrollTask = createScrollTask();
        TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(scrollTask, 0L, 30L);
      }

      // A point derived from the floating card's position is used instead of the raw pointer to
      // find what lies under the card.
      Point p0 = this.getSwapTriggerLocation();
      Component component = SwingUtilities.getDeepestComponentAt(matrix, p0.x, p0.y);

      if (component == null) {
        return;
      }
      else if (Objects.equals(component, placeholder)) {
        return;
      }
      else if (hoverRect != null && hoverRect.contains(p0)) { return; }

      Point viewPoint = SwingUtilities.convertPoint(matrix, lastPoint, viewport);
      // A CardPlaceholder outline takes the placeholder's place directly. Over a card, the
      // placeholder moves only while the pointer is inside the viewport.
      if (component instanceof CardPlaceholder) {
        swapOutlineWithFiller(component);

      }
      else {
        NewsCard card = (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, component);
        if (card != null && viewport.contains(viewPoint)) {
          swapFillerWithFiller(card, p0);
        }
      }

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.adapter_mouseDragged() - ");
      // The floating card is taken off the window and the drag is dropped, so the next drag event
      // tries a fresh start.
      if (draggedCard != null) {
        dragWindow.remove(draggedCard);
        dragWindow.setVisible(false);
        draggedCard = null;
      }

    }
  }

  private ScheduledTask createScrollTask() {

    return new ScrollTimerTask(this);

  }

  /**
   * Returns the half of the hovered component that holds overPoint, in matrix coordinates, and
   * keeps both halves in upperRect and lowerRect. If neither half holds the point, the whole
   * rectangle is returned, which matches neither half by reference.
   */
  private Rectangle getHoveredRectangle(Component hovered, Point overPoint) {

    Rectangle rect = new Rectangle();
    try {
      Point upperLocation = SwingUtilities.convertPoint(hovered.getParent(), hovered.getLocation(), matrix); // Location of Hovered component

      rect = new Rectangle(upperLocation, hovered.getSize());

      // Both halves are height/2 rounded half up. A 101-pixel card gives two 51-pixel halves: the
      // upper covers offsets 0 to 50 and the lower 51 to 101.
      int upperY = (int) (0.5 + rect.height * 0.5);
      upperRect = new Rectangle(rect.x, rect.y, rect.width, upperY); // upper rectangle

      int lowerY = (int) (0.5 + rect.height * 0.5);
      lowerRect = new Rectangle(rect.x, rect.y + lowerY, rect.width, upperY); // lower rectangle

      if (upperRect.contains(overPoint)) {
        return upperRect;
      }
      else if (lowerRect.contains(overPoint)) { return lowerRect; }

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.getHoveredRectangle() - ");
    }
    return rect;

  }

  /**
   * Maps the card's location into matrix coordinates and offsets it by half the visible width and
   * half the visible rectangle's y. The result is the point tested for hover targets; null is
   * returned if anything throws.
   */
  private Point getSwapTriggerLocation() {
    try {
      draggedCard.getLocation(); // Drag Location

      Rectangle cardRct = draggedCard.getVisibleRect(); // Size of dragged Component

      Point swapPoint = SwingUtilities.convertPoint(draggedCard, draggedCard.getLocation(), matrix);

      swapPoint.translate(cardRct.width / 2, cardRct.y / 2);

      return swapPoint;

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.getSwapTriggerLocation() - ");
    }

    return null;
  }

  /**
   * Clears the per-drag fields and hides the window. The scroll timer, the dragging flag and the
   * card's place in the matrix are left to the callers.
   */
  private void resetDrag() {
    this.draggedCard = null;
    this.placeholder = null;
    if (dragWindow != null && dragWindow.isVisible()) {
      dragWindow.setVisible(false);
    }
    this.dragOffset = null;
    this.placeholderOrigin = null;
    this.lastPoint = null;
    this.dragOffset = null;
    this.scrollZones = null;
    this.hoverRect = null;
    this.lowerRect = null;
    this.hoverRect = null;

  }

  /**
   * Starts only when the point lies on or inside a CardHeader. Order matters here: draggedCard
   * must be set before createPlaceholder sizes the rigid area from it, and the origin indices must
   * be read before moveCard changes the column's children.
   */
  private void startDrag(Point p) {

    try {
      CardHeader handle = getCardHandle(matrix, p);
      if (handle == null || !(handle instanceof CardHeader)) { return; // Not a drag
      }
      // Observers hear "Start Drag" before the card leaves the matrix.
      this.dragObservable.cardDragged("Start Drag");

      NewsCard card = (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, handle); // The card that is being dragged

      JComponent colPanel = (JComponent) card.getParent();
      this.draggedCard = card;

      Point cardLoc = SwingUtilities.convertPoint(colPanel, card.getLocation(), matrix); // Get the card's location

      // Example: a press at (120, 340) on a card whose top-left is at (100, 300) gives an offset
      // of (20, 40).
      this.dragOffset = new Point(p.x - cardLoc.x, p.y - cardLoc.y);

      this.placeholder = createPlaceholder();

      // Remove the card from the columnPanel
      recordDragOrigin(card, colPanel);
      matrix.moveCard(card, this.placeholder, parentIndex, cardIndex); // Swap with with a rigidArea
      matrix.addVerticalOutlines(parentIndex, this.placeholder); // Add VisibiltyOutlines to the board

      // The card is made non-opaque and the window transparent, so only the card's painted parts
      // float over the screen.
      draggedCard.setOpaque(false);
      this.dragWindow.setBackground(Colors.TRANSPARENT);
      this.dragWindow.add(draggedCard);
      this.dragWindow.pack();

      updateWindowLocation(p, matrix); // Adjust location of dragged component based on where mouse is clicked
      this.dragWindow.setVisible(true);

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.startDrag() - ");
    }
  }

  private void recordDragOrigin(NewsCard card, JComponent colPanel) {
    JComponent parent = (JComponent) colPanel.getParent();
    parentIndex = parent.getComponentZOrder(colPanel);

    cardIndex = colPanel.getComponentZOrder(card);
    placeholderOrigin = placeholder;

  }

  /**
   * The placeholder has the dragged card's preferred size, so the column keeps its layout while
   * the card is out. draggedCard must already be set.
   */
  private JComponent createPlaceholder() {
    JComponent comp = (JComponent) Box.createRigidArea(draggedCard.getPreferredSize());
    comp.setBorder(BorderFactory.createDashedBorder(Colors.NAVY_TRANSLUCENT, 3f, 3f, 2f, true));
    comp.setOpaque(true);

    comp.setBackground(Colors.ICE_WHITE);

    return comp;

  }

  /**
   * Returns the deepest component at p if it is a CardHeader, otherwise its nearest CardHeader
   * ancestor, otherwise null. A hit that is not a JComponent ends in the catch and also yields
   * null.
   */
  private CardHeader getCardHandle(final JComponent matrix, final Point p) {

    try {
      final JComponent parent = matrix;
      JComponent component = (JComponent) SwingUtilities.getDeepestComponentAt(parent, p.x, p.y);
      if (component != null && component instanceof CardHeader) { return (CardHeader) component; }
      CardHeader handle = (CardHeader) SwingUtilities.getAncestorOfClass(CardHeader.class, component);
      if (handle == null) { return null; }
      else
        return handle;
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.getCardHandle() - ");
      return null;
    }

  }

  /**
   * Subtracts the grab offset and converts the result to screen coordinates, because a JWindow is
   * positioned on screen. With offset (20, 40), a pointer at (200, 500) puts the window at the
   * screen point of matrix position (180, 460).
   */
  private void updateWindowLocation(Point p, JComponent comp) {

    try {
      Point windowLocation = new Point(p.x - dragOffset.x, p.y - dragOffset.y);
      SwingUtilities.convertPointToScreen(windowLocation, comp);

      this.dragWindow.setLocation(windowLocation);

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.updateWindowLocation() - ");
    }

  }

  /**
   * Stops edge scrolling, then places any dragged card. Inside the viewport it first tries a half
   * of a card, then the placeholder or an AddCardPanel, and otherwise the origin; outside the
   * viewport the card returns to its origin. Afterwards the source column is offered for deletion,
   * columns are synced, fields are reset, and the viewport is adjusted later.
   */
  @Override
  public void handleReleased(MouseEvent e) {
    try {

      this.dragging = false;
      if (scrollTask != null) {
        scrollTask.cancelSafely();
        scrollTask = null;
      }
      NewsCard card = this.draggedCard;

      // A press and release with no drag lands here, and the window is only hidden.
      if (card == null) {
        dragWindow.setVisible(false);
        return;
      }
      this.dragObservable.cardDragged("Stop Drag");

      // The column now holding the placeholder. Its outlines are removed before the drop target is
      // decided.
      Component component = this.placeholder.getParent();

      final JComponent parent = (JComponent) component;
      int targetIndex = matrix.getComponentZOrder(parent);
      matrix.removeVerticalOutlines(targetIndex);

      JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, matrix);
      // The inside-viewport test uses lastPoint from the final drag event, while the hit test
      // below uses the release point.
      Point viewPoint = SwingUtilities.convertPoint(matrix, lastPoint, viewport);

      Point dropPoint = e.getPoint();

      if (viewport.contains(viewPoint)) {
        Component comp = SwingUtilities.getDeepestComponentAt(matrix, dropPoint.x, dropPoint.y);

        boolean swapped = determineCardSwapLocation(comp, card, dropPoint);
        if (!swapped) {
          determineOtherSwapLocations(comp, card, targetIndex);

        }
      }
      else {
        matrix.moveCard(placeholderOrigin, card, parentIndex, cardIndex);
      }
      // The source column at parentIndex is handed to deleteEmptyColumn after the card has moved.
      Component commpp = matrix.getComponent(parentIndex);
      if (commpp instanceof CardColumn) {
        CardColumn column = (CardColumn) commpp;
        matrix.deleteEmptyColumn(column);
      }

      matrix.syncColumnsToController();
      // resetDrag clears draggedCard, so the card is kept in a local for the deferred viewport
      // adjustment and the focus request.
      resetDrag();
      queueAdjustViewport(card);
      card.requestFocus();

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.adapter_mouseReleased() - ");
      if (this.draggedCard != null) {
        dragWindow.remove(draggedCard);
        dragWindow.setVisible(false);
        this.draggedCard = null;
      }
    }

  }

  /**
   * Returns true only when the drop point is over a card and inside one of its halves. The chosen
   * half stays in hoverRect for swapCards.
   */
  private boolean determineCardSwapLocation(Component component, NewsCard card, Point p) {
    try {
      NewsCard ancestor = (NewsCard) SwingUtilities.getAncestorOfClass(NewsCard.class, component);
      if (ancestor == null) {
        return false;
      }
      hoverRect = getHoveredRectangle(ancestor, p);
      if (hoverRect != null && hoverRect.contains(p)) {
        swapCards(ancestor, card);
        return true;
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.determineCardSwapLocation() - ");
    }
    return false;

  }

  /**
   * invokeLater defers the adjustment until the current event handling has finished.
   */
  private void queueAdjustViewport(NewsCard card) {
    try {
      SwingUtils.invokeLater(new AdjustViewportRunnable(this, card));

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.queueAdjustViewport() - for card: " + card);
    }

  }

  /**
   * Dropping on the placeholder puts the card there. Dropping on an AddCardPanel uses that panel's
   * column and index. Anything else sends the card back to its origin without an undo entry.
   */
  private void determineOtherSwapLocations(Component comp, NewsCard card, int targetIndex) {
    try {

      if (comp != null && comp instanceof Box.Filler && Objects.equals(comp, placeholder)) {

        swapFillerWithCard(comp, card); // Return dragged card to original position

      }
      else if (comp != null && comp instanceof AddCardPanel) {
        JComponent parent1 = (JComponent) comp.getParent(); // Parent of the Add Panel
        int colIndex = matrix.getComponentZOrder(parent1);
        int cardIndex2 = parent1.getComponentZOrder(comp);
        // When the AddCardPanel is in the column that holds the placeholder, the index drops by
        // one: a panel at index 3 there gives 2.
        if (colIndex == targetIndex) {
          cardIndex2 = cardIndex2 - 1;
        }

        matrix.moveCard(placeholder, card, colIndex, cardIndex2);
        setUndoPairs(card, colIndex, cardIndex2);

      }
      else {
        matrix.moveCard(placeholderOrigin, card, parentIndex, cardIndex); // Return dragged card to original position

      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.determineOtherSwapLocations() - ");
    }
  }

  /**
   * The undo entry records the hovered card's unadjusted index, while the move uses an index
   * shifted toward the hovered half.
   */
  private void swapCards(final NewsCard oldCard, NewsCard card) {

    JComponent oldParent = (JComponent) oldCard.getParent();
    int oldIndex = oldParent.getComponentZOrder(oldCard);

    JComponent oldColumn = (JComponent) oldParent.getParent();
    int oldParentIndex = oldColumn.getComponentZOrder(oldParent);

    int undoIndex = oldIndex;

    // Example: for the hovered card at index 2, the lower half moves to 3 and the upper half to 1.
    // The upper half never goes below 0.
    if (hoverRect == lowerRect) {
      oldIndex = oldIndex + 1;
    }
    else if (hoverRect == upperRect) {
      oldIndex = oldIndex > 0 ? oldIndex - 1 : oldIndex;
    }

    matrix.moveCard(placeholder, card, oldParentIndex, oldIndex);
    setUndoPairs(card, oldParentIndex, undoIndex);

  }

  /**
   * When the placeholder sits in a NewColumnPanel, a new column is created at that panel's index
   * and the card is added to it before moveCard runs.
   */
  private void swapFillerWithCard(Component comp, NewsCard card) {
    try {
      JComponent p = (JComponent) comp.getParent();
      int fillerIndex = p.getComponentZOrder(comp);

      JComponent parent2 = (JComponent) p.getParent();
      int parentIndex2 = parent2.getComponentZOrder(p);
      if (p instanceof NewColumnPanel) {
        CardColumn panel = matrix.createEmptyColumn(parentIndex2);
        matrix.addCard(panel, card, fillerIndex);
        matrix.updateEmptyColumns();
      }
      matrix.moveCard(placeholder, card, parentIndex2, fillerIndex);
      setUndoPairs(card, parentIndex2, fillerIndex);

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.swapFillerWithCard() - ");
    }

  }

  /**
   * Builds one matrix action for the origin (parentIndex, cardIndex) and one for the new position
   * while the UndoManager is blocked, then registers them as a pair. The finally block unblocks
   * the manager even if building an action throws.
   */
  private void setUndoPairs(NewsCard card, int colIndex, int cardIndex2) {
    try {

      NewsCardsContentPane pane = (NewsCardsContentPane) SwingUtilities.getAncestorOfClass(NewsCardsContentPane.class, matrix);

      String categoryName = pane.getTabTitle(matrix);
      String cardName = card.getCardName();

      CardColumn dummyColumn = (CardColumn) matrix.getComponent(parentIndex);
      // Read after the move, so this reports whether the source column was left empty.
      boolean press = dummyColumn.isEmpty();

      UndoManager.ensureInstance().block();

      Undoable added;
      Undoable removed;
      try {
        added = UndoHandler.createMatrixAction(categoryName, matrix, cardName, parentIndex, cardIndex, press);

        CardColumn sourceColumn = (CardColumn) card.getParent();
        // The card's current parent after the move; this tests whether that column has exactly two
        // children.
        boolean pressCheck = sourceColumn.getComponentCount() == 2;

        removed = UndoHandler.createMatrixAction(categoryName, matrix, cardName, colIndex, cardIndex2, pressCheck);
      } finally {
        UndoManager.ensureInstance().unblock();
      }
      UndoManager.ensureInstance().addUndoable(added, removed);

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.setUndoPairs() - ");
    }

  }

  /**
   * Scrolls only when the component's bounds, in matrix coordinates, no longer meet the view
   * rectangle saved on the last drag event. It then requests a viewport-sized rectangle starting
   * at the component's top-left.
   */
  final void adjustViewport(JComponent ancestor) {
    try {
      JViewport parent = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, matrix);
      Point location = SwingUtilities.convertPoint((JComponent) ancestor.getParent(), ancestor.getLocation(), matrix);
      Rectangle rect = new Rectangle(location, ancestor.getSize());

      Dimension view = parent.getSize();

      if (!viewRect.intersects(rect)) {
        matrix.scrollRectToVisible(new Rectangle(location, view));
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.adjustViewport() - for component: " + ancestor);
    }
  }

  /**
   * Arms scrollViewport; the drag itself starts on the first drag event.
   */
  @Override
  public void handlePressed(MouseEvent e) {
    this.dragging = true;
  }

  /**
   * Moves the view 15 pixels toward the zone that matches scrollDirection. Up and left stop at 0,
   * right stops within 10 pixels of the horizontal maximum, and down stops at the vertical
   * maximum. Example: a view at x=100 that is 400 wide, with a maximum of 520, scrolls right to
   * 115 because 500 < 510.
   */
  final void scrollViewport() {

    // canViewportScroll also refreshes scrollZones and scrollDirection from lastPoint and
    // viewRect.
    if (!dragging || !canViewportScroll()) {
      return;
    }

    JViewport viewport = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, matrix);

    StyledScrollPane scrollPane = (StyledScrollPane) SwingUtilities.getAncestorOfClass(StyledScrollPane.class, viewport);

    int hMax = scrollPane.getHorizontalScrollBar().getMaximum();
    int vMax = scrollPane.getVerticalScrollBar().getMaximum();

    // Combines the live view position with the size saved in viewRect.
    Rectangle newRect = new Rectangle(viewport.getViewPosition(), viewRect.getSize());
    int vY = newRect.y + newRect.height;
    int hX = newRect.x + newRect.width;

    int diff = 15;

    if (scrollDirection == scrollZones.getRight() && hX < hMax - 10) {
      newRect.x = newRect.x + diff;
    } // Scroll Right
    else if (scrollDirection == scrollZones.getTop() && newRect.y > 0) {
      newRect.y = newRect.y + (diff * -1);
    } // Scroll Up
    else if (scrollDirection == scrollZones.getLeft() && newRect.x > 0) {
      newRect.x = newRect.x + (diff * -1);
    } // Scroll Left
    else if (scrollDirection == scrollZones.getBottom() && vY < vMax) {
      newRect.y = newRect.y + diff;
    } // Scroll Down

    viewport.setViewPosition(newRect.getLocation());

  }

  /**
   * Measures the pointer's distance to each visible edge and stores the four distances in
   * scrollZones. It allows scrolling when the value minDistance returns is under 50. Example: a
   * view spanning x 0 to 400 with the pointer at x=380 is 20 from the right edge.
   */
  private boolean canViewportScroll() {
    try {

      int spaceRight = (viewRect.x + viewRect.width) - lastPoint.x;
      int spaceTop = lastPoint.y - viewRect.y;
      int spaceLeft = lastPoint.x - viewRect.x;
      int spaceBottom = (viewRect.height + viewRect.y) - lastPoint.y;

      this.scrollZones = new ScrollZones(spaceRight, spaceBottom, spaceLeft, spaceTop);
      scrollDirection = scrollZones.minDistance(scrollZones);

      if (scrollDirection >= 50) { return false; }
      else
        return true;

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.canViewportScroll() - ");
      return false;
    }

  }

  /**
   * Moves the placeholder next to the hovered card. Called while dragging.
   */
  private void swapFillerWithFiller(final Component fillerTwo, final Point p) {
    // Works out an index relative to the placeholder's position, then caps it. Outlines come off
    // the placeholder's old column before the move and go onto the hovered column after it.
    try {

      final JComponent oldParent = (JComponent) fillerTwo.getParent();
      final int oldIndex = oldParent.getComponentZOrder(fillerTwo); // Get index of original filler

      final JComponent oldColumn = (JComponent) oldParent.getParent();
      final int oldParentIndex = oldColumn.getComponentZOrder(oldParent); // Get index of dragged card's parent

      hoverRect = getHoveredRectangle(fillerTwo, p);

      JComponent placePar = (JComponent) this.placeholder.getParent(); // Get Actual Parent

      int placeIndex = placePar.getComponentZOrder(this.placeholder); // Get index of actual placeholder

      int newIndex = 0;

      // Example: with the hovered card at index 4 and the placeholder at 2, the lower half gives 4
      // and the upper half 3.
      if (oldIndex < placeIndex) {
        newIndex = oldIndex;
        if (hoverRect == lowerRect) newIndex++;
      }
      else if (oldIndex > placeIndex) {
        newIndex = oldIndex;
        if (hoverRect == upperRect) newIndex--;
      }
      else if (oldIndex == placeIndex) {
        newIndex = oldIndex;
        if (hoverRect == lowerRect) newIndex++;
      }

      // An index past the last child is pulled back to the child count minus two: with 6 children,
      // 6 becomes 4.
      if (newIndex > oldParent.getComponentCount() - 1) {
        newIndex = oldParent.getComponentCount() - 2;
      }

      int tempIndex = matrix.getComponentZOrder(placePar);

      matrix.removeVerticalOutlines(tempIndex);

      matrix.moveCard(this.placeholder, this.placeholder, oldParentIndex, newIndex);
      matrix.addVerticalOutlines(oldParentIndex, this.placeholder);

    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.swapFillerWithFiller() - ");
    }
  }

  /**
   * The placeholder takes the outline's column and index. tempIndex is read before moveCard
   * because the move changes the placeholder's parent.
   */
  private void swapOutlineWithFiller(Component component) {
    try {
      final JComponent oldParent = (JComponent) component.getParent();
      final int oldIndex = oldParent.getComponentZOrder(component);

      final JComponent oldColumn = (JComponent) oldParent.getParent();
      final int oldParentIndex = oldColumn.getComponentZOrder(oldParent);

      Container tempParent = this.placeholder.getParent();
      int tempIndex = matrix.getComponentZOrder(tempParent);

      matrix.moveCard(component, this.placeholder, oldParentIndex, oldIndex);
      matrix.removeVerticalOutlines(tempIndex);
      matrix.addVerticalOutlines(oldParentIndex, this.placeholder);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "CardMatrixMouseAdapter.swapOutlineWithFiller() - ");
    }

  }

  void addObserver(Observer ob) {
    this.dragObservable.addObserver(ob);

  }

  void removeObserver(Observer ob) {
    this.dragObservable.deleteObserver(ob);
  }
}
