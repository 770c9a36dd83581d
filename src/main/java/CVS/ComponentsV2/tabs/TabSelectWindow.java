/*
 * Shows a popup that lists a CloseAndMaxTabbedPane's tab titles beside Activate, Delete, Rename
 * and OK buttons. Button clicks arrive through ButtonActionListener, selection changes through
 * SelectionListener, and Escape through the keyboard manager; all of them call back into this
 * window. Activate, rename and delete are passed to every registered TabListener in turn, and the
 * list is rebuilt from the model whenever a listener reports a rename or close. Which buttons are
 * enabled follows the selection count and the renameEnabled and deleteEnabled flags.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 *
 * Window to browse through tabs
 *
 */
public class TabSelectWindow extends PopupContent {


  private JButton activateButton;

  private JButton renameButton;
  /**
   * When false, the Rename button is disabled whatever is selected.
   */
  private boolean renameEnabled;

  private JButton deleteButton;
  /**
   * When false, the Delete button is disabled whatever is selected.
   */
  private boolean deleteEnabled;
  private JButton closeButton;

  private JList tabList;
  /**
   * Registered TabListener instances in a raw Vector, cast back on each notification and called in
   * registration order. Duplicates are allowed, so a listener added twice is called twice.
   */
  private Vector listeners;

  TabMouseListener mouseHandler;
  SelectionListener selectionHandler;
  ButtonActionListener actionHandler;
  /**
   * The source of tab titles and of the selected index, read when the list is rebuilt or the popup
   * opens.
   */
  private CloseAndMaxTabbedPane model;


