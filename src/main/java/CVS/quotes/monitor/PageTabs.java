/*
 * Tabbed pane of quote monitor pages, with a right-click menu to add, rename or remove a tab and
 * to open a tab list window. Selecting, removing, moving and renaming a tab each record a
 * before/after pair in UndoManager. Recording is blocked while the base pane does the work, so
 * only that pair is added. Only the selected tab's table model goes to the front text layer, and
 * only while the display mode is front; the others go to back. Highlights are reset once settings
 * are loaded.
 */
package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.InputWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.ComponentsV2.tabs.MousePressHandler;
import CVS.ComponentsV2.tabs.TabSelectWindow;
import CVS.cache.TextLayer;
import CVS.i18n.Messages;
import CVS.undo3.AddTabAction;
import CVS.undo3.RemoveTabAction;
import CVS.undo3.RenameTabAction;
import CVS.undo3.SelectTabAction;
import CVS.undo3.SwitchTabAction;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.UndoManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.DefaultTableColumnModel;

/**
* Extends {@link CloseAndMaxTabbedPane}, 
* implements QuoteMonitor specific add-ons such as popup menu and other tab operations
*/
class PageTabs extends CloseAndMaxTabbedPane implements ActionListener {
	    
    private JPopupMenu popupMenu;
    private JMenuItem tabsMenuItem;
    private DefaultTableColumnModel columnModel;
    private TextLayer displayMode = TextLayer.FORE;   
    private AbstractContentPane tabModel;
    private boolean closing = false;
    private boolean settingsLoaded;
    
    
	public PageTabs(AbstractContentPane tabModel, DefaultTableColumnModel columnModel){
	  super(true, 1+2);
      this.tabModel = tabModel;
	  this.columnModel = columnModel;

      //init popup menu
      Action addAction = tabModel.getAction("Add Tab");
      // The menu items reuse the content pane's Add, Rename and Remove Tab actions, so their
      // enabled state follows that action model; the Tabs item opens the selection window through
      // actionPerformed.
      popupMenu = new JPopupMenu();
      JMenuItem addTabMenuItem = new JMenuItem(addAction);
      Font f = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
      addTabMenuItem.setFont(f);
      popupMenu.add(addTabMenuItem);

      Action renameAction = tabModel.getAction("Rename Tab");
      JMenuItem renameTabMenuItem = new JMenuItem(renameAction);
      renameTabMenuItem.setFont(f);
      popupMenu.add(renameTabMenuItem);

      Action removeAction = tabModel.getAction("Remove Tab");
      JMenuItem removeTabMenuItem = new JMenuItem(removeAction);
      removeTabMenuItem.setFont(f);
      popupMenu.add(removeTabMenuItem);

      popupMenu.addSeparator();
      tabsMenuItem = new JMenuItem(Messages.getMessage("News", "Tabs..."));
      tabsMenuItem.setFont(f);
      tabsMenuItem.addActionListener(this);
      popupMenu.add(tabsMenuItem);
	}
	
	
	/**
	 * Presses on the tab strip are handed to the handler.
	 */
	public void addClickListener(final MousePressHandler handler){
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				handler.onMousePress(e);
			}
		});
	}

	/**
	 * Shows or hides the close button of the tabs (setScrollButtonsVisible switches it).
	 */
	/**
	 * Whether the tab strip is shown; saved with the monitor settings and restored from them.
	 */
	private boolean tabsShown = true;

	public boolean areTabsShown(){
		return tabsShown;
	}

	public void setTabsShown(boolean shown){
		// A repeat call with the current value skips the revalidate and repaint.
		if (tabsShown == shown) {
			return;
		}
		tabsShown = shown;
		revalidate();
		repaint();
	}

	public void setCloseable(boolean closeable){
		setScrollButtonsVisible(closeable);
	}

	public void close(){
	    // The closing flag is never cleared, so close runs at most once per instance.
	    if (closing)
	        return;
	    // Undo recording is blocked so that disposing and removing pages adds no undoable actions;
	    // unblock runs after the catch, so a reported exception still releases it.
	    UndoManager.ensureInstance().block();
	    try{
		    closing = true;
	        for (int i = 0; i < getTabCount(); i++){
			  QuoteMonitorPanel p = pageAt(i);
			  if (p != null)
			      p.dispose();
		    }
		     
		    if (tabsMenuItem != null){
			    tabsMenuItem.removeActionListener(this);
			    tabsMenuItem = null;
		    }
		    // After this the popup menu, display mode and tab model are null. Later tab operations
		    // record no undo, and updateActivation puts every table in the back layer.
		    popupMenu = null;
		    
		    displayMode = null;
		    this.tabModel = null;
		    removeAll();
		}catch(Exception e){
		    ErrorReporter.report(e, this.getClass());
		}
	    UndoManager.ensureInstance().unblock();

	}
	
	
	@Override
	protected void mouseClicked2(MouseEvent e){
	   if (e.getButton() == MouseEvent.BUTTON3){
	      // A right-click opens the popup in the tab viewport, shifted left by the popup
	      // location's x and raised by the menu height so it appears above the cursor.
	      int sp = getPopupLocation().x;
		  popupMenu.show(tabViewport, e.getX() - sp, e.getY() - popupMenu.getHeight());
	   }
	}
	
	
    @Override
    public void selectTab(int tabIndex){
	    // An undo pair is recorded only when a tab was already selected, no drag is in progress
	    // and a content pane is attached. The base selection runs with recording blocked, and the
	    // two SelectTabAction objects hold the titles selected before and after.
	    if (getSelectedIndex() >= 0){
            SelectTabAction a1 = null;      
	        if (!dragging) {      
	            if (tabModel != null){
		            a1 = new SelectTabAction(tabModel.getFrameName(), getTitleAt(getSelectedIndex()));
	                UndoManager.ensureInstance().block();
	                super.selectTab(tabIndex);
		            SelectTabAction a2 = new SelectTabAction(tabModel.getFrameName(), getTitleAt(getSelectedIndex()));
	                UndoManager.ensureInstance().unblock();
		            UndoManager.ensureInstance().addUndoable(a1, a2);
	            }else
	                super.selectTab(tabIndex);
            }else
                super.selectTab(tabIndex);
       }else
             super.selectTab(tabIndex);
       // Every path then updates the table layers and the cell selection mode.
       updateActivation();
       updateCellSelection();
    }
    
    
    private void updateCellSelection(){
        // Column selection is cleared on each tab change, and cell selection is enabled only when
        // the newly current page has a multi-selection.
        columnModel.getSelectionModel().clearSelection();
        QuoteTable table = currentPage().getTable();
        if (!currentPage().hasMultiSelection())
	        table.setCellSelectionEnabled(false);
	    else
	        table.setCellSelectionEnabled(true);
    }
    
	
	@Override
	public void removeTabAt(int index){
	  
	  // The title, page and frame name are read before removal, because afterwards the index no
	  // longer refers to this tab; the AddTabAction keeps the old index.
	  if (index >= 0 && index < getTabCount()){
	  
	   String modelUid = null; 
	   if (tabModel != null)
	        modelUid = tabModel.getFrameName();
	      
	   String tabName = getTitleAt(index);
	   QuoteMonitorPanel page = pageAt(index);
	   AddTabAction a1 = new AddTabAction(modelUid, tabName, index, false);
	   
	   // The page is disposed first, then the base removal runs with undo blocked; the pair is
	   // recorded only if a frame name was available.
	   if (page != null)
	      page.dispose();

       UndoManager.ensureInstance().block();
	   super.removeTabAt(index);   
	   UndoManager.ensureInstance().unblock();
       RemoveTabAction a2 = new RemoveTabAction(modelUid, tabName);
       if (modelUid != null)
           UndoManager.ensureInstance().addUndoable(a1, a2);

	   updateActivation(); 
	  }
	   // This runs even for an out-of-range index. With one tab left, the Remove Tab action is
	   // disabled: removing index 0 from two tabs leaves one and disables Remove.
	   if (getTabCount() == 1 && (tabModel != null))
	       tabModel.getActionModel().setActionEnabled("Remove Tab", false);
    }


	public void addTab(String title, QuoteMonitorPanel panel){
	   try{
         super.addTab(title, panel);
         // The first tab is selected without selectTab, so its model is brought to the front here.
         updateActivation();
         // Before settings load, highlights are left alone, because onSettingsLoaded resets them
         // on every tab at once.
         if (settingsLoaded){
	        QuoteTableModel qm = panel.getQuoteModel();
	        if (qm != null)
	          qm.resetHighlights();
         }
        }catch(Throwable e){ErrorReporter.report(e, this.getClass(), "QM - tab inserted: " + title);}
	
	}
	
	
	public void insertTab(String title, QuoteMonitorPanel panel, int tabIndex){
	 // Any Throwable from the insert is reported with the tab title rather than thrown.
	 try{
         super.addTabAt(title, panel, tabIndex);
         if (settingsLoaded){
	        QuoteTableModel qm = panel.getQuoteModel();
	        if (qm != null)
	          qm.resetHighlights();
         }
        }catch(Throwable e){ErrorReporter.report(e, this.getClass(), "QM - tab inserted: " + title);} 

	
	}
    
    
	public boolean removeTabSafely(int index){
	 
       try{
	       // Returns false for an out-of-range index or a reported exception, and true once
	       // removeTabAt returns.
	       if (index < 0 || index >= getTabCount())
	           return false;
           removeTabAt(index);
	       return true;
	   }catch(Exception e){
		   	  ErrorReporter.report(e, getClass());
	   }       
	   return false;
	}
		
		
	public void setMenuFont(Font f){
	      for (int i = 0; i < popupMenu.getComponentCount(); i++)
	         popupMenu.getComponent(i).setFont(f);
	}
	
	
	public void updateActivation(){
	   try{
	     // Example: in front mode with three tabs and index 1 selected, tab 1 gets FORE and tabs 0
	     // and 2 get BACK. In any other mode, or with no selection (-1), all three get BACK.
	     boolean foreMode = (displayMode == TextLayer.FORE);
	     int sel = getSelectedIndex();
	     for (int i = 0; i < getTabCount(); i++){
	        QuoteTableModel qm = pageAt(i).getQuoteModel();
	        if (qm != null)
	            if (foreMode && i == sel)
	                qm.setMode(TextLayer.FORE);
	            else
	                qm.setMode(TextLayer.BACK);
	     }
	     
	   }catch(Throwable e){ErrorReporter.report(e, getClass(), "QM:update tables activation status");}
	}
	   

	public void onSettingsLoaded(){
	  try{
	   // The flag is set first so that pages added from now on reset their own highlights in
	   // addTab or insertTab.
	   settingsLoaded = true;
       for (int i = 0; i < getTabCount(); i++){
	      QuoteMonitorPanel p = (QuoteMonitorPanel)getComponentAt(i);
	      QuoteTableModel qm = p.getQuoteModel();
	      if (qm != null)
	          qm.resetHighlights();
       }
      }catch(Throwable e){ErrorReporter.report(e, this.getClass(), "QM: notify settings load completed");}
	
	}

	
	@Override
	protected boolean moveTab(int fromIndex, int toIndex){
	  String tabName = null;
	  // The title is captured before the move because fromIndex may point at another tab
	  // afterwards. An undo pair with the old and new index is recorded only when the base move
	  // succeeded.
	  if (fromIndex >= 0 && fromIndex < getTabCount())
	      tabName = getTitleAt(fromIndex);
	  if (super.moveTab(fromIndex, toIndex)){
	      if (tabName != null){
		      if (tabModel != null){         
		         SwitchTabAction a1 = new SwitchTabAction(tabModel.getFrameName(), tabName, fromIndex);
	             SwitchTabAction a2 = new SwitchTabAction(tabModel.getFrameName(), tabName, toIndex);
	             UndoManager.ensureInstance().addUndoable(a1, a2);
	          }
	       }  
	       return true;
       }
	   return false;
	}
	   
	
	public void moveTabTo(String tabName, int toIndex){
        // An unknown name gives -1, which leaves tabName null in moveTab, so no undo pair is
        // recorded.
        int fi = indexOfTab(tabName);
        moveTab(fi, toIndex);
     }  


     public void renameTabAt(int index){
        try{
	       HashMap hm = new HashMap(1);
           hm.put("semiColumn", ":");
	       String prevName = getTitleAt(index);
	       String msg  = Messages.getMessage("QuotesMonitor", "id_tab_name", hm);
	       InputWindow iw = new InputWindow(Messages.getMessage("QuotesMonitor", "Change tab name"), msg, prevName);
           iw.showPopupOnTop(this, true);
	      if (iw.isConfirmed()){
		     String newTab = iw.getInputText();
 		     // An unchanged name does nothing, and a name any tab already holds brings up an error
 		     // window. Otherwise the new title goes through setStatus, with an undo pair when a
 		     // content pane is attached.
 		     if (!newTab.equals(prevName)){ 
				   //check whether the new name is already taken
				   boolean exists = false;
				   for (int i = 0; i < getTabCount(); i++)
					  if (getTitleAt(i).equals(newTab)){
						 exists = true;
						 break;
					  }
			
			
				   if (!exists){
				         if (index > -1 && index < getTabCount()){
					         String oldName = getTitleAt(index);
				             if (tabModel != null){
				                 UndoManager.ensureInstance().block();
					             setStatus(index, newTab);
					     
					             RenameTabAction a1 = new RenameTabAction(tabModel.getFrameName(), newTab, oldName);
					             RenameTabAction a2 = new RenameTabAction(tabModel.getFrameName(), oldName, newTab);
					             UndoManager.ensureInstance().unblock();
					             UndoManager.ensureInstance().addUndoable(a1, a2);
				             }else
				                 setStatus(index, newTab);
				        }
				    } else{
						HashMap hm2 = new HashMap(1);
				        hm2.put("tabName", newTab);
						String _msg = Messages.getMessage("General", "id_tab_exists", hm2);
						MessageWindow mv = new MessageWindow(_msg, MessageWindow.errorLevel);
                        mv.showPopupTitled(this, Messages.getMessage("General", "Renaming Error"), true);
                        mv.destroy();
                    }//else 
				 }//change? 
			}//confirmed? 
			
			iw.destroy();
		}catch(Exception e){ErrorReporter.report(e, this.getClass());}
	}


    public void renameTab(String oldName, String newName){
       // Unlike renameTabAt, there is no dialog and no duplicate-name check; an unknown old name
       // gives -1 and nothing happens.
       int index = indexOfTab(oldName); 
       //rename tab
       if (index > -1 && index < getTabCount()){
	          if (tabModel != null){
	              UndoManager.ensureInstance().block();
	              setStatus(index, newName);
	     
	              RenameTabAction a1 = new RenameTabAction(tabModel.getFrameName(), newName, oldName);
	              RenameTabAction a2 = new RenameTabAction(tabModel.getFrameName(), oldName, newName);
	              UndoManager.ensureInstance().unblock();
	              UndoManager.ensureInstance().addUndoable(a1, a2);
	          }else
	              setStatus(index, newName);
	     }  
	}


	/** opens the tab selection window */
	@Override
	public void actionPerformed(ActionEvent e){

	    // The selection window routes activate, close and rename back through a PageTabListener,
	    // and it is destroyed once showPopupOnTop returns.
	    TabSelectWindow ts = new TabSelectWindow(this);
		ts.setTitle(Messages.getMessage("QuotePages", "menu_tabs"));
		ts.addListener(new PageTabListener(this));
		CVSApplication ap = CVSApplication.getInstance();
	    ts.showPopupOnTop(ap.getWorkspacesFrame(), true);
	   
	    ts.destroy();
	}
	    

	/**
	 * The frame name of the content pane that holds these tabs; null once the tabs are closed.
	 */
	public String getContentPaneId(){
	  // Reading the field once into a local keeps the null check and the call on the same
	  // reference even if close clears the field in between.
	  AbstractContentPane model = tabModel;
	  return (model != null) ? model.getFrameName() : null;
	}

	public synchronized QuoteMonitorPanel currentPage(){
		try{
			Component c = getSelectedComponent();
			// Returns null when nothing is selected or the selected component is not a
			// QuoteMonitorPanel.
			if (!(c instanceof QuoteMonitorPanel))
			    return null;
			return (QuoteMonitorPanel)c;
		}catch(Exception e){ErrorReporter.report(e, this.getClass());  return null;}
	}
	
	
	/** returns QuoteMonitorPanel or NULL */
	public synchronized QuoteMonitorPanel pageAt(int index){
	  try{
	      if (index < 0 || index >= getTabCount())
	          return null;
	      Component comp = getComponentAt(index);
	      if (comp == null || (!(comp instanceof QuoteMonitorPanel)))
	          return null;
	      return (QuoteMonitorPanel)comp;
	  }catch(Exception e){ErrorReporter.report(e, this.getClass()); return null;}
	  
	}
	
	
	public synchronized QuoteMonitorPanel pageNamed(String tabName){
	    try{
	        // A missing name gives -1, which pageAt turns into null.
	        int i = indexOfTab(tabName);
	        return pageAt(i);
	    }catch(Exception e){ErrorReporter.report(e, this.getClass()); return null;}
	}
	
	
	public void setDisplayMode(TextLayer mode){
	    // A null mode or the current mode is ignored; a change re-runs updateActivation.
	    if (mode == null || displayMode == mode)
	        return;
	    this.displayMode = mode;
	    updateActivation();
	}
	

	public synchronized boolean hasTab(String tabName){
	       try{
		       // Matches exact, case-sensitive titles; a reported exception yields false.
		       boolean exists = false;
		       int cnt = getTabCount();
		       for (int i = 0; i < cnt; i++)
				  if (getTitleAt(i).equals(tabName)){
					 exists = true;
					 break;
				  }
		       return exists;
		   }catch(Exception e){
		   	   ErrorReporter.report(e, getClass());
		   	   return false;
		   }
	}
	
	
	public synchronized int indexOfTab(String tabName){
	   try{
	      // Returns the first matching index, or -1 when none matches or an exception, such as one
	      // from a null name, is reported.
	      for (int i = 0; i < getTabCount(); i++)
	         if (tabName.equals(getTitleAt(i)))
	           return i;
	   }catch(Exception e){
	       ErrorReporter.report(e, getClass());
	       return -1;     
	   }
	   return -1;
	}	

	
	public void removeSelectedTab(){
		// With no selection the index is -1, so removeTabAt removes nothing but still runs its
		// last-tab check.
		removeTabAt(getSelectedIndex());
	}
	
	
	public synchronized String selectedTabName(){
	    if (getSelectedIndex() < 0 || getSelectedIndex() >= getTabCount())
		    return null;
		return getTitleAt(getSelectedIndex());
	}

   
    public void refreshPages(){
	   int cnt = getTabCount();
       for (int i = 0; i < cnt; i++){
            QuoteMonitorPanel page = pageAt(i);
            if (page != null){
                page.saveView();               
                page.restoreView();
            }
       }
    }

}
