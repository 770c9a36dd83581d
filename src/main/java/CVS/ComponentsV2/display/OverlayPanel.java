package CVS.ComponentsV2.display;

import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;

import java.awt.Dialog;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JWindow;

/**------------------------------------
 This class creates a see through panel to be used as a drawing surface
 The see through quality comes from the opacity of the window holding the panel
------------------------------------**/
class OverlayPanel extends JPanel implements Repaintable
{
    private JWindow window;
    private ObjectList painters = new ObjectList();
    final ScreenOverlayManager manager;

    public OverlayPanel(ScreenOverlayManager manager)
    {
        super();
        Objects.requireNonNull(manager);
        this.manager = manager;
        this.window = new JWindow();
        this.window.setContentPane(this);
        // Excluded from application modality, so an open modal dialog does not block the overlay.
        this.window.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        // 80% opacity lets the screen beneath show through.
        this.window.setOpacity((float)0.8);
        this.window.setAlwaysOnTop(true);
    }

    public JWindow getWindow()
    {
        return window;
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // The background is painted first, then painters draw on top in list order; one failing
        // painter ends the rest of that pass.
        super.paintComponent(g);

        try
        {
            // Call each individual painter.
            for (int i = 0; i < painters.size(); i++)
            {
                ((Painter) painters.get(i)).paint(g);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, this.getClass());
        }
    }
}
