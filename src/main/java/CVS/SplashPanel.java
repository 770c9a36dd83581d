/*
 * Paints the startup image stretched over the whole panel. Above the image it stacks a half-size
 * progress icon and a large startup message, each centered horizontally between glues.
 * SplashScreen builds one of these as the content of its splash window.
 */
package CVS;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.ImageTools;

import java.awt.Graphics;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * The contents of the splash screen.
 * Displays the splash image, a progress indicator and a startup message.
 */
class SplashPanel
    extends TransparentPanel
{
    /** Outer class reference. */
    final SplashScreen owner; 
    
    /** The background image. */
    private ImageIcon backgroundImage = IconLoader.loadIcon("startup screen");
    
    /**
     * Creates a new instance of the <b>SplashPanel</b>.
     *
     * @param owner the outer class reference
     */
    public SplashPanel(SplashScreen owner)
    {
        super();
        
        Objects.requireNonNull(owner);
        this.owner = owner;
        
        try
        {
            // Progress indicator
            ImageIcon icon = IconLoader.loadIcon("Preloader 3");
            // The preloader icon is scaled to half its size before being placed between two glues
            // that center it.
            icon = ImageTools.zoomIcon(icon, 0.5f);
            JLabel preloadLabel = new JLabel(icon);
            
            TransparentPanel iconPanel = new TransparentPanel();
            iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.X_AXIS));
            iconPanel.add(Box.createHorizontalGlue());
            iconPanel.add(preloadLabel);
            iconPanel.add(Box.createHorizontalGlue());

            // Progress message
            JLabel progressLabel = new JLabel(Messages.getMessage("General", "id_starting_up"));
            progressLabel.setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_DIALOG,
                                                              36.0f,
                                                              FontStyle.STYLE_PLAIN));
            TransparentPanel labelPanel = new TransparentPanel();
            labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
            labelPanel.add(Box.createHorizontalGlue());
            labelPanel.add(progressLabel);
            labelPanel.add(Box.createHorizontalGlue());
            
            // Build the panel
            this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // A fixed 90 pixel top gap comes first, then the icon, a 30 pixel gap and the message.
            // The bottom glue absorbs any remaining height, so the rows stay near the top.
            this.add(Box.createVerticalStrut(90));
            this.add(iconPanel);
            this.add(Box.createVerticalStrut(30));
            this.add(labelPanel);
            this.add(Box.createVerticalGlue());
        }
        catch (Throwable err)
        {
            // A failure while building is reported, and the panel keeps whatever rows were added
            // before it; the background is still painted.
            ErrorReporter.report(err, this.getClass(), "Initializer - build the content pane");
        }
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        if (this.backgroundImage != null)
        {
            // Drawn after the base painting and before Swing paints the child labels, so the icon
            // and message appear over the image. The image is stretched to the panel's current
            // width and height.
            g.drawImage(this.backgroundImage.getImage(), 0, 0, this.getWidth(), this.getHeight(), null);
        }
    }
}
