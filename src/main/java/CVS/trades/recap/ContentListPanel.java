/*
 * Shows the recap for the current account at the top of its area. When building of a recap starts,
 * it replaces the body with a centred preloader label. When the recap can be shown, it swaps in
 * the recap's panel, styled with this panel's font and colours. The body is scrolled back to the
 * top unless the new recap is for the same account as the one it replaces.
 */
package CVS.trades.recap;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.IconLoader;
import CVS.trades.recap2.TradesRecap;
import CVS.q.H.look.LookSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

// Displays the recap tables
// While the recaps are being built, displays a preloader
class ContentListPanel extends ComponentPanel implements ContentListener {

    // Child objects
    // Display panel
    private final ComponentPanel bodyPanel;
    // Data
    private TradesRecap currentContent;

    // Constructor
    public ContentListPanel() {
        bodyPanel = new TransparentPanel();
        buildLayout();
    }

    private void buildLayout() {
        this.setLayout(new BorderLayout());
        // Placed at NORTH, the body keeps its preferred height at the top rather than being
        // stretched.
        this.add(bodyPanel, BorderLayout.NORTH);
    }

    @Override
    public void onContentLoaded(TradesRecap content) {
        // The content argument is not used; every build start shows the same preloader.
        showLoading();
    }

    private void showLoading() {
        AutoSizeLabel l = new AutoSizeLabel("Building data...");
        l.setIcon(IconLoader.loadIcon("Preloader"));
        l.setVerticalTextPosition(SwingConstants.BOTTOM);
        l.setHorizontalTextPosition(SwingConstants.CENTER);
        l.setFont(getFont());
        l.setForeground(getForeground());
        // Old children are removed before the layout is swapped, and the revalidate and repaint
        // below make the change visible.
        bodyPanel.removeAll();
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.X_AXIS));
        bodyPanel.add(Box.createHorizontalGlue());
        bodyPanel.add(l);
        bodyPanel.add(Box.createHorizontalGlue());
        revalidate();
        repaint();
    }

    @Override
    public void onContentReleased(TradesRecap content) {
        showContent(content);
    }

    private void showContent(TradesRecap newContent) {
        boolean sameAccount = false;
        // The same account is detected only when both recaps and both contexts exist; any null
        // leaves sameAccount false, which scrolls to the top.
        if (currentContent != null && newContent != null) {
            if (currentContent.getContext() != null && newContent.getContext() != null) {
                sameAccount = Objects.equals(
                        newContent.getContext().getAccount(),
                        currentContent.getContext().getAccount());
            }
        }
        // A null recap still clears the body, leaving only the spacing.
        currentContent = newContent;
        bodyPanel.removeAll();
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.Y_AXIS));
        if (newContent != null) {
            newContent.setFont(getFont());
            newContent.setColors(getBackground(), getForeground());
            bodyPanel.add(newContent.getPanel());
        }
        bodyPanel.add(Box.createVerticalStrut(5));
        bodyPanel.add(Box.createVerticalGlue());

        if (!sameAccount) {
            // This applies only when the body sits inside a JScrollPane; otherwise no scrolling
            // happens.
            Component sp = SwingUtilities.getAncestorOfClass(JScrollPane.class, bodyPanel);
            if (sp instanceof JScrollPane) {
                // Scroll to the top
                ((JScrollPane) sp).getVerticalScrollBar().setValue(0);
            }
        }

        revalidate();
        repaint();
    }

    // Applies new settings
    public void applySettings(LookSettings settings) {
        // Only stores the colours; they reach a recap when showContent styles it.
        setForeground(settings.getColor("foreground"));
        setBackground(settings.getColor("background"));
    }
}
