/*
 * Hosts the news module inside a workspace frame and turns action keys from the toolbar, key
 * bindings and frame into calls on the NewsTabPanel held in view. createContentPanel creates that
 * panel and destroy disposes it, so nearly every other method assumes it exists and forwards
 * theme, settings, visibility and font events to it. Copy to clipboard and Send Email both build a
 * styled document from the current item's title and description, save it as RTF under the working
 * folder, then copy the bytes or attach the file. Font size commands are recorded as undoable
 * frame visibility pairs, and initSize rewrites the cached default font size within fixed limits.
 */
package CVS.news.ui;

import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.EmailSender;
import CVS.PlatformInfo;
import CVS.SimpleEmailMessage;
import CVS.WrappedException;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.themes.ModuleConfig;
import CVS.collections.ObjectListView;
import CVS.properties.PropertyContainer;
import CVS.util.ClipboardHelper;
import CVS.util.ErrorReporter;
import CVS.util.RtfFileStore;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.KeyStrokes;
import CVS.workspace.ResourceDescriptor;
import CVS.workspace.SettingsStore;
import CVS.workspace.FrameVisibilityTask;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;
import CVS.i18n.Messages;

import java.awt.Font;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Class that represnets the view of the news module.
 */
public class NewsContentPane extends AbstractContentPane
{
    /** The view that will be displayed. */
    NewsTabPanel view; 
        
    
    
    /** 
     * Creates the content pane associated with a news component.
     */    
    public NewsContentPane(ResourceDescriptor rd, SettingsStore store)
    {
        // view is not set here; it is only assigned in createContentPanel, so methods that
        // dereference view rely on the panel having been created first.
        super(rd, store);

        // Disable the inherited actions without an implementation
        ActionManager tb = getActionModel();
        tb.setActionEnabled("Print", false);    
        tb.setActionEnabled("Send Email", false);        
    }


