/*
 * Shows a vector of ItemRef entries in a single-selection JList beside four buttons that move the
 * selected entry to the top, up, down or to the bottom. Button commands reach handleAction, which
 * calls a move method. Each move edits the items vector, resets the list data and re-selects the
 * moved entry. Entries pinned by displayFirst sit at the head and are kept in unmovableItems; the
 * move and remove methods never move them, and no other entry can be moved above them.
 * SelectionListener registrations are called by notifyMovementRequested.
 */
package CVS.ui.options;

import CVS.web_support.CVSResources;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Displays a list of items with buttons to reorder them.
 */
public class SelectionPane extends CVS.ComponentsV2.ComponentPanel {

	/**
	 * Mouse listener on the list; destroy detaches it.
	 */
	private DataSourceResolver listener;

	/**
	 * Fire listener shared by all four move buttons.
	 */
	private CellFormatter actions;

	private CVS.ComponentsV2.buttons.BevelButton moveToTopButton, moveUpButton, moveDownButton, moveToBottomButton;

	/**
	 * Backing data of the list, copied from the constructor's vector; every edit is followed by
	 * setListData so the list shows it.
	 */
	private Vector items;

	/**
	 * Entries pinned by displayFirst. They cannot be moved or removed, and they bound how high
	 * moveToTop can place an entry.
	 */
	private Vector unmovableItems;

	private JLabel countLabel;

	private JList itemList;

	/**
	 * SelectionListener instances called by notifyMovementRequested; they are removed by identity.
	 */
	private CVS.collections.ObjectList listeners;

	private Font listFont;


	/**
	 * Builds a move button with a fixed 60 by 25 size; the name given here is the same string that
	 * handleAction compares against.
	 */
	private static CVS.ComponentsV2.buttons.BevelButton createButton(String name, ImageIcon icon, CVS.ComponentsV2.listener.StringActionListener listener2) {
		CVS.ComponentsV2.buttons.BevelButton button = new CVS.ComponentsV2.buttons.BevelButton(name);
		button.setIcon(icon);
		button.addFireListener(listener2);
		button.setFixedSize(60,25);
		return button;
	}

	/**
	 * Fallback selection by equality that selects each index whose element equals
	 * prevSelectedItem, so with duplicates the last match ends up selected; errors are reported,
	 * not thrown.
	 */
	private static void selectItem(JList list, Vector selectedItems, Object prevSelectedItem) {
		if (prevSelectedItem == null)
			return;
		try {
			for ( int i = 0; i < selectedItems.size(); i++) {
				Object item = selectedItems.elementAt(i);
				if (item != null && prevSelectedItem.equals(item)) {
					list.setSelectedIndex(i);
					list.ensureIndexIsVisible(i);
					list.repaint();
				}
			}
		} catch (Throwable t) {
			CVS.util.ErrorReporter.report(t,SelectionPane.class);
		}
	}



	/**
	 * Copies the caller's vector so later edits here leave it alone. initComponents must run
	 * before buildLayout, which lays out the components it creates.
	 */
	SelectionPane(Vector itemsToDisplay, int width, int height) {
		super();
		items = new Vector (itemsToDisplay.size());
		items.addAll(itemsToDisplay);
		unmovableItems = new Vector(1);
		listeners = new CVS.collections.ObjectList(1);
		initComponents();
		buildLayout(width,height);
	}


	/**
	 * Does nothing when canClose() returns true. Otherwise it detaches the listeners from the
	 * buttons and list, disposes the buttons and drops the list and vectors; getSelectedItem,
	 * getSelectedIndex and getItemCount check for those nulls.
	 */
	@Override
	public void destroy() {
		if (canClose())
			return;
		moveToTopButton.removeFireListener(actions);
		moveUpButton.removeFireListener(actions);
		moveDownButton.removeFireListener(actions);
		moveToBottomButton.removeFireListener(actions);
		actions = null;

		moveToTopButton.dispose();
		moveUpButton.dispose();
		moveDownButton.dispose();
		moveToBottomButton.dispose();
		itemList.removeMouseListener(listener);
		listener = null;

		itemList = null;
		items = null;
		unmovableItems = null;

		super.destroy();
	}



