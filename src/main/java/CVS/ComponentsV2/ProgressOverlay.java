package CVS.ComponentsV2;

import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A small window with a message and an endless progress bar, shown over a window while a long
 * task runs. At most one is shown at a time.
 */
public final class ProgressOverlay
{
    private static JWindow window;

    private ProgressOverlay()
    {
    }

    /**
     * Shows the overlay centred over the owner's window, replacing one already shown.
     */
    public static synchronized void show(final Component owner, final String message)
    {
        dismiss();
        Window parent = owner == null ? null : (owner instanceof Window ? (Window) owner : SwingUtilities.getWindowAncestor(owner));
        final JWindow w = new JWindow(parent);
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(12, 20, 12, 20)));
        JLabel label = new JLabel(message);
        label.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        panel.add(label, BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        panel.add(bar, BorderLayout.CENTER);
        w.setContentPane(panel);
        w.pack();
        w.setLocationRelativeTo(parent);
        window = w;
        SwingUtils.invokeLater(() -> w.setVisible(true));
    }

    public static synchronized boolean isActive()
    {
        return window != null;
    }

    public static synchronized void dismiss()
    {
        if (window == null)
        {
            return;
        }
        final JWindow w = window;
        window = null;
        SwingUtils.invokeLater(() -> {
            w.setVisible(false);
            w.dispose();
        });
    }
}
