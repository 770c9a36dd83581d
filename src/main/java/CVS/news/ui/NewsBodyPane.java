package CVS.news.ui;

import CVS.FeatureGate;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.HtmlEditorPane;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.listener.IndexedValueListener;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.workspace.KeyStrokes;
import CVS.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.InputMap;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Read-only text pane for the body of a news item. It takes its colors and font from the print
 * settings and attaches a settings listener and a mouse listener, so release() must be called to
 * detach them.
 */
class NewsBodyPane extends HtmlEditorPane implements ColumnWidthLookup
{
    /** The pane with all the news */
    private NewsContentPane contentPane;
    
    /** The object responsible to return the width to make the text fit the view */
    private WidthProvider widthProvider;
    /** The properties settings */
    private PrintSettings settings;

    /** aux settings listener */
    private SettingsListener settingsListener;
    /** aux mouse listener */
    private ChartHost mouseListener;
    
    /** Popup menu with the tab options */
    private JPopupMenu popupMenu;
    /** Flag set to true when the tab is hidden */
    private boolean hidden;

    /** The listeners to be notified when the displayed item is changed. */
    private Vector listeners = new Vector();
    

    public NewsBodyPane(NewsContentPane pane, WidthProvider prov, PrintSettings ss)
    {
        this.contentPane = pane;
        this.widthProvider = prov;
        this.settings = ss;
        hidden = false;

        // Setup failures are reported, not thrown, so the pane is still built; updateStyle() below
        // runs either way.
        try
        {
                    
            // Only when the gate allows it, Shift+Delete is bound to the action name "none", so
            // the stroke no longer reaches its default action in this pane.
            if( FeatureGate.isBuildAllowedAT() )
            {
                InputMap inputMap = getInputMap();
                inputMap.put(KeyStrokes.shiftDelete, "none");
            }
            
            setSelectionColor(ThemeColors.SELECTION_BG);
            setSelectedTextColor(ThemeColors.TEXT_COLOR);

            setFont( FontUtils.getEffectiveFont(settings.getFontSettings()) );
            setEditable(false);
            
            settingsListener = new SettingsListener(this);
            settings.addListener(settingsListener);        
            
            mouseListener = new ChartHost(this);
            addMouseListener(mouseListener);    
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass(), "News - create the TXT body pane");        
        }
        