	private void initComponents() {
		listFont = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
		// actions must exist before the buttons, because createButton registers it on each one.
		actions = new CellFormatter(this);
		moveToTopButton = createButton("Move To Top",CVSResources.getImage("m"),actions);
		moveUpButton = createButton("Move Up",CVSResources.getImage("^"),actions);
		moveDownButton = createButton("Move Down",CVSResources.getImage("v"),actions);
		moveToBottomButton = createButton("Move To Bottom",CVSResources.getImage("w"),actions);
		countLabel = new CVS.ComponentsV2.AutoSizeLabel("Displayed");
		listener = new DataSourceResolver(this);
		// The list takes the items vector as its initial data.
		itemList = new JList(items);
		itemList.setFont(listFont);
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.addMouseListener(listener);
	}

	private void buildLayout(int width, int height) {
	   // The label row's height is fixed to one line of the list font.
	   FontMetrics metrics = CVS.ComponentsV2.FallbackFont.getMetrics(listFont);
	   CVS.ComponentsV2.ComponentPanel moveButtonsPanel = new CVS.ComponentsV2.ComponentPanel();
	   moveButtonsPanel.setLayout(new BoxLayout(moveButtonsPanel,BoxLayout.Y_AXIS));
	   moveButtonsPanel.add(Box.createVerticalGlue());
	   moveButtonsPanel.add(moveToTopButton);
	   moveButtonsPanel.add(Box.createVerticalGlue());
	   moveButtonsPanel.add(moveUpButton);
	   moveButtonsPanel.add(Box.createVerticalGlue());
	   moveButtonsPanel.add(moveDownButton);
	   moveButtonsPanel.add(Box.createVerticalGlue());
	   moveButtonsPanel.add(moveToBottomButton);
	   moveButtonsPanel.add(Box.createVerticalGlue());
	   Dimension prefSize = new Dimension(width,height);
	   JScrollPane listScrollPane = new JScrollPane(itemList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
	   listScrollPane.setMinimumSize(prefSize);
	   // The maximum width equals the requested width so the scroll pane does not widen, while its
	   // own maximum height is kept.
	   listScrollPane.setMaximumSize(new Dimension(width,listScrollPane.getMaximumSize().height));
	   listScrollPane.setPreferredSize(prefSize);
	   CVS.ComponentsV2.ComponentPanel labelPanel = new CVS.ComponentsV2.ComponentPanel();
	   labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
	   labelPanel.add(Box.createHorizontalGlue());
	   labelPanel.add(countLabel);
	   labelPanel.add(Box.createHorizontalGlue());
	   labelPanel.setHeight2(metrics.getHeight());
	   CVS.ComponentsV2.ComponentPanel listPanel = new CVS.ComponentsV2.ComponentPanel();
	   listPanel.setLayout(new BoxLayout(listPanel,BoxLayout.Y_AXIS));
	   listPanel.add(Box.createVerticalStrut(3));
	   listPanel.add(labelPanel);
	   listPanel.add(Box.createVerticalStrut(3));
	   listPanel.add(listScrollPane);
	   CVS.ComponentsV2.ComponentPanel delegate = new CVS.ComponentsV2.ComponentPanel();
	   delegate.setLayout(new BoxLayout(delegate,BoxLayout.X_AXIS));
	   delegate.add(Box.createHorizontalStrut(5));
	   delegate.add(listPanel);
	   delegate.add(Box.createHorizontalStrut(5));
	   delegate.add(Box.createHorizontalGlue());
	   delegate.add(moveButtonsPanel);
	   delegate.add(Box.createHorizontalGlue());
	   setLayout(new BorderLayout());
	   add(delegate,BorderLayout.CENTER);
	}

	/**
	 * Commands other than the four button names are ignored, and the move methods' boolean results
	 * are discarded.
	 */
	void handleAction(String command) {
		if ("Move To Top".equals(command))
			moveToTop();
		else if ("Move Up".equals(command))
			moveUp();
		else if ("Move Down".equals(command))
			moveDown();
		else if ("Move To Bottom".equals(command))
			moveToBottom();
	}

	/**
	 * Moves the selection to just below the pinned entries, where top counts the leading entries
	 * in unmovableItems. For [A pinned, B, C] with C selected, top is 1 and the result is [A, C,
	 * B]. A selection already at or above top returns false, and a completed move returns true.
	 */
	private boolean moveToTop() {
		ItemRef itemRef = (ItemRef) itemList.getSelectedValue();
		if (itemRef != null && !unmovableItems.contains(itemRef)) {
			int top = 0;
			while (top < items.size() && unmovableItems.contains(items.elementAt(top)))
				top++;
			if (itemList.getSelectedIndex() <= top) {
				return false;
			}
			else {
				items.removeElement(itemRef);
				items.insertElementAt(itemRef,top);
				itemList.setListData(items);
				// If setSelectedValue throws, selectItem re-selects the entry by equality instead.
				try {
					itemList.setSelectedValue(itemRef,true);
				} catch (Throwable t) {
					selectItem(itemList, items,itemRef);
				}
				return itemRef != null;
			}
		} else {
			return false;
		}
	}

	/**
	 * Moves the selection up one place by removing it and reinserting it at index-1. It refuses at
	 * index 0 or when the entry above is pinned, so [A pinned, B] with B selected stays as it is.
	 */
	private boolean moveUp() {
		ItemRef itemRef = (ItemRef) itemList.getSelectedValue();
		if (itemRef != null && !unmovableItems.contains(itemRef)) {
			int index = itemList.getSelectedIndex();
			if (index == 0) {
				return false;
			} else if(unmovableItems.contains(itemList.getModel().getElementAt(index-1))){
				return false;
			}else{
				items.removeElement(itemRef);
				items.insertElementAt(itemRef,index-1);
				itemList.setListData(items);
				try {
					itemList.setSelectedValue(itemRef,true);
				} catch (Throwable t) {
					selectItem(itemList, items,itemRef);
                }
				return itemRef != null;
			}
		}
		return false;
	}


	/**
	 * Reinserts the selection at index+1 after removing it, so [B, C, D] with B selected becomes
	 * [C, B, D]; the last entry returns false.
	 */
	private boolean moveDown() {
		ItemRef itemRef = (ItemRef) itemList.getSelectedValue();
		if (itemRef != null && !this.unmovableItems.contains(itemRef)) {
			int index = itemList.getSelectedIndex();
			if (index == items.size()-1) {
				return false;
			}
			else {
				items.removeElement(itemRef);
				items.insertElementAt(itemRef,index+1);
				itemList.setListData(items);
				try {
					itemList.setSelectedValue(itemRef,true);
				} catch (Throwable t) {
					selectItem(itemList, items,itemRef);
				}
				return itemRef != null;
			}
		} else {
			return false;
		}
	}

	/**
	 * Appends the selection at the end; an entry that is already last is removed and re-added in
	 * the same place, and the method still returns true.
	 */
	protected boolean moveToBottom() {
		ItemRef itemRef = (ItemRef) itemList.getSelectedValue();
		if (itemRef != null && !unmovableItems.contains(itemRef)) {
			items.removeElement(itemRef);
			items.addElement(itemRef);
			itemList.setListData(items);
			try {
				itemList.setSelectedValue(itemRef,true);
			} catch (Throwable t) {
				selectItem(itemList, items,itemRef);
			}
			return itemRef != null;
		} else {
			return false;
		}
	}

	/**
	 * Calls each listener in turn; a failure is reported and the remaining listeners are still
	 * called.
	 */
	final void notifyMovementRequested() {
		java.util.Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			SelectionListener listener2 = (SelectionListener)iterator.next();
			try {
				listener2.onMovementRequested();
			} catch (Throwable t) {
				CVS.util.ErrorReporter.report(t,getClass(),"Selection Pane second diplayed list - notify movement requested");
			}
		}
	}