    /**
     * Constructs a tab selection window.
     *
     * @param  model  the tabs list to display
     */
    public TabSelectWindow (CloseAndMaxTabbedPane model) {

    	// Any exception while building the window is reported through ErrorReporter and not
    	// rethrown.
    	try {

    		this.model = model;    	
    		renameEnabled = true;
    		deleteEnabled = true;
	
    		listeners = new Vector();
			tabList = new JList();

			mouseHandler = new TabMouseListener(this);
			selectionHandler = new SelectionListener(this);
			tabList.addMouseListener(mouseHandler);
			tabList.getSelectionModel().addListSelectionListener(selectionHandler);
			// Multiple selection is what lets Delete close several tabs at once.
			tabList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			activateButton = new JButton(Messages.getMessage("News", "Activate"));
			renameButton = new JButton(Messages.getMessage("News", "Rename"));
			deleteButton = new JButton(Messages.getMessage("News", "Delete"));
			closeButton = new JButton(Messages.getMessage("Properties", "OK"));
			
			// These strings must match the ones ButtonActionListener compares. "Close Dialog" is
			// also the keyboard action that TabWindowCloseListener handles.
			activateButton.setActionCommand("Activate Workspace");
			renameButton.setActionCommand("Rename Workspace");
			deleteButton.setActionCommand("Delete Workspace");
			closeButton.setActionCommand("Close Dialog");

			actionHandler = new ButtonActionListener(this); 
			activateButton.addActionListener(actionHandler);
			renameButton.addActionListener(actionHandler);
			deleteButton.addActionListener(actionHandler);
			closeButton.addActionListener(actionHandler);
                
			Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
			tabList.setFont(font);
			activateButton.setFont(font);
			renameButton.setFont(font);
			deleteButton.setFont(font);
			closeButton.setFont(font);

			FontMetrics fontMetrics = activateButton.getFontMetrics(font);
			int maxWidth = 0;
			// For example, max ascent 12 and height 16 give a row height of 28.
			int rowHeight = fontMetrics.getMaxAscent() + fontMetrics.getHeight();
                

			// Only the three action labels are measured. All four buttons, OK included, get the
			// widest of those widths plus 40; for example, a widest label of 60 gives 100.
			if (fontMetrics.stringWidth(activateButton.getText())>maxWidth) {
				maxWidth = fontMetrics.stringWidth(activateButton.getText());
			}
			if (fontMetrics.stringWidth(renameButton.getText())>maxWidth) {
				maxWidth = fontMetrics.stringWidth(renameButton.getText());
			}
			if (fontMetrics.stringWidth(deleteButton.getText())>maxWidth) {
				maxWidth = fontMetrics.stringWidth(deleteButton.getText());
			}


			maxWidth+=40;
			Dimension buttonSize = new Dimension(maxWidth, rowHeight);
			// Minimum, preferred and maximum sizes are all set, so BoxLayout neither stretches nor
			// shrinks these components.
			setFixedSize(activateButton, buttonSize);
			setFixedSize(renameButton, buttonSize);
			setFixedSize(deleteButton, buttonSize);
			setFixedSize(closeButton, buttonSize);

			// Must come after the buttons are created, because refreshList sets the Delete
			// button's enabled state.
			refreshList();
			
			final JScrollPane scrollPane = new JScrollPane(tabList);
			setFixedSize(scrollPane, new Dimension(200,290));

			scrollPane.setWheelScrollingEnabled(true);
		
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
		rightPanel.add(Box.createVerticalStrut(5));
		rightPanel.add(activateButton);
		rightPanel.add(Box.createVerticalStrut(5));
		rightPanel.add(deleteButton);
		rightPanel.add(Box.createVerticalStrut(5));
		rightPanel.add(renameButton);
		// The glue absorbs the spare height, which pushes OK to the bottom of the column.
		rightPanel.add(Box.createVerticalGlue());
		rightPanel.add(closeButton);
		rightPanel.add(Box.createVerticalStrut(5));

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(Box.createHorizontalStrut(5));
        this.add(scrollPane);
        this.add(Box.createHorizontalStrut(5));
        this.add(rightPanel);
        this.add(Box.createHorizontalStrut(5));

		// Escape is bound to the "Close Dialog" action while the window is focused.
		// TabWindowCloseListener turns that action into closeDialog.
		final KeyboardManager km = getShortcuts();
		km.addActionListener(new TabWindowCloseListener(this));
		km.registerAction(new KeyActionDescriptor("Close Dialog", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
    			
	} catch (Exception e){
		ErrorReporter.report(e, getClass(),
				"Exception at creating Tab selection window");
	}

}

	/**
     * sets valid ranegs for components
     * @param  component - to set ranges for
     * @param  newDimension - new min/max/pref dimension
     */
    private void setFixedSize(Component component, Dimension newDimension) {

		component.setMinimumSize(newDimension);
		component.setPreferredSize(newDimension);
		component.setMaximumSize(newDimension);
	}

	/**
	 * With nothing selected, updateButtonStates returns early, so the new flag shows only at the
	 * next selection change.
	 */
	protected void setRenameEnabled(boolean enabled) {

		renameEnabled = enabled;
		updateButtonStates();
	}
	
	protected void setDeleteEnabled(boolean enabled) {

		deleteEnabled = enabled;
		updateButtonStates();
	}

    protected JList getTabList() {

        return tabList;
    }

    private void refreshList() {

		// Read before setListData replaces the list model.
		final int activeIndex  = tabList.getSelectedIndex();
		final Vector titleVector = new Vector();
		for (int i = 0; i < model.getTabCount(); i++) {
			titleVector.add(model.getTitleAt(i));
		}
        
		tabList.setListData(titleVector);
		int selectedIndex = activeIndex;
        
		// A stale index falls back to the last entry. For example, index 4 with three titles left
		// selects 2.
		if (activeIndex < 0 || activeIndex >= titleVector.size() ) {
			selectedIndex = titleVector.size() - 1;
		}
		tabList.setSelectedIndex(selectedIndex);
        
		tabList.ensureIndexIsVisible(selectedIndex);

		// Delete needs more than one tab to exist, so the last remaining tab can't be deleted from
		// here.
		deleteButton.setEnabled(deleteEnabled && titleVector.size() > 1);
	}
	
	@Override
	protected void onOpened() {
	
		super.onOpened();
		
		tabList.setSelectedIndex(model.getSelectedIndex());
		// Setting an unchanged selection fires no event. Stepping through the previous index
		// forces selection events, so the button states are recomputed.
		if (tabList.getSelectedIndex() == model.getSelectedIndex()) {
			// select the previous index first so the active index is selected anew
			tabList.setSelectedIndex(model.getSelectedIndex() - 1);
			tabList.setSelectedIndex(model.getSelectedIndex());
		}
		
		tabList.ensureIndexIsVisible(model.getSelectedIndex());
	}

	final void closeDialog() {

		closeWindow();
	}

	final void onSelectionChanged() {

		updateButtonStates();
	}

	private void updateButtonStates() {

		try {
    		

			// With no selection, every button keeps its current enabled state.
			if (tabList.getSelectedIndex() < 0) {
				return;
			}

			int selectedCount = tabList.getSelectedIndices().length;
			// Activate and Rename need exactly one selected row. Delete needs at least one row but
			// not all of them; for example, 3 of 5 selected enables Delete and disables the other
			// two.
			boolean singleSelected = (selectedCount==1);

			activateButton.setEnabled(singleSelected);
			
			if (renameEnabled) {
				renameButton.setEnabled(singleSelected);
			} else {
				renameButton.setEnabled(false);
			}
			
			if (deleteEnabled) {
				deleteButton.setEnabled(selectedCount<tabList.getModel().getSize() && selectedCount>0);
			} else {
				deleteButton.setEnabled(false);
			}

			
		} catch (Exception e){
			
			ErrorReporter.report(e, getClass(), "Exception at updtating buttons state");
		}
	}

	final void activateSelectedTab() {

    	try {
	
			// With nothing selected, getSelectedIndex returns -1, which activateTab ignores.
			activateTab(tabList.getSelectedIndex());		
			} catch (Exception e){
				
			ErrorReporter.report(e, getClass(),
					"Exception while selecting tab");
		}
    }

    final void renameSelectedTab() {

    	try {
	
			// getSelectedIndex gives the lowest selected row; Rename is enabled only for a single
			// selection.
			renameTab(tabList.getSelectedIndex());
			
		} catch (Exception e){

			ErrorReporter.report(e, getClass(),
					"Exception while renaming tab");
			
		}
    }

    final void deleteSelectedTabs() {
    
		try {

			int[] indices = tabList.getSelectedIndices();
			// reverse order!
			int[] reverseIndices = new int[indices.length];
	
			// getSelectedIndices is ascending, so {1,3,4} becomes {4,3,1}. A listener that closes
			// tabs in array order then removes higher tabs first, and the lower indices stay
			// valid.
			for (int i = 0; i < indices.length; i++) {
				reverseIndices[i] = indices[indices.length-i-1];
			}

			closeTabs(reverseIndices);
		} catch (Exception e){
			ErrorReporter.report(e, getClass(), "Exception while deleting tab");
		}
    }
    
    /**
     * add regestring module to event - tabs open close
     *
     * @param  tabListener  module to be added to tab list listeners
     */
    
    public void addListener(TabListener tabListener) {
    
    	// Duplicates are not checked.
    	listeners.add(tabListener);            
	}

    
    /**
     * remove regestring module for event of changeTab 
     *
     * @param  mod  module for removing
     */
    public void removeListener(TabListener mod) {

		// Removes only the first matching entry; a listener that was never registered is ignored.
		listeners.remove(mod);            
	}

    /**
     * @param  index desired to be selected
     */
    private void activateTab(int index) {
		
		// A negative index notifies no listener.
		if (index < 0) {
			return;
		}

		TabListener selListener;    
		
		for (Iterator it = listeners.iterator(); it.hasNext(); ) {
			selListener = (TabListener)it.next();
    	
			// A failure in one listener is reported, and the remaining listeners are still called.
			try {
				selListener.activateTab(index);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "ComponentsV2/TabbedPane/TabSelectWindow - activateTab");    			
			}
		}
	}

	/**
     * This is done in similar manner to other functions from TabListener interface:
     * go through the listeners and call function. 
     * If any of the listeners renamed the tab, the list is refreshed.
     *
     * @param  index desired to be rename
     */
    private void renameTab(int index) {
    
		if (index < 0) {
			return;
		}
		
		boolean renamed = false;

		TabListener selListener;    
		for (Iterator it = listeners.iterator(); it.hasNext(); ) {
			selListener = (TabListener)it.next();
    	
			try {
				// |= still calls every listener after one reports a rename, and the list is
				// refreshed once if any did.
				renamed |= selListener.renameTab(index);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "ComponentsV2/TabbedPane/TabSelectWindow - renameTab");    
			}
		}
    	
		if (renamed) {
			refreshList();
		}
	}
    	
