/*
 * Shows one indicator in the indicator bar as its name followed by a round swatch for each
 * non-null plot color. A right click opens a context menu, and a double click opens the properties
 * dialog. The constructor installs a mouse listener, then setIndicator moves a change listener
 * onto the indicator and rebuilds the content through beginUpdate. That rebuild runs directly on
 * the Swing event thread, or through a queued RefreshTask3 from other threads. Menu commands are
 * forwarded to the chart operations object, and the permission flags decide which entries appear
 * and whether the dialog may open. release detaches both listeners, empties the panel and drops
 * its collaborators.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.util.SwingUtils;
import CVS.i18n.Messages;
import CVS.tabs.StatusBarItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * This class displays the indicator name and any plotted 
 * colors in the indicator bar.
 */
public class IndicatorPanel extends StatusBarItem
{
    
    /**
     * Filled by createContent; beginUpdate empties and refills it on every rebuild.
     */
    private JPanel swatchPanel;   // Swatch Panel
    
    /**
     * Written under the panel's lock in setIndicator and read by beginUpdate, openProperties and
     * the popup listeners; it is null after release.
     */
    AbstractIndicator indicator;

    /**
     * Its dispose() is called when the properties dialog is confirmed. release clears it, and
     * after that a confirmed dialog no longer triggers it.
     */
    private Disposable listener;
    JComponent parentComponent;       // Used to position the properties dialog
    
    /** Object that adds/removes indicators from list */
    ChartOperations indicatorList;
    
    private Font font;
    
    private PopupMouseListener mouseHandler;
    
    private PopupActionListener menuHandler;
    
    private IndicatorPanelListener indicatorListener;
    
    /**
     * Checked each time the popup is built and again before the properties dialog opens.
     */
    private ChartSettings permissions;
    
    public IndicatorPanel(AbstractIndicator indicator, Disposable listener, JComponent parentComponent, ChartOperations indicatorList, ChartSettings permissions)
    {
        this.permissions = permissions;
        // Starting label font. applyFont replaces it, and setItemWidth derives the panel height
        // from it.
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        // One instance is kept, so setIndicator can remove exactly the listener it earlier added
        // to the old indicator.
        indicatorListener = new IndicatorPanelListener(this);
        
        this.listener = listener;
        this.parentComponent = parentComponent;
        this.indicatorList = indicatorList;
        
        mouseHandler = new PopupMouseListener(this); // get mouse clicks
        this.addMouseListener( mouseHandler );
        
        // Attaches the change listener and builds the first content.
        setIndicator(indicator);
    }

    @Override
    public void release()
    {
    	// A second release call returns here, so teardown runs only once.
    	if(isReleased())
    		return;
    	
        this.removeMouseListener(mouseHandler);  // remove the mouse listener
        mouseHandler = null;
        
        // Detaches the change listener from the current indicator and rebuilds the panel with only
        // glue. The rebuild is immediate on the event thread and queued otherwise.
        setIndicator( (AbstractIndicator)null );
        
        this.listener = null;
        this.parentComponent = null;
        this.indicatorList = null;
        super.release();
    }

    /**
     * A new menu is built on every right click, so a change to the permissions shows on the next
     * popup.
     */
    final void showPopup(int xpos, int ypos)
    {
        JPopupMenu popup = buildPopupMenu();
        
        if(popup != null)
            popup.show(this, xpos, ypos);
    }
    
    /**
     * The PopupMenu for the indicator menu. Has actions for
     * remove, add and indicator properties.
     */
    private JPopupMenu buildPopupMenu()
    {
        JPopupMenu popup = new JPopupMenu();
        
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        
        // All five items share this one handler. It dispatches on the action command strings set
        // below, not on the localized labels.
        menuHandler = new PopupActionListener(this);
        
        // Add properties menu item
        JMenuItem item = new JMenuItem(Messages.getMessage("MenuItems", "Indicator Properties"), IconLoader.loadIcon("Menu Properties"));
        // PopupActionListener compares these exact command strings, so a change here needs the
        // same change there.
        item.setActionCommand("Indicator Properties");
        item.setFont(font);
        item.addActionListener(menuHandler);
        
        // Add remove indicator menu item
        JMenuItem removeIndicator = new JMenuItem(Messages.getMessage("MenuItems", "Remove Indicator"), IconLoader.loadIcon("Menu Remove"));
        removeIndicator.setActionCommand("Remove Indicator");
        removeIndicator.setFont(font);
        removeIndicator.addActionListener(menuHandler);
        
        // Add "Add Indicator" menu item
        JMenuItem addIndicator = new JMenuItem(Messages.getMessage("MenuItems", "Add Indicator"), IconLoader.loadIcon("Menu Add"));
        addIndicator.setActionCommand("Add Indicator");
        addIndicator.setFont(font);
        addIndicator.addActionListener(menuHandler);
        
        // Add "Remove All Others" indicator menu item
        JMenuItem removeOthers = new JMenuItem(Messages.getMessage("MenuItems", "Remove Other Indicators"), IconLoader.loadIcon("Menu Remove"));
        removeOthers.setActionCommand("Remove Other Indicators");
        removeOthers.setFont(font);
        removeOthers.addActionListener(menuHandler);
        
        // Add "Remove all" indicator menu item
        JMenuItem removeAllIndicators = new JMenuItem(Messages.getMessage("MenuItems", "Remove All Indicators"), IconLoader.loadIcon("Menu Remove"));
        removeAllIndicators.setActionCommand("Remove All Indicators");
        removeAllIndicators.setFont(font);
        removeAllIndicators.addActionListener(menuHandler);
        
        // Every item is built, but only the permitted ones are added. Add Indicator falls under
        // the remove permission, so with both flags false the menu has no entries.
        if(permissions.canShowProperties)
            popup.add(item);
        
        if(permissions.canRemove)
        {
            popup.add(removeIndicator);
            popup.add(addIndicator);
            popup.addSeparator();
            popup.add(removeOthers);
            popup.add(removeAllIndicators);
        }
        
        return popup;
    }
    