        updateStyle();
    }
    

    /**
     * Release the resources associated with this TXT body pane
     */
    public void release()
    {
        // Each field is checked before use and nulled after, so calling release() a second time
        // does nothing more.
        try
        {
            if( listeners != null )
            {
                listeners.removeAllElements();
                listeners = null;
            }
            
            if( mouseListener != null )
            {
                removeMouseListener(mouseListener);
                mouseListener = null;
            }
            
            if( settings != null )
            {
                // The listener is removed before the settings reference is dropped, so the
                // settings no longer hold this pane or call updateStyle on it.
                settings.removeListener(settingsListener);            
                settings = null;
                settingsListener = null;
            }

            popupMenu = null;
            contentPane = null;                    
            widthProvider = null;
            removeAll();
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass(), "News - release the TXT body pane");        
        }        
    }
    


    /**
     * Applies the colors and the font from the settings
     */
    final void updateStyle() 
    {
        try
        {
            setBackground((Color) settings.getStore().getProperty("body bg").getValue());
            setForeground((Color) settings.getStore().getProperty("body fg").getValue());

            FontSettings fs = settings.getFontSettings();

            // The effective font is set only when it differs from the current one, which avoids a
            // needless font change and relayout.
            if( FontUtils.isFontModified(fs, getFont()) )
            {
                setFont( FontUtils.getEffectiveFont(fs) );
            }
            
            // A stored family name replaces only the family; the current bold state and size are
            // kept.
            String family = settings.getString("news body font editor");
            if( family != null )
                setFont( FontUtils.createFont(FontFamily.fromName(family), getFont().isBold(), getFont().getSize()) );
                
            // applyFont only touches the popup menu, so it has no effect until the popup has been
            // created.
            applyFont();
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass(), "News - update the TXT body pane");                    
        }
    }


    /**
     * Displays the popup menu with the news options
     */
    void showPopup(int x, int y)
    {
        // The popup is built on first use and reused after that.
        createPopup();
        if( popupMenu != null )
        {
            popupMenu.show(this, x, y);
        }
    }


    /**
     * Creates the tab popup menu
     */
    private void createPopup()
    {
        if( popupMenu != null )
            return;

        // Without a content pane, as after release(), no menu is built and showPopup shows
        // nothing.
        if( contentPane == null )
            return;
            
        // Create the menu
        popupMenu = new JPopupMenu();

        // Create the hide menu item
        JMenuItem item = new JMenuItem(Messages.getMessage("News", "Hide"));
        item.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        item.addActionListener(new OrderHelper(this));
        popupMenu.add(item);

        // Add the menu from the content pane
        contentPane.contributePopupMenu(popupMenu);
    }



    /**
     * Sets the hidden state of this page
     */
    public void setHidden(boolean b)
    {
        hidden = b;
    }


    /**
     * Returns the hidden state of this page
     */
    public boolean isHidden()
    {
        return hidden;
    }


    /**
     * Notification that the visible state changed
     */
    public void onShownChanged(boolean shown)
    {
    }


    /**
     * Adds a listener to be notified when the displayed item is changed
     */
    public void addListener(IndexedValueListener listener)
    {
        listeners.addElement(listener);
    }


    /**
     * Notifies the listeners that the index is changed.
     */
    void notifyListeners(int index, Object value)
    {
        // A listener that throws is reported and the loop goes on, so the remaining listeners are
        // still notified.
        for(int i=0; i<listeners.size(); i++)
        {
        	IndexedValueListener listener = (IndexedValueListener)listeners.elementAt(i);
        	try {
                listener.onItemChanged(index, value);
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(), "Modules/News/BodyPane - onNotify");
            }        	
        }
    }


    /**
     * Set the text displayed in the news body pane, switching the content type
     * between HTML and plain text.
     */
    public void setText(String text)
    {
        try
        {
            // Figure out the content for the buffer
            if( text != null )
            {
                // Only text starting with lowercase "<html>" is shown as HTML, and it always gets
                // a white background, whatever "body bg" says. Null text keeps the current content
                // type.
                if( text.startsWith("<html>") )    
                {
                    setContentType("text/html");
                    setBackground(Color.WHITE);
                }
                else
                {
                    setContentType("text/plain");
                    setBackground((Color) settings.getStore().getProperty("body bg").getValue());
                }
            }
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass(), "News - set the text in the TXT pane");                    
        }        
        
        // Called after the content type is switched, because switching the type installs a new
        // document. It sits outside the try, so the text is set even if the switch fails.
        super.setText(text);
    }


    /**
     * Returns the preferred size for this editor.
     */
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // A positive width from the provider replaces the preferred width so the text fits the
        // view; zero or less keeps the default.
        if( widthProvider != null )
        {
            int size = widthProvider.getPreferredWidth();
            if( size > 0 )
                d.width = size;
        }
        return d;
    }


    /**
     * Find the specified text from the currently displayed point.<br>
     * The selected text is highlighted in the editor.<br>
     * The search is not case sensitive
     * @param find the text to find
     * @param startPos the position to start the search
     * @return the position where the text was found, or -1 if not found
     */
    @Override
    public int findHeadline(String find, int startPos)
    {
        try
        {
            String lSelection = getDocument().getText(0, getDocument().getLength()).toLowerCase();
            // cautam nerespectand case, dar ne referim la pozitia reala in text
            int iSelectedIndex = (lSelection).indexOf(find.toLowerCase(), startPos);
            // No match, or a startPos past the end, gives -1. A null find throws, and that also
            // ends in -1.
            if( iSelectedIndex<0 )
                return -1;

            // The selection spans the length of the search text; for example, a match at index 12
            // for "rate" selects 12 to 16.
            setSelectionStart(iSelectedIndex);
            setSelectionEnd(iSelectedIndex + find.length());
            return iSelectedIndex;
        }
        catch( Throwable t )
        {
            ErrorReporter.report(t, getClass(), "News - find the next text in the TXT pane");                    
            return -1;
        }        
    }


    /**
     * Apply the font after the settings changed
     */
    public void applyFont()
    {
        Font smallFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // Set the font to the menu
        if( popupMenu != null )
        {
            // The font is reapplied only when the menu font size differs from the default plain
            // font size.
            if( popupMenu.getFont() != null && popupMenu.getFont().getSize() != smallFont.getSize() )
            {
                SwingUtils2.applyFontToMenu(popupMenu, smallFont);
            }
        }
    }
}