	/**
     * @param  indices to be closed
     */   
    private void closeTabs(int[] indices) {

		boolean closed = false;

		TabListener selListener;    
		for (Iterator it = listeners.iterator(); it.hasNext(); ) {
			selListener = (TabListener)it.next();

			try {
				// Every listener gets the same array, even an empty one; the list is refreshed
				// once if any listener reports a close.
				closed |= selListener.closeTabs(indices);
			} catch (Exception e) {
				ErrorReporter.report(e, getClass(), "ComponentsV2/TabbedPane/TabselectWindow - closeTab");
			}
		}
		
		if (closed){
			refreshList();
		}
	}
	
	@Override
	public void release()  {

		// The cleanup runs only when canClose() returns false; otherwise even super.release() is
		// skipped.
		if (canClose()) {
			return;
		}

		try {
			
			tabList.getSelectionModel().removeListSelectionListener(selectionHandler);
			selectionHandler = null;
			tabList.removeMouseListener(mouseHandler);
			mouseHandler = null;
			
			// Dropped only after its listeners are detached, because those removals dereference
			// tabList.
			tabList = null;

			activateButton.removeActionListener(actionHandler);
			renameButton.removeActionListener(actionHandler);
			deleteButton.removeActionListener(actionHandler);
			closeButton.removeActionListener(actionHandler);

			actionHandler = null;
			model = null;

			listeners.removeAllElements();
			// After this, addListener and removeListener can no longer be used.
			listeners = null;
		} catch ( Exception e ) {
			ErrorReporter.report(e, this.getClass(), "Exception at release");
		}

		// The superclass is released after this window's own references are cleared.
		super.release();
	}
}
