package CVS.login;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;

import CVS.util.ErrorReporter;

/**
 * Panel of the LoginFrame that displays the CVS Logo.
 */
class BackgroundPanel extends JPanel
{
    final LoginFrame6 owner;
    
    BackgroundPanel(LoginFrame6 owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }
    
    /**
     * Clears and fills by the preferred size of contentPanel, not by this panel's own size.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        // Clear the background
        g.clearRect(0,0,this.owner.customPane.getPreferredSize().width,this.owner.customPane.getPreferredSize().height);

        // Fill the background with the configured color
        if(this.owner.lastLineColor != null)
        {
            // The previous color is restored so later painting does not inherit the fill color.
            Color c = g.getColor();
            g.setColor(this.owner.lastLineColor);
            g.fillRect(0,0,this.owner.customPane.getPreferredSize().width,this.owner.customPane.getPreferredSize().height);
            g.setColor(c);
        }
        
        // Paint the CVS Logo
        this.paintLogo(g);
    }
    
    /**
     * Paint the CVS Logo.
     * 
     * @param g The graphics object of the panel to draw.
     */
    private void paintLogo(Graphics g)
    {
        // With no image nothing is drawn; the image is drawn at the origin, with this panel as
        // observer so it repaints as the image loads.
        try
        {
            // Use the main application image
            if(this.owner.backgroundImage != null)
                g.drawImage(this.owner.backgroundImage.getImage(), 0, 0, this);
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, this.getClass(), "Login v3 - paint logo");
        }
    }
}