	/**
	 * Reports the error and returns false if the membership test throws.
	 */
	private boolean isUnmovable(ItemRef item) {
		boolean isUnmovable = false;
		try {
			isUnmovable = unmovableItems.contains(item);
		} catch (Throwable t) {
			CVS.util.ErrorReporter.report(t,getClass(), "Selection pane second displayed items list - is item " + item.getName() + " unmovable");
		}
		return isUnmovable;
	}


	/**
	 * Null listeners are ignored.
	 */
	public void addListener(SelectionListener listener2) {
		if (listener2 == null)
			return;
		listeners.add(listener2);
	}


	public void removeListener(SelectionListener listener2) {
		if (listener2 == null)
			return;
		listeners.removeIdentity(listener2);
	}

	public void setCountText(String countText) {
		if (countText == null)
			return;
		JLabel label = countLabel;
		if (label == null)
			return;
		label.setText(countText);
	}

	/**
	 * Only an entry already in the list is pinned: it moves to index 0 and joins unmovableItems.
	 * Pinning A and then B gives [B, A, ...] with both entries pinned.
	 */
	public void displayFirst(ItemRef itemRef) {
		if (items.contains(itemRef)) {
			items.remove(itemRef);
			items.insertElementAt(itemRef,0);
			unmovableItems.addElement(itemRef);
			itemList.setListData(items);
		}
	}

