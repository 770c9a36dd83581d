/*
 * Draws a settings icon that reacts to the mouse and opens the plotter's settings dialog when it
 * is pressed. Mouse events set the hovered and pressed flags and request a repaint, and
 * paintComponent turns those flags into a highlight and a small shift. The dialog edits a copy of
 * the shared PlotterSettings. Only when the user applies it are the values copied back into the
 * shared object and every registered SettingsListener told about the change.
 */
package CVS.whatif.plotter;

import CVS.IconLoader;
import CVS.ComponentsV2.DisposablePanel;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;

import javax.swing.ImageIcon;

////////////////////////////////////////////////////////////////////////////
// Title bar icon button to show settings dialog.
////////////////////////////////////////////////////////////////////////////
class SettingsIconButton extends DisposablePanel implements MouseListener
{
    ///////////////////////
    // Data
    ///////////////////////
    
    // Listeners for settings changes
    private ObjectList listeners;
    
    // Reference to shared chart settings
    private PlotterSettings settings;
    
    // The icon
    private ImageIcon icon;
    
    // States
    private boolean hovered;
    /**
     * Set by mousePressed and cleared by mouseReleased or mouseExited. Clearing it on exit means
     * that dragging out while the button is held does not leave the icon drawn pressed.
     */
    private boolean pressed;
    
    
    ///////////////////////
    // Construction
    ///////////////////////
    
    public SettingsIconButton(PlotterSettings plotterSettings)
    {
        settings = plotterSettings;
        icon = IconLoader.loadIcon("Preferences large");
        // The panel takes its height from the loaded icon, so the hover highlight painted later
        // fits the panel exactly.
        setHeight2(icon.getIconHeight());
        // Starts with room for one listener. The list grows if more listeners are added.
        listeners = new ObjectList(1);
        // The hover and pressed states follow this button's own mouse events.
        addMouseListener(this);
    }//ctor

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }
    
    
    ///////////////////////
    // Destruction
    ///////////////////////
    
    @Override
    public void destroy()
    {
        // When canClose() reports true, the method returns at once and nothing below runs.
        if(canClose())
        {
            return;
        }
        super.destroy();
        // Releases the listener list after super.destroy() has finished.
        listeners.release();
    }
    
    
    ///////////////////////
    // Rendering
    ///////////////////////
    
    @Override
    protected void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        Graphics2D graphics2d = (Graphics2D)graphics;
        
        int xOffset = 0;
        int yOffset = 0;
        // A pressed button is drawn one pixel right and one pixel down, so the icon looks pushed
        // in.
        if(pressed)
        {
            xOffset = 1;
            yOffset = 1;
        }
        
        // The highlight is filled first and the icon drawn over it, so the rounded rectangle shows
        // only around and through the icon.
        if(hovered)
        {
            graphics2d.setPaint(settings.getColor(ColorKey.ITEM_WHILE_MOUSE_OVER));
            graphics2d.fillRoundRect(xOffset, yOffset, icon.getIconWidth(), icon.getIconHeight(), 5, 5);
        }
        
        graphics2d.drawImage(icon.getImage(), xOffset, yOffset, null);
    }//end paintComponent
    
    
    ///////////////////////
    // Mouse Events
    ///////////////////////
    
    /**
     * @param e MouseEvent
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
        hovered = true;
        e.consume();
        repaint();
    }//end mouseEntered
    
    
    /**
     * @param e MouseEvent
     */
    @Override
    public void mouseExited(MouseEvent e)
    {
        hovered = false;
        pressed = false;
        e.consume();
        repaint();
    }//end mouseExited
    
    
    /**
     * @param e MouseEvent
     */
    @Override
    public void mousePressed(MouseEvent e)
    {
        // The repaint is queued before the dialog is opened, so the pressed look can be drawn
        // while the dialog is up.
        pressed = true;
        e.consume();
        repaint();
        
        // Display settings dialog
        openSettings();
    }//end mousePressed
    
    
    /**
     * @param e MouseEvent
     */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        pressed = false;
        e.consume();
        repaint();
    }//end mouseReleased
    
    
    ///////////////////////
    // Event Handlers
    ///////////////////////
    
    /**
     * Opens the settings dialog.
     */
    final void openSettings()
    {
        // Off the event thread, a ShowSettingsTask is queued that calls this method again on the
        // event thread. The dialog is therefore built only on that thread.
        if(!ThreadSupport.isOnEventThread())
        {
            ThreadSupport.invokeLater(new ShowSettingsTask(this));
            return;
        }
        DeviationOptionsPanel panel = new DeviationOptionsPanel(settings);
        HashMap map = new HashMap(1);
        map.put("frame", "What If Plotter");
        // The map supplies the value for the "frame" placeholder in the localized title message.
        panel.setTitle(Messages.getMessage("Properties", "id_frame_properties", map));
        panel.showDialog(this, true);
        // Settings are copied and listeners notified only when the dialog reports an apply. On
        // cancel the shared settings stay as they were.
        if(panel.isApplied())
        {
            settings.copyFrom(panel.getSettings());
            notifyListeners();
        }
        
        // The panel is destroyed in both branches, once its settings have been copied or ignored.
        panel.destroy();
    }//end openSettings
    
    
    ///////////////////////
    // Listeners
    ///////////////////////
    
    public void addListener(SettingsListener listener)
    {
        listeners.add(listener);
    }//end addListener
    
    
    public void removeListener(SettingsListener listener)
    {
        // Removes by identity, so a different but equal listener object is not removed.
        listeners.removeIdentity(listener);
    }//end removeListener
    
    
    public void notifyListeners()
    {
        for(int i = 0; i < listeners.size(); i++)
        {
            // Each listener runs in its own try block. A listener that throws is reported, and the
            // loop goes on to the ones after it.
            try
            {
                ((SettingsListener)listeners.get(i)).settingsChanged();
            }
            catch(Throwable t)
            {
                ErrorReporter.report(t, this.getClass(), "Notify settings updated");
            }
        }
    }//end notifyListeners
    
}//end class SettingsIconButton
