/*
 * Builds the header for an empty card: a row with the customize button, expand and close buttons
 * aligned right, and below it a NewsField wrapped in its own panel. It starts with a sky-blue
 * background and white foreground, shows a hand cursor, and queues a focus request for the field.
 * release disposes the button and the field before the superclass release.
 */
package CVS.news2;

import CVS.ComponentsV2.TransparentPanel;
import CVS.q.s.a.newsbar.NewsField;
import app.ui.cardbutton.CardCustomNewsButton;
import CVS.news.print.Colors;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;

public class EmptyCardHeader extends CardHeader {

    // === Fields ===

    private final CardCustomNewsButton customizeButton = new CardCustomNewsButton("Customize News");
    /**
     * Package-private so CardHeaderFocusTask can focus it.
     */
    final NewsField customizePanel = new NewsField();

    // === Construction & Disposal ===

    EmptyCardHeader() {
        super("");
        // The focus request is posted with invokeLater, so it runs only after this constructor has
        // finished.
        requestFocusLater();
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Field initializers have run before this body, so refreshLayout can add the button and
        // field.
        refreshLayout();
        updateColors(Colors.SKY_BLUE, Color.WHITE);
    }

    @Override
    public void release() {
        if (canClose()) return;
        try {
            // The owned button and field are disposed before the superclass release; a failure
            // there is reported and the release still continues.
            customizeButton.dispose();
            customizePanel.dispose();
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "EmptyCardHeader.release() - ");
        }
        super.release();
    }

    // === Layout ===

    @Override
    void refreshLayout() {
        TransparentPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        // The leading glue pushes the buttons to the right end of the row.
        panel.add(Box.createHorizontalGlue());
        panel.add(customizeButton);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(getExpandButton());
        panel.add(Box.createHorizontalStrut(5));
        panel.add(getCloseButton());
        TransparentPanel tp = wrapComponent(customizePanel);
        // PAGE_AXIS stacks the children in the order they are added, so the button row sits above
        // the field.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // NOTE: Pay attention T -> B order
        add(panel);
        add(tp);
    }

    public NewsField getCustomizePanel() {
        return customizePanel;
    }

    // === Support Routines ===

    private void requestFocusLater() {
        try {
            SwingUtils.invokeLater(new CardHeaderFocusTask(this));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "CardHeader.textFieldRequestFocus() - ");
        }
    }

    // ===  Pseudo Delegates ===

    public CardCustomNewsButton getCustomizeButton() {
        return customizeButton;
    }

    @Override
    void updateColors(Color bg, Color fg) {
        setBackground(bg);
        // These fields are null if this runs during superclass construction, before field
        // initializers; the checks skip them then.
        if (customizePanel != null) customizePanel.setColors(bg, fg);
        if (customizeButton != null) customizeButton.setButtonColor(fg);
        super.updateColors(bg, fg);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (customizeButton == null) return;
        customizeButton.setFont(font);
        // The field gets the title font, not the font passed in, while the button gets the passed
        // font.
        if (customizePanel != null) customizePanel.setFont(getTitleFont());
    }
}