	public void addItem(ItemRef itemRef) {
		if (itemRef == null)
			return;
		items.add(itemRef);
		itemList.setListData(items);
	}

	/**
	 * Null and pinned entries are ignored; an absent entry leaves the items unchanged, but the
	 * list data is still reset.
	 */
	public void removeItem(ItemRef itemRef) {
		if (itemRef == null)
			return;
		if (unmovableItems.contains(itemRef))
			return;
		items.remove(itemRef);
		itemList.setListData(items);
	}

	/**
	 * Removes every entry not in unmovableItems. It advances i only past kept entries, because
	 * each removal shifts the rest left, so [A pinned, B, C] becomes [A].
	 */
	public void clearMovable() {

		Vector items1 = items;
		if(items1==null||items1.size()==0) return;
		for (int i = 0;(i<items1.size())&&(items1.size()>0);){
			ItemRef item= (ItemRef) items1.elementAt(i);
			if (!unmovableItems.contains(item)) items1.removeElement(item);
			else i++;
		}
		itemList.setListData(items1);
	}


	public JList getList() {
		return itemList;
	}


	public ItemRef getSelectedItem() {
		return itemList != null ? (ItemRef)itemList.getSelectedValue() : null;
	}

	public int getSelectedIndex() {
		return itemList != null ? itemList.getSelectedIndex() : -1;
	}

	public int getItemCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Indexes outside 0 to count-1 are ignored.
	 */
	public void setSelectedIndex(int index) {
		if (index < 0)
			return;
		if (index >= getItemCount())
			return;
		JList theList = itemList;
		if (theList == null)
			return;
		theList.setSelectedIndex(index);
	}

	/**
	 * Appends, in the given order, each non-null entry that is not already present by equals, then
	 * refreshes the list once.
	 */
	public void addItems(Vector additions) {
		if (additions == null || additions.size() < 0)
			return;
		Vector v = items;
		if (v == null)
			return;
		for (int n = 0; n < additions.size(); n++) {
			ItemRef itemRef = (ItemRef)additions.elementAt(n);
		   if (itemRef != null) {
		   	if (!v.contains(itemRef)) {
		   		v.add(itemRef);
		   	}
		   }
		}
		itemList.setListData(v);
	}

	/**
	 * Returns the live backing vector, not a copy.
	 */
	public Vector getItems() {
		return items;
	}
}