    @Override
    protected JPanel createContent()
    {
        // Add swatch panel
        swatchPanel = new JPanel();
        // Lays the label, struts and swatches out in a single row.
        swatchPanel.setLayout( new BoxLayout(swatchPanel, BoxLayout.X_AXIS) );
        
        return swatchPanel;
    }

    final void beginUpdate()  // rebuild the panel
    {
        // The lock keeps setIndicator from swapping the indicator while the rebuild reads it.
        synchronized(this)
        {
            swatchPanel.removeAll(); // delete all existing components

            // No indicator to display
            if(indicator == null)
            {
                // An empty panel gets only glue, with no label and no swatches.
                swatchPanel.add( Box.createHorizontalGlue() );
                swatchPanel.revalidate();
                return;
            }
            else
            {
                // create a label with the name of the indicator
                JLabel label = new JLabel(indicator.getName());
                label.setFont(font);

                swatchPanel.add(Box.createHorizontalStrut(5));
                swatchPanel.add(label);
                swatchPanel.add(Box.createHorizontalStrut(5));
                
                Color[] colors = indicator.getColors(); // each color is a plot color
                
                // A null color gets no swatch, but it still counts in colors.length in the width
                // calculation below.
                for(int i = 0; i < colors.length; i++)
                {
                    if(colors[i] != null)
                        swatchPanel.add(new ColorSwatch2(this, colors[i]));
                }

                swatchPanel.add(Box.createHorizontalGlue());
                
                // Width is the name's pixel width plus 15 plus 10 per color slot. For example, a
                // 60-pixel name with 3 colors gives 60 + 15 + 30 = 105.
                int lstr = label.getFontMetrics(label.getFont()).stringWidth(indicator.getName());

                lstr += 15;
                setItemWidth(lstr + colors.length * 10);  // name and swatches
                
                swatchPanel.revalidate();
            }
        }
    }
    
    final void openProperties()   // Show indicator properties dialog
    {    	
    	// Returns without a dialog when ChartOptions reports animation disabled, and again when
    	// properties are not permitted.
    	if(!ChartOptions.isAnimationEnabled())
    		return;
    	if(!permissions.canShowProperties)
    		return;
    	
    	// Create new instance (used if user closes with Ok)
    	final AbstractIndicator newInstance = IndicatorRegistry.getInstance().createFromDescription(indicator.getTypeName());
        
		synchronized(this)
		{
            if(indicator != null)
            {
                // The registry builds the dialog for this indicator. showAtComponent is called
                // with true, and isConfirmed is read as soon as that call returns.
                IndicatorPropertiesDialog dialog = IndicatorRegistry.getInstance().createRenderer(indicator);
                dialog.showAtComponent(parentComponent, true);
                
                // On Ok the dialog has already written the edited values into the indicator. Here
                // only the listener is disposed and the indicator is passed the new instance.
                if(dialog.isConfirmed() && listener != null)
                {
                    // Indicators changed
                    listener.dispose();
                    
                    indicator.onIndicatorAdded(newInstance);
                }
                // Release temporary indicator instance, also when the dialog is cancelled
                IndicatorRegistry.getInstance().releaseIndicator(newInstance);
                
                // Disposed after the confirmed check, because isConfirmed is read from it.
                dialog.dispose();
            }
		}

    }
    
    public void setIndicator(AbstractIndicator indicator)
    {
        // The old indicator is read before the lock. Its listener is removed and the new one is
        // attached before the field changes.
        AbstractIndicator ind = this.indicator;
        
        if(ind != null)
            ind.removeListener(indicatorListener);
        
        if(indicator != null)
            indicator.addListener(indicatorListener);
        
        synchronized(this)
        {    
            this.indicator = indicator;
        }
        
        // beginUpdate changes Swing components, so a call from another thread queues it as a
        // RefreshTask3 instead.
        if(SwingUtils.isOnEventThread())
            beginUpdate();
        else
            SwingUtils.invokeLater(new RefreshTask3(this));
    }
    
    @Override
    public void applyFont(Font font)
    {
        // The font is stored first, so the rebuild and the height in setItemWidth both use the new
        // one.
        this.font = font;
        
        beginUpdate();
    }
    
    @Override
    public void setItemWidth(int width)
    {
        // Height is the font's line height plus 10, with a minimum of 20. A 14-pixel line gives
        // 24, and an 8-pixel line gives 20.
        FontMetrics fm = FallbackFont.getMetrics(font);
                
        int h = fm.getHeight() + 10;
        
        Dimension min = new Dimension(width, h < 20 ? 20 : h);
        
        // Minimum, maximum and preferred are all set to the same size, so layouts give this item
        // exactly that size.
        this.setMinimumSize(min);
        this.setMaximumSize(min);
        this.setPreferredSize(min);
    }
}
