/*
 * Shows two Swing lists side by side, an available list on the left and a displayed list on the
 * right, with arrow buttons that move items between them, reorder the displayed list and sort the
 * available list. Each list's contents live in a Vector, and every change to a Vector is followed
 * by setListData so that its JList redraws. The buttons register buttonHandler, and handleAction
 * picks the move by action id and then tells the registered ItemEventListeners. Locked items stay
 * at the front of the displayed list and cannot be moved, while required items cannot be moved
 * back to the available list.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.IconLoader;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

public class DualListPanel extends ComponentPanel {
   private BevelButton allRightButton;
   private BevelButton rightButton;
   private BevelButton allLeftButton;
   private BevelButton leftButton;
   private BevelButton allTopButton;
   private BevelButton topButton;
   private BevelButton allBottomButton;
   private BevelButton bottomButton;
   private ComponentButton ascendingButton;
   private ComponentButton descendingButton;

   private JLabel availableLabel;
   /**
    * Public, so callers can reach the list and its Vector directly; changes to the Vector are not
    * shown until setListData runs again, which every mutator here does.
    */
   public JList availableList;
   public Vector availableItems;
   /**
    * Passed to SortOrderComparator on each sort; it stays null unless setSortKeys is called.
    */
   private ObjectComparator sortKeys;

   private JLabel displayedLabel;
   public JList displayedList;
   public Vector displayedItems;
   private ObjectList selectionListeners;

   /**
    * Filled by lockItem, which also moves each locked item to the front of displayedItems, so with
    * two locked items the first unlocked slot is index 2.
    */
   private Vector lockedItems;
   /**
    * Items that moveLeft and moveAllLeft never move out of the displayed list.
    */
   private Vector requiredItems;
   /**
    * Title and message for the dialog shown when a required item is moved left; the latest
    * requireItems call sets them.
    */
   String requiredTitle;
   String requiredMessage;
   /**
    * Used by createScrollPane as the minimum and preferred size, and as the maximum width, of both
    * scroll panes.
    */
   private Dimension listSize;
   // a flag indicating whether to display the ordering buttons
   private boolean reorderEnabled;

   /**
    * One mouse handler serves both lists, and one button handler serves all arrow and sort
    * buttons.
    */
   private DualListMouseHandler mouseHandler;
   private DualListButtonHandler buttonHandler;

   /**
    * Field initializers run before the constructor body, so the font is ready when the lists are
    * built and when buildLayout measures it.
    */
   Font listFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

   /**
    * Shows the reorder arrows by default.
    */
   public DualListPanel(Vector initialDisplayed, Vector initialAvailable, int listWidth, int listHeight) {
      this(initialDisplayed, initialAvailable, listWidth, listHeight, true);
   }

   // full control via this constructor
   public DualListPanel(Vector initialDisplayed, Vector initialAvailable,
                        int listWidth, int listHeight, boolean reorderEnabled) {
      this.reorderEnabled = reorderEnabled;
      listSize = new Dimension(listWidth, listHeight);
      // The caller's vectors are copied, so moves here never change the vectors passed in,
      // although the elements are shared.
      displayedItems = new Vector(initialDisplayed.size());
      displayedItems.addAll(initialDisplayed);

      availableItems = new Vector(initialAvailable.size());
      availableItems.addAll(initialAvailable);

      lockedItems = new Vector(1);
      requiredItems = new Vector(1);
      // Both handlers must exist before buildLayout, because createArrowButton and createSortPanel
      // register buttonHandler on every button they make.
      buttonHandler = new DualListButtonHandler(this);
      mouseHandler = new DualListMouseHandler(this);
      selectionListeners = new ObjectList(1);
      displayedList = new JList(displayedItems);
      displayedList.setFont(listFont);
      displayedList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      displayedList.addMouseListener(mouseHandler);

      // Created before buildLayout because createSortPanel puts this label between the two sort
      // buttons.
      availableLabel = new JLabel(Messages.getMessage("General", "Available"));
      availableLabel.setFont(listFont);

      availableList = new JList(availableItems);
      availableList.setFont(listFont);
      availableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      availableList.addMouseListener(mouseHandler);

      buildLayout();
   }

   @Override
   public void dispose() {
      // Releasing happens only when canClose() returns false; when it returns true the method
      // returns at once, and super.dispose() is not called either.
      if (canClose()) {
         return;
      }
      // Any failure is reported, so super.dispose() still runs.
      try {
         // Detaches the shared mouse handler from both lists before the buttons are disposed.
         displayedList.removeMouseListener(mouseHandler);
         availableList.removeMouseListener(mouseHandler);
         allRightButton.dispose();
         rightButton.dispose();
         allLeftButton.dispose();
         leftButton.dispose();
         allTopButton.dispose();
         topButton.dispose();
         allBottomButton.dispose();
         bottomButton.dispose();
         // Drops every registered ItemEventListener, so no event reaches them after this point.
         selectionListeners.release();
         requiredItems.clear();
         requiredTitle = null;
         requiredMessage = null;

         // The sort buttons are detached from buttonHandler and then cleared, and the null checks
         // let a second pass skip them.
         if (ascendingButton != null) {
            if (buttonHandler != null) ascendingButton.removeFireListener(buttonHandler);
            ascendingButton.dispose();
            ascendingButton = null;
         }

         if (descendingButton != null) {
            if (buttonHandler != null) descendingButton.removeFireListener(buttonHandler);
            descendingButton.dispose();
            descendingButton = null;
         }
      } catch (Throwable t) {
         // The failure is reported but not rethrown, so super.dispose() below still runs.
         ErrorReporter.report(t, getClass(), "Release");
      }
      super.dispose();
   }

   /**
    * Builds the left half (sort row, available list, move arrows) and the right half (displayed
    * label, displayed list, optional reorder arrows), then places them side by side with glue
    * between and around them.
    */
   private void buildLayout() {
      // === Arrows ===
      allRightButton = createArrowButton("db right", IconLoader.loadIcon(">>"));
      rightButton = createArrowButton("right", IconLoader.loadIcon(">"));
      leftButton = createArrowButton("left", IconLoader.loadIcon("<"));
      allLeftButton = createArrowButton("db left", IconLoader.loadIcon("<<"));
      JPanel arrows = new JPanel();
      arrows.setLayout(new BoxLayout(arrows, BoxLayout.Y_AXIS));
      // Glue before, between and after the buttons spreads them evenly down the height of the
      // column.
      arrows.add(Box.createVerticalGlue());
      arrows.add(allRightButton);
      arrows.add(Box.createVerticalGlue());
      arrows.add(rightButton);
      arrows.add(Box.createVerticalGlue());
      arrows.add(leftButton);
      arrows.add(Box.createVerticalGlue());
      arrows.add(allLeftButton);
      arrows.add(Box.createVerticalGlue());

      JScrollPane availableListScrollPane = createScrollPane(availableList);

      // createSortPanel
      ComponentPanel sortPanel = createSortPanel();

      // availablePanel
      ComponentPanel availablePanel = new ComponentPanel();
      availablePanel.setLayout(new BoxLayout(availablePanel, BoxLayout.Y_AXIS));
      availablePanel.add(Box.createVerticalStrut(3));
      availablePanel.add(sortPanel);
      availablePanel.add(Box.createVerticalStrut(3));
      availablePanel.add(availableListScrollPane);

      JPanel leftPanel = new JPanel();
      leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
      leftPanel.add(Box.createHorizontalStrut(5));
      leftPanel.add(availablePanel);
      leftPanel.add(Box.createHorizontalStrut(5));
      leftPanel.add(Box.createHorizontalGlue());
      leftPanel.add(arrows);
      leftPanel.add(Box.createHorizontalGlue());

      // === Arrows ===
      JPanel rightPanel = new JPanel();
      // The four reorder buttons are always created, even when reorderEnabled is false, so
      // setEnabled, setReorderState and dispose can use them without null checks; they are only
      // added to the layout when reordering is enabled.
      allTopButton = createArrowButton("db top", IconLoader.loadIcon("m"));
      topButton = createArrowButton("top", IconLoader.loadIcon("^"));
      bottomButton = createArrowButton("bottom", IconLoader.loadIcon("v"));
      allBottomButton = createArrowButton("db bottom", IconLoader.loadIcon("w"));
      JPanel arrows2 = new JPanel();
      arrows2.setLayout(new BoxLayout(arrows2, BoxLayout.Y_AXIS));
      arrows2.add(Box.createVerticalGlue());
      arrows2.add(allTopButton);
      arrows2.add(Box.createVerticalGlue());
      arrows2.add(topButton);
      arrows2.add(Box.createVerticalGlue());
      arrows2.add(bottomButton);
      arrows2.add(Box.createVerticalGlue());
      arrows2.add(allBottomButton);
      arrows2.add(Box.createVerticalGlue());

      JScrollPane displayedListScrollPane = createScrollPane(displayedList);
      // the label row takes the height of the list font
      ComponentPanel displayedLabelWithGlue = wrapLabel(displayedLabel);
      // Setting the label row to the font height makes it line up with the sort row on the left,
      // which createSortPanel sets to the same height.
      displayedLabelWithGlue.setHeight2(this.getFontMetrics(listFont).getHeight());

      ComponentPanel displayedPanel = new ComponentPanel();
      displayedPanel.setLayout(new BoxLayout(displayedPanel, BoxLayout.Y_AXIS));
      displayedPanel.add(Box.createVerticalStrut(3));
      displayedPanel.add(displayedLabelWithGlue);
      displayedPanel.add(Box.createVerticalStrut(3));
      displayedPanel.add(displayedListScrollPane);

      rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.X_AXIS));
      rightPanel.add(Box.createHorizontalStrut(5));
      rightPanel.add(displayedPanel);

      // With reordering off, arrows2 is never added, so the displayed list sits at the right edge
      // with only glue after it.
      if (reorderEnabled) {
         rightPanel.add(Box.createHorizontalStrut(5));
         rightPanel.add(Box.createHorizontalGlue());
         rightPanel.add(arrows2);
      }

      rightPanel.add(Box.createHorizontalGlue());

      // main panel
      this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      this.add(Box.createHorizontalGlue());
      this.add(leftPanel);
      this.add(Box.createHorizontalGlue());
      this.add(rightPanel);
      this.add(Box.createHorizontalGlue());
   }

   protected JScrollPane createScrollPane(JList list) {
      // Scroll bars appear only when the list is larger than the view.
      JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                               JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setMinimumSize(listSize);
      // The maximum width is fixed at the list width while the default maximum height is kept, so
      // BoxLayout can stretch the pane vertically but never widen it; for a listSize of 150x200
      // the minimum and preferred sizes are 150x200 and the maximum is 150 wide.
      scrollPane.setMaximumSize(new Dimension(listSize.width, scrollPane.getMaximumSize().height));
      scrollPane.setPreferredSize(listSize);
      return scrollPane;
   }

   // a getter method to obtain the list dimension
   public Dimension getListSize() {
      return listSize;
   }

   /**
    * Horizontal glue on both sides centres the label in its row.
    */
   private ComponentPanel wrapLabel(JLabel label) {
      ComponentPanel wrapper = new ComponentPanel();

      wrapper.setLayout(new BoxLayout(wrapper, BoxLayout.X_AXIS));
      wrapper.add(Box.createHorizontalGlue());
      wrapper.add(label);
      wrapper.add(Box.createHorizontalGlue());

      return wrapper;
   }

   private BevelButton createArrowButton(String name, ImageIcon icon) {
      BevelButton button = new BevelButton(name);
      button.setIcon(icon);
      button.addFireListener(buttonHandler);
      // Every arrow button has the same fixed 60x25 size, so the arrow columns keep a steady
      // width.
      button.setFixedSize(60, 25);

      return button;
   }

   /**
    * Builds the row above the available list: ascending button, available label, descending
    * button. It also creates displayedLabel, so buildLayout depends on this method running first.
    */
   private ComponentPanel createSortPanel() {
      ImageIcon ascendIcon;
      ImageIcon descendIcon;
      String ascending;
      String descending;
      FontMetrics fm;
      int minY;
      int maxY;
      int width;
      int y;
      int x;

      fm = this.getFontMetrics(listFont);
      minY = 16;
      width = fm.getHeight();
      // The icon width is the font height but at least 16 pixels.
      if (width < minY) width = minY;
      maxY = 25;
      y = fm.getHeight();
      // The icon height is the font height but at most 25 pixels; with a 14-pixel font the width
      // becomes 16 and the height 14, and with a 30-pixel font the width stays 30 and the height
      // drops to 25.
      if (y > maxY) y = maxY;
      // The button is 1.3 times as wide as the icon, with the fraction cut off: 16 gives 20 and 30
      // gives 39, so there is a margin around the icon.
      x = (int) (width * 1.3);

      ascendIcon = IconLoader.loadIconPixels("v", width, y);
      descendIcon = IconLoader.loadIconPixels("^", width, y);
      ascending = Messages.getMessage("General", "Ascending");
      // The button names match the two ids that handleAction compares with equals.
      ascendingButton = new ComponentButton("Sort Ascending");
      ascendingButton.setToolTipText(ascending);
      ascendingButton.setFont(listFont);
      ascendingButton.setIcon(ascendIcon);
      ascendingButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      ascendingButton.setFixedSize(x, y);
      ascendingButton.addFireListener(buttonHandler);

      descending = Messages.getMessage("General", "Descending");
      descendingButton = new ComponentButton("Sort Descending");
      descendingButton.setToolTipText(descending);
      descendingButton.setFont(listFont);
      descendingButton.setIcon(descendIcon);
      descendingButton.setAlignmentX(JComponent.CENTER_ALIGNMENT);
      descendingButton.setFixedSize(x, y);
      descendingButton.addFireListener(buttonHandler);

      // displayedLabel is created here, not in the constructor; wrapLabel in buildLayout relies on
      // this.
      displayedLabel = new JLabel(Messages.getMessage("General", "Displayed"));
      displayedLabel.setFont(listFont);

      // sort panel
      ComponentPanel sortPanel = new ComponentPanel();
      sortPanel.setFont(listFont);
      sortPanel.setLayout(new BoxLayout(sortPanel, BoxLayout.X_AXIS));
      sortPanel.add(Box.createHorizontalGlue());
      sortPanel.add(ascendingButton);
      sortPanel.add(Box.createHorizontalStrut(10));
      sortPanel.add(availableLabel);
      sortPanel.add(Box.createHorizontalStrut(10));
      sortPanel.add(descendingButton);
      sortPanel.add(Box.createHorizontalGlue());
      // Fixes the row to the font height, matching the height of the displayed label row.
      sortPanel.setHeight2(fm.getHeight());

      return sortPanel;
   }

   public void setDisplayedTitle(String title) {
      // Works only after construction, since displayedLabel is created during buildLayout.
      displayedLabel.setText(title);
   }

   public void setAvailableTitle(String title) {
      availableLabel.setText(title);
   }

   public Vector getDisplayedItems() {
      // Returns the live Vector, not a copy; changes made through it appear in the list only after
      // the next setListData, for example from a move or addDisplayed.
      return displayedItems;
   }

   public Vector getAvailableItems() {
      return availableItems;
   }

   public void setSortKeys(ObjectComparator sortKeys) {
      // Only later sorts use the new comparator; the list is not sorted again here.
      this.sortKeys = sortKeys;
   }

   private void sortAvailable(SortOrder2 order) {
      // Only the available list can be sorted; the displayed list keeps the order set by the user.
      sortList(availableList, this.getAvailableItems(), order, this.sortKeys);
   }

   /**
    * Sorts the given vector with Sorter and a SortOrderComparator built from the order and
    * comparator, then resets the list data from the same vector.
    */
   private void sortList(JList list, Vector vector, SortOrder2 order, ObjectComparator comparator) {
      // A null list or vector means nothing to sort, and the method returns quietly.
      if (list == null || vector == null) {
         return;
      }

      try {
         if (order == null) {
            // A null order falls back to ascending.
            order = SortOrder2.ASCENDING;
         }
         Sorter.sort(vector, new SortOrderComparator(this, order, comparator));
         list.setListData(vector);
      } catch (Throwable t) {
         // Any failure in sorting is reported and not passed on to the caller.
         ErrorReporter.report(t, getClass(), "Sorting list");
      }
   }

   /**
    * Moves the selected available item to the end of the displayed list, selects it there, and
    * returns it, or returns null when nothing is selected. The available list then selects the
    * item that took its place; if the removed item was the last one, the one before it is
    * selected. With [A,B,C] and C at index 2 selected, the size becomes 2, so index 1 (B) is
    * selected; with B selected, index 1 is now C.
    */
   protected Object moveRight() {
      Object item;
      int selected;

      item = availableList.getSelectedValue();
      if (item == null)
         return null;
      // The index must be read before the removal, since it decides which neighbour gets selected
      // afterwards.
      selected = availableItems.indexOf(item);
      availableItems.removeElement(item);
      availableList.setListData(availableItems);
      displayedItems.addElement(item);
      displayedList.setListData(displayedItems);
      try {
         if (availableItems.size() == selected)
            availableList.setSelectedIndex(selected - 1);
         else
            availableList.setSelectedIndex(selected);
         displayedList.setSelectedValue(item, true);
      } catch (Throwable t) {
         // If selecting by value fails, selectInList finds the item by a linear search instead.
         selectInList(displayedList, displayedItems, item);
      }
      return item;
   }

   /**
    * The reverse of moveRight. A locked item is refused without a message, and a required item
    * brings up the required-items dialog; both return null, so handleAction sends no event.
    */
   protected Object moveLeft() {
      Object item;
      int selected;

      item = displayedList.getSelectedValue();
      if (item == null)
         return null;
      if (lockedItems.contains(item))
         return null;
      if (requiredItems.contains(item)) {
         confirmRequired();   // confirm required objects
         return null;
      }
      selected = displayedItems.indexOf(item);
      displayedItems.removeElement(item);
      displayedList.setListData(displayedItems);
      availableItems.addElement(item);
      availableList.setListData(availableItems);
      try {
         if (displayedItems.size() == selected)
            displayedList.setSelectedIndex(selected - 1);
         else
            displayedList.setSelectedIndex(selected);
         availableList.setSelectedValue(item, true);
      } catch (Throwable t) {
         selectInList(availableList, availableItems, item);
      }
      return item;
   }

   /**
    * Moves every available item, in order, to the end of the displayed list; the available side
    * has no locks, so nothing is held back. Both lists are redrawn once, after the loop.
    */
   public void moveAllRight() {
      Object item;

      while (availableItems.size() > 0) {
         item = availableItems.elementAt(0);
         availableItems.removeElement(item);
         displayedItems.addElement(item);
      }
      availableList.setListData(availableItems);
      displayedList.setListData(displayedItems);
   }

   protected void moveAllLeft() {
      Object item;

      // i advances only past items that stay, because removing an item shifts the next one into
      // slot i. For [L,A,R,B] with L locked and R required: L stays (i=1), A leaves, R stays
      // (i=2), B leaves, giving [L,R] and adding A, B to the available list.
      for (int i = 0; i < displayedItems.size() && displayedItems.size() > 0; ) {
         item = displayedItems.elementAt(i);
         if (!lockedItems.contains(item) && !requiredItems.contains(item)) {
            displayedItems.removeElement(item);
            availableItems.addElement(item);
         } else {
            i++;
         }
      }
      availableList.setListData(availableItems);
      displayedList.setListData(displayedItems);
   }

   /**
    * Moves the selected unlocked item to just after the locked block that lockItem keeps at the
    * front. With two locked items, [L1,L2,A,B,C] and C selected becomes [L1,L2,C,A,B].
    */
   protected Object moveToTop() {
      Object item;

      item = displayedList.getSelectedValue();
      if (item == null)
         return null;
      if (lockedItems.contains(item))
         return null;
      displayedItems.removeElement(item);
      displayedItems.insertElementAt(item, lockedItems.size());
      displayedList.setListData(displayedItems);
      try {
         displayedList.setSelectedValue(item, true);
      } catch (Throwable t) {
         selectInList(displayedList, displayedItems, item);
      }
      return item;
   }

   /**
    * Swaps the selected unlocked item with the one above it. It is refused at index 0, or when the
    * item above is locked, so an unlocked item never moves into the locked block: [L,A,B] with A
    * selected stays as it is, while B selected gives [L,B,A].
    */
   protected Object moveUp() {
      Object item;
      int selected;

      item = displayedList.getSelectedValue();
      if (item == null)
         return null;
      if (lockedItems.contains(item))
         return null;
      // The list's model is built from displayedItems, so the selected index is also the item's
      // position in the vector.
      selected = displayedList.getSelectedIndex();
      if (selected == 0)
         return null;
      if (lockedItems.contains(displayedList.getModel().getElementAt(selected - 1)))
         return null;
      displayedItems.removeElement(item);
      displayedItems.insertElementAt(item, selected - 1);
      displayedList.setListData(displayedItems);
      try {
         displayedList.setSelectedValue(item, true);
      } catch (Throwable t) {
         selectInList(displayedList, displayedItems, item);
      }
      return item;
   }

   /**
    * Swaps the selected unlocked item with the one below it, unless it is already last. Only the
    * item's own lock and position are checked.
    */
   protected Object moveDown() {
      Object item;
      int selected;

      item = displayedList.getSelectedValue();
      if (item == null)
         return null;
      if (lockedItems.contains(item))
         return null;
      selected = displayedList.getSelectedIndex();
      if (selected == displayedItems.size() - 1)
         return null;
      displayedItems.removeElement(item);
      displayedItems.insertElementAt(item, selected + 1);
      displayedList.setListData(displayedItems);
      try {
         displayedList.setSelectedValue(item, true);
      } catch (Throwable t) {
         selectInList(displayedList, displayedItems, item);
      }
      return item;
   }

   /**
    * Moves the selected unlocked item to the end of the displayed list.
    */
   protected Object moveToBottom() {
      Object item;

      item = displayedList.getSelectedValue();
      if (item == null)
         return null;
      if (lockedItems.contains(item))
         return null;
      displayedItems.removeElement(item);
      displayedItems.addElement(item);
      displayedList.setListData(displayedItems);
      try {
         displayedList.setSelectedValue(item, true);
      } catch (Throwable t) {
         selectInList(displayedList, displayedItems, item);
      }
      return item;
   }

   public Object getSelectedAvailable() {
      // Returns null when nothing is selected, instead of reading the selection.
      return availableList.isSelectionEmpty() ? null : availableList.getSelectedValue();
   }

   public Object getSelectedDisplayed() {
      return displayedList.isSelectionEmpty() ? null : displayedList.getSelectedValue();
   }

   public void selectAvailable(Object item) {
      if (item == null)
         return;
      // The true argument also scrolls the list to show the item; a null item leaves the selection
      // as it is.
      availableList.setSelectedValue(item, true);
   }

   public void selectDisplayed(Object item) {
      if (item == null)
         return;
      displayedList.setSelectedValue(item, true);
   }

   /**
    * Matches an action id to a move or query and, when it changes or finds an item, tells the
    * listeners. Most ids are compared by reference with ==, so they match only when the same
    * string instance is passed in, such as a string literal, which Java interns. The two sort ids
    * use equals and match any equal string.
    */
   void handleAction(String actionId) {
      Object object;

      if (actionId == "left") {
         object = this.moveLeft();
         if (object != null) {
            this.fireItemRemoved(object);
         }
      } else if (actionId == "right") {
         object = this.moveRight();
         if (object != null) {
            this.fireItemAdded(object);
         }
      } else if (actionId == "db left") {
         this.moveAllLeft();
         // Sent after every move-all-left, even when every displayed item was locked or required
         // and nothing moved.
         this.fireAllItemsRemoved();
      } else if (actionId == "db right") {
         this.moveAllRight();
         // Also sent when the available list was already empty.
         this.fireAllItemsAdded();
      } else if (actionId == "bottom") {
         object = this.moveDown();
         if (object != null) {
            this.fireItemMovedDown(object);
         }
      } else if (actionId == "db bottom") {
         object = this.moveToBottom();
         if (object != null) {
            this.fireItemMovedToBottom(object);
         }
      } else if (actionId == "top") {
         object = this.moveUp();
         if (object != null) {
            this.fireItemMovedUp(object);
         }
      } else if (actionId == "db top") {
         object = this.moveToTop();
         if (object != null) {
            this.fireItemMovedToTop(object);
         }
      } else if (actionId == "available list item selected") {
         object = this.getSelectedAvailable();
         if (object != null) {
            this.fireLeftItemSelected(object);
         }
      } else if (actionId == "displayed list item selected") {
         object = this.getSelectedDisplayed();
         if (object != null) {
            this.fireRightItemSelected(object);
         }
      } else if (actionId.equals("Sort Ascending")) {
         // Sorting only reorders the available list and tells no listener.
         this.sortAvailable(SortOrder2.ASCENDING);
      } else if (actionId.equals("Sort Descending")) {
         this.sortAvailable(SortOrder2.DESCENDING);
      }
   }

   // === selectInList ===============================================================================
   protected void selectInList(JList list, Vector vector, Object object) {
      if (object == null) {
         return;
      }
      try {
         Object o;

         for (int i = 0; i < vector.size(); i++) {
            o = vector.elementAt(i);
            if (o != null && object.equals(o)) {
               list.setSelectedIndex(i);
               list.ensureIndexIsVisible(i);
               list.repaint();
            }
         }
      } catch (Throwable t) {
         // A failure is reported, and the selection is left as far as the loop got.
         ErrorReporter.report(t, getClass());
      }
   }

   // locked items cannot be removed from the displayed list
   public void lockItem(Object item) {
      if (displayedItems.contains(item)) {
         displayedItems.remove(item);
         displayedItems.insertElementAt(item, 0);
         lockedItems.addElement(item);
         displayedList.setListData(displayedItems);
      }
   }

   // required items cannot be removed from the displayed list;
   // trying to remove one shows a message dialog
   public void requireItems(Vector objects, String title, String message) {
      if (objects != null) {
         this.requiredItems.addAll(objects);
         this.requiredTitle = title;
         this.requiredMessage = message;
      }
   }

   /**
    * The dialog is shown directly on the event thread. From any other thread, a RequiredItemsTask
    * for this panel is passed to SwingUtils.invokeNowOrLater instead.
    */
   private void confirmRequired() {
      if (requiredItems.size() > 0) {
         if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeNowOrLater(new RequiredItemsTask(this));
         } else {
            showConfirmDialog(requiredTitle, requiredMessage);
         }
      }
   }

   /**
    * Checks again that there are required items, since the deferred path may run later. The window
    * is released after buildContent returns.
    */
   void showConfirmDialog(String title, String message) {
      if (requiredItems.size() > 0) {
         MessageWindow alert = new MessageWindow(title, true, MessageWindow.infoLevel, listFont);
         alert.buildContent(this, message, true);
         alert.release();
      }
   }

   /**
    * Passes the state to every child control. setEnabled(true) also re-enables the reorder buttons
    * that setReorderState may have turned off.
    */
   @Override
   public void setEnabled(boolean state) {
      super.setEnabled(state);
      allRightButton.setEnabled(state);
      rightButton.setEnabled(state);
      allLeftButton.setEnabled(state);
      leftButton.setEnabled(state);
      allTopButton.setEnabled(state);
      topButton.setEnabled(state);
      allBottomButton.setEnabled(state);
      bottomButton.setEnabled(state);
      displayedLabel.setEnabled(state);
      availableLabel.setEnabled(state);
      displayedList.setEnabled(state);
      availableList.setEnabled(state);
      ascendingButton.setEnabled(state);
      descendingButton.setEnabled(state);
   }

   // === setReorderState =========================================================================
   public void setReorderState(boolean enabled, String tooltip) {
      allTopButton.setEnabled(enabled);
      allBottomButton.setEnabled(enabled);
      topButton.setEnabled(enabled);
      bottomButton.setEnabled(enabled);
      allTopButton.setToolTipText(tooltip);
      allBottomButton.setToolTipText(tooltip);
      topButton.setToolTipText(tooltip);
      bottomButton.setToolTipText(tooltip);
   }

   /**
    * Listeners are kept in registration order, and the fire methods call them in that order.
    */
   public void addSelectionListener(ItemEventListener listener) { selectionListeners.add(listener); }

   /**
    * Removal is by identity, so an equal but different listener object is not removed.
    */
   public void removeSelectionListener(ItemEventListener listener) { selectionListeners.removeIdentity(listener); }

   /**
    * Calls onAdded on each listener. An Exception from one listener is reported and the loop goes
    * on, so the rest still get the event; an Error is not caught.
    */
   private void fireItemAdded(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onAdded(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - itemAdded");
         }
      }
   }

   /**
    * Calls onRemoved after a single item moves left.
    */
   private void fireItemRemoved(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onRemoved(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - itemRemoved");
         }
      }
   }

   /**
    * After a move-all-right, listeners are told through onClear.
    */
   private void fireAllItemsAdded() {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onClear();
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - allItemsAdded");
         }
      }
   }

   /**
    * After a move-all-left, listeners are told through onReset.
    */
   private void fireAllItemsRemoved() {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onReset();
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - allItemsRemoved");
         }
      }
   }

   /**
    * After a move down, listeners are told through onSelected.
    */
   private void fireItemMovedDown(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onSelected(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - itemMovedDown");
         }
      }
   }

   /**
    * After a move up, listeners are told through onDeselected.
    */
   private void fireItemMovedUp(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onDeselected(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - itemMovedUp");
         }
      }
   }

   /**
    * After a move to the bottom, listeners are told through onUpdated.
    */
   private void fireItemMovedToBottom(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onUpdated(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSeletionPanel - itemMovedToBottom");
         }
      }
   }

   /**
    * After a move to the top, listeners are told through onMoved.
    */
   private void fireItemMovedToTop(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onMoved(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - itemMovedToTop");
         }
      }
   }

   /**
    * A selection in the available list is reported through onEnabled.
    */
   private void fireLeftItemSelected(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onEnabled(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - leftItemSelected");
         }
      }
   }

   /**
    * A selection in the displayed list is reported through onDisabled.
    */
   private void fireRightItemSelected(Object item) {
      ItemEventListener listener;

      for (Iterator it = selectionListeners.iterator(); it.hasNext();) {
         listener = (ItemEventListener) it.next();
         try {
            listener.onDisabled(item);
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "ComponentsV2/CVSSelectionPanel - rightItemSelected");
         }
      }
   }

   public void setDisplayedRenderer(ListCellRenderer renderer) {
      displayedList.setCellRenderer(renderer);
   }

   public void setAvailableRenderer(ListCellRenderer renderer) {
      availableList.setCellRenderer(renderer);
   }

   public void addAvailable(Object item) {
      // No duplicate check is made, so adding an item twice shows it twice.
      availableItems.add(item);
      availableList.setListData(availableItems);
   }

   public boolean removeAvailable(Object item) {
      // Removes only the first equal item, and redraws only when something was removed.
      boolean removed = availableItems.remove(item);
      if (removed) {
         availableList.setListData(availableItems);
      }
      return removed;
   }

   public void replaceAvailable(Object oldItem, Object newItem) {
      // The new item takes the old one's position; if the old item is missing, nothing happens.
      int index = availableItems.indexOf(oldItem);
      if (index < 0) {
         return;
      }
      availableItems.set(index, newItem);
      availableList.setListData(availableItems);
   }

   public void addDisplayed(Object item) {
      // Appends without checking for duplicates.
      displayedItems.add(item);
      displayedList.setListData(displayedItems);
   }

   public boolean removeDisplayed(Object item) {
      // Lock and required status are not checked here; only the move buttons honour them.
      boolean removed = displayedItems.remove(item);
      if (removed) {
         displayedList.setListData(displayedItems);
      }
      return removed;
   }

   public void replaceDisplayed(Object oldItem, Object newItem) {
      // Replaces the first equal item in place, keeping its position.
      int index = displayedItems.indexOf(oldItem);
      if (index < 0) {
         return;
      }
      displayedItems.set(index, newItem);
      displayedList.setListData(displayedItems);
   }
}