    /** Closes the news pane (on destroy: close() is the hook a frame calls when it shows the pane) */
    public void destroy()
    {
        if( canClose() ) return;
        super.destroy();
        
        try
        {        
            if( view != null )
            {
                view.dispose();
                view = null;
            }
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass());                
        }
    }


    /** Creates the content panel itself. */
    protected JComponent createContentPanel()
    {
        view = new NewsTabPanel(this);
        return view;
    }
    
    
    /** Returns the traversal mode */
    public byte getTraversalMode()
    {
        return 0;
    }


    /**
     * Notification to execute the specified action
     */
    @Override
    protected void handleCommand(String actionKey)
    {
        // actionKey must be non-null because it is the receiver of every equals call; branches are
        // tested in order, the first match wins, and unmatched keys are passed to the base class
        // handler at the end.
        if( actionKey.equals("Go to next tab") ){            
            view.selectAll();
        } else if( actionKey.equals("Go to previous tab") ){
        	view.clearAllSelections();
        } else if( actionKey.equals("Go to tab 1") ){
        	// The tab commands pass a zero-based index, one less than the number in the key: "Go
        	// to tab 1" gives setTabMode(0) and "Go to tab 10" gives setTabMode(9).
        	view.setTabMode(0);
        } else if( actionKey.equals("Go to tab 2") ){
        	view.setTabMode(1);
        } else if( actionKey.equals("Go to tab 3") ){
        	view.setTabMode(2);
        } else if( actionKey.equals("Go to tab 4") ){
        	view.setTabMode(3);
        } else if( actionKey.equals("Go to tab 5") ){
        	view.setTabMode(4);
        } else if( actionKey.equals("Go to tab 6") ){
        	view.setTabMode(5);
        } else if( actionKey.equals("Go to tab 7") ){
        	view.setTabMode(6);
        } else if( actionKey.equals("Go to tab 8") ){
        	view.setTabMode(7);
        } else if( actionKey.equals("Go to tab 9") ){
        	view.setTabMode(8);
        } else if( actionKey.equals("Go to tab 10") ){
        	view.setTabMode(9);
        } else if( actionKey.equals("Preferences") ) { 
            view.showProperties();
        } else if( actionKey.equals("Search News") ) {
        	view.openSearch(true, "");
        } else if( actionKey.equals("Print") ) {
        	new PrintTask2(this, "News - printing").start();
        } else if( actionKey.equals("Increase font size") ) {    
            FrameVisibilityTask task0;
            FrameVisibilityTask task1;
        
        	// Two FrameVisibilityTask objects with opposite flags bracket the font change: false
        	// is captured before onPrepare and true after, and the pair is registered with the
        	// shared UndoManager.
        	task0 = new FrameVisibilityTask(getFrameName(), false);
            onPrepare();
        	task1 = new FrameVisibilityTask(getFrameName(), true);

            UndoManager mgr = UndoManager.ensureInstance();
            mgr.addUndoable(task0, task1);
            
        } else if( actionKey.equals("Decrease font size") ) {
            FrameVisibilityTask task0;
            FrameVisibilityTask task1;
            
            // The mirror of the increase branch: true is captured before onUpdate and false after,
            // then the pair goes to the UndoManager in the same argument order.
            task0 = new FrameVisibilityTask(getFrameName(), true);
            onUpdate();
            task1 = new FrameVisibilityTask(getFrameName(), false);

            UndoManager mgr = UndoManager.ensureInstance();
            mgr.addUndoable(task0, task1);
            
        } else if( actionKey.equals("Displayed News") ) {
        	view.refresh();
        } else if( actionKey.equals("Reset Layout") ) {
        	view.relayout();  
        } else if( actionKey.equals("Delete tab") ) {
        	view.expandAll();   
        } else if( actionKey.equals("Copy to clipboard") ) {  
        	
            // findToolBar returns null when no item is selected, in which case nothing is written
            // or copied.
            StyledDocument subject = findToolBar();

            if (subject != null)
            {
            	String fileName = getFileBaseName();	            
                // The path is the working folder string followed directly by the file name, with
                // no separator added here.
                File wtf = new File(CVSApplication.getWorkingFolder() + fileName );
                saveToFile(subject, wtf);


                // The document is written to disk and read back because the clipboard helper is
                // given RTF bytes from RtfFileStore, not the document itself.
                ClipboardHelper.setRtf(RtfFileStore.getInstance().readBytes(wtf) );  
                
                if (wtf.exists())
                {
                    wtf.delete();
                }
            }
        } else if( actionKey.equals("Send Email") ) {
			
			// Without a current item the email path is skipped silently; refresh then builds the
			// document again and shows its own warnings.
			if( view.getCurrentItem() != null )
            {
				refresh();
			}
        }else if( actionKey.equals("USDA Grain/Livestock Reports") ) { 
        	System.err.println("USDA Grain - Test");
        }
        else if( actionKey.equals("Publish") ) 
        {
            dispatchFrameEvent();
        }
        else 
        {        
            super.handleCommand(actionKey);
        }
    }

    
    /**
     * Builds a short RTF file name from the current item's title by replacing each character of
     * the unexpected set with an underscore and capping the length at 20 characters. Requires a
     * current item, since getCurrentItem is dereferenced without a check.
     */
    private String getFileBaseName()
    {
    	String fileName = view.getCurrentItem().getTitle();
    	String unexpected = " \\/*?<>:";
    	String replacer = "_";      
    	for(int i=0; i<unexpected.length(); i++)
        {
    		// Once a match is found, replace swaps every occurrence of that character at once; for
    		// example "Corn: up/down" becomes "Corn__up_down".
    		for(int j=0; j<fileName.length();j++)
            {
    			if( fileName.charAt(j) == unexpected.charAt(i) )
    				fileName = fileName.replace(unexpected.charAt(i),replacer.charAt(0));
    		}
    	}
    	// Names under 20 characters keep their full text plus .rtf, e.g. "Corn__up_down.rtf"; a
    	// 25-character name keeps its first 20 characters followed by "....rtf".
    	if( fileName.length()<20 )
    		return (fileName + ".rtf");
    	else 
    		return (fileName.substring(0,20) + "....rtf");
    }


    /**
     * Sends the current news item by email as an RTF attachment.
     */
	private void refresh()
    {
	  	// Same document as Copy to clipboard: bold title, a blank line, then the description; null
	  	// means there is no current item.
	  	StyledDocument subject = findToolBar();
        
	  	if( subject != null ) {
	  					
	  		String title = view.getCurrentItem().getTitle();
	  		
	  		// Titles beginning with <html> are refused with a warning instead of being attached.
	  		if (!title.startsWith("<html>"))
            {
	  			HeadlineText.showInfo(Messages.getMessage("General", "id_open_email_client_info"));
				
	  			String m_Subject = HeadlineText.extractTitle(title);
				// The subject is the title as extracted by HeadlineText, and it also names the
				// attachment through sanitizeFileName with an rtf extension.
				String attachmentName = EmailSender.sanitizeFileName(m_Subject, "rtf");

				String file = CVSApplication.getWorkingFolder();
				String path = file + attachmentName;
	  			File attachment = new File(path);

				saveToFile(subject, attachment); 
				
		  		// On macOS the RTF bytes are also placed on the clipboard after the file is saved;
		  		// other platforms only get the file.
		  		if( PlatformInfo.getInstance().isMac() )	
		  			ClipboardHelper.setRtf(RtfFileStore.getInstance().readBytes(attachment));

				// The message carries the file path as a string; unlike the clipboard copy, the
				// saved file is not deleted afterwards.
				SimpleEmailMessage emailMessage = new SimpleEmailMessage(m_Subject, path, true);

				try
                {
					// Only WrappedException is caught; it is reported and the user is warned. Any
					// other exception goes up to the caller of handleCommand.
					EmailSender.sendEmail(emailMessage);					
				} 
                catch (WrappedException e)
                {
                    ErrorReporter.report( e, getClass(), "CVSNewsContentPane - sendEmail() - " + e.getContext() );
                    HeadlineText.showWarning(Messages.getMessage("General", "id_email_fail"));
				}				
		  	}
            else
            {				
		  		HeadlineText.showWarning(Messages.getMessage("General", "id_email_html_fail"));	  			
			}
		} 
        else
        {
			HeadlineText.showWarning(Messages.getMessage("General", "id_email_fail")+ " " + Messages.getMessage("General", "id_email_file_fail"));
		}
	}


    /**
     * Returns the text document for the currently selected item
     */
    private StyledDocument findToolBar()
	{
		// Returns null only when there is no current item; otherwise a new document is built on
		// each call from the item's title and description.
		if (view.getCurrentItem() == null) 
			return null;
		
        StyleContext context = new StyleContext();
        StyledDocument subject = new DefaultStyledDocument(context);
         
        // Set the attributes you want to use
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attributes, "courier new");
        StyleConstants.setBold(attributes, true);

        // Insert the title in bold
        try {

        	// The title is first passed through applyFontSizeFromSettings with the view's print
        	// settings; later inserts use getLength() so they append to the end.
        	subject.insertString(0, HeadlineText.applyFontSizeFromSettings(view.getCurrentItem().getTitle(), view.getPrintSettings()), attributes);
            subject.insertString(subject.getLength(), "\n", attributes);
            subject.insertString(subject.getLength(), "\n", attributes);
         } 
        catch (BadLocationException e) {
            e.printStackTrace();
        	}
        
        // The same attribute set is reused with bold cleared, so the description keeps the family
        // but not bold.
        StyleConstants.setBold(attributes, false);
    	
   try {
    	subject.insertString(subject.getLength(), view.getCurrentItem().getDescription(), attributes);
   
  } catch (BadLocationException e) {
         e.printStackTrace();
     }
    return subject;	
    }

    /**
     * Saves the document to the specified file
     */
    private void saveToFile(StyledDocument subject, File wtf)
    {
        RtfFileStore.getInstance().saveDocument(subject, wtf);        
    }


    /** Applies the specified theme */
    public void onActiveEvent(ModuleConfig conf)
    {
        // conf must be a NewsModuleTheme; any other ModuleConfig fails the cast with
        // ClassCastException before the view is touched.
        NewsModuleTheme tree = (NewsModuleTheme)conf;
        view.applyColors(tree);
    }

    protected void onInactiveEvent(ModuleConfig conf)
    {
        NewsModuleTheme tree = (NewsModuleTheme)conf;
        view.applyModuleColors(tree);
    }

    /** Creates a theme for the specified group id */
    public ModuleConfig createContentFor(String groupId)
    {
        return view.createColorScheme(groupId);
    }



    /** Notification that a new content will be displayed */
    protected void refreshContent()
    {
        view.writeSettings(getSettings().getFileName());
    }

    /** Updates the tree with the data in the file */
    public void updateContent()
    {
        // Returns early when canClose() is true, as do saveContent, setupContent and loadContent;
        // otherwise the view saves its settings under the settings file name.
        if( canClose() ) return;
        view.saveSettings(getSettings().getFileName());
    }

    /** Saves the tree to the file */
    public void saveContent()
    {
        if( canClose() ) return;
        view.setLastRead(getSettings().getFileName());
    }

    /** Sets up the content of the tree */
    protected void setupContent()
    {
        if( canClose() ) return;
        view.reloadHeadlines();
    }

    /** Loads the content into the tree */
    public void loadContent()
    {
        if( canClose() ) return;
    	view.loadDefaults();
    }

    public void onVisibilityChanged(boolean visible)
    {
        // The visibility flag becomes the view's wrap setting, and isDirty below reports that same
        // flag.
        view.setWrapEnabled(visible);
    }


    public boolean isDirty()
    {
        return view.isWrapEnabled();
    }

    public void onActiveChanged(boolean active)
    {
        view.setTextWrapEnabled(active);
    }


    protected void registerKeyActions()
    {
        super.registerKeyActions();
        
        // Alt+1 to Alt+9 select tabs 1 to 9 and Alt+0 selects tab 10, matching the "Go to tab"
        // keys in handleCommand.
        registerKeyBinding(KeyStrokes.alt1.getKeyCode(), KeyStrokes.alt1.getModifiers(), "Go to tab 1");
        registerKeyBinding(KeyStrokes.alt2.getKeyCode(), KeyStrokes.alt2.getModifiers(), "Go to tab 2");
        registerKeyBinding(KeyStrokes.alt3.getKeyCode(), KeyStrokes.alt3.getModifiers(), "Go to tab 3");
        registerKeyBinding(KeyStrokes.alt4.getKeyCode(), KeyStrokes.alt4.getModifiers(), "Go to tab 4");
        registerKeyBinding(KeyStrokes.alt5.getKeyCode(), KeyStrokes.alt5.getModifiers(), "Go to tab 5");
        registerKeyBinding(KeyStrokes.alt6.getKeyCode(), KeyStrokes.alt6.getModifiers(), "Go to tab 6");
        registerKeyBinding(KeyStrokes.alt7.getKeyCode(), KeyStrokes.alt7.getModifiers(), "Go to tab 7");
        registerKeyBinding(KeyStrokes.alt8.getKeyCode(), KeyStrokes.alt8.getModifiers(), "Go to tab 8");
        registerKeyBinding(KeyStrokes.alt9.getKeyCode(), KeyStrokes.alt9.getModifiers(), "Go to tab 9");
        registerKeyBinding(KeyStrokes.alt0.getKeyCode(), KeyStrokes.alt0.getModifiers(), "Go to tab 10");
        // Alt+PageUp and Alt+PageDown send the previous and next tab commands, which handleCommand
        // maps to clearAllSelections and selectAll.
        registerKeyBinding(KeyStrokes.altPageUp.getKeyCode(), KeyStrokes.altPageUp.getModifiers(), "Go to previous tab");
        registerKeyBinding(KeyStrokes.altPageDown.getKeyCode(), KeyStrokes.altPageDown.getModifiers(), "Go to next tab");
    }

    @Override
    public ObjectListView getDefaultSelection()
    {
        return view != null ? view.getSelectedViews() : null;
    }

    /**
     * Returns the settings state of the view.
     */
    public XmlNode createPublishData()
    {
        if(canClose()) return null;
        return view.toXml();
    }
    

    /**
     * Applies the properties on the current content pane.
     */
    public void onActiveEvent(XmlNode properties)
    {
        try
        {
            view.getSettings().loadXml(properties);
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass(), "Load settings from XML");
        }        
    }    
    

    public void setConfigTree(PropertyContainer configTree)
    {
        view.applyProperties(configTree);
    }


    
    /**
     * Creates a snapshot settings for the current subject
     */
    protected XmlNode createSubject()
    {
        // Return only the properties
        return view.getPrintSettings().getStore().getPropertyKind();
    }
    
    
    /**
     * Applies the properties on the subject frame
     */
    protected void onInactiveEvent(XmlNode properties)
    {
        PrintSettings tree = view.getPrintSettings();
        PropertyContainer adapter = tree.getStore();
        // The store is given the new properties before loadSettings reads it, so the settings
        // reload from the updated store.
        adapter.setPropertyKind(properties);
        tree.loadSettings(adapter);            
    }

    @Override
    protected void onPrepare()
    {
        // Called by the "Increase font size" action in handleCommand, between its two undo tasks.
        view.increaseFontSize();
    }

    @Override
    protected void onUpdate()
    {
        // Called by the "Decrease font size" action in handleCommand, between its two undo tasks.
        view.decreaseFontSize();
    }
    
    
    public void applyMenuFont(int next, int style, Font container)
    { 
        super.applyMenuFont(next, style, container);
        view.changeFontSize(next, style, container);
    }
    
    
    public void initSize(int delta)
    {
        try
        {
            String id = "News_default.xml";
    
            // Works on a cached response, not on this pane's view; when nothing is cached under
            // this id the method returns without changes.
            XmlNode result = ServiceLocator.getInstance().getCachedResponse(id);
            if( result == null )
                return;
    
            NewsModule subject = new NewsModule();
            subject.loadXml(result);
            
            PrintSettings settings = subject.getSettings();
            
            int fontSize = Integer.valueOf(settings.getInt("font size")).intValue();
            
            fontSize += delta;

            // The new size is clamped to 9 through 36: 34 with delta 4 gives 36, 10 with delta -3
            // gives 9, 12 with delta 2 gives 14.
            fontSize = Math.max(Math.min(fontSize, 36), 9);
            
            settings.setInt("font size", fontSize);
            
            subject.setSettings(settings);
            // The adjusted settings are set on the module before resetSettings is called on it.
            subject.resetSettings();
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass(), "News content pane - save new default font size");
        }        
    }
}
