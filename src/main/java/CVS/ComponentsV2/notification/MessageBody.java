package CVS.ComponentsV2.notification;

import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.util.StringBuilderPool;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A panel that displays a message text next to an icon, using the provided
 * {@link StringActionListener} for the "hyperlink" contained in the message text.
 * <p>
 * When the component's bounds are changed, the drawing width of the text inside
 * the message body is recalculated, the text wrapped, and assigned to the inner
 * <code>InfoPanel2</code> that contains it.
 *
 */
class MessageBody extends TransparentPanel {

    //////////////////////// Object (de-)construction  ///////////////////////////////////////////
    public MessageBody(final StringActionListener aListener, boolean aBordered) {
        // The listener receives the action of the marker link. textBuffer must exist before
        // buildLayout adds textArea.
        listener     = aListener;
        bordered     = aBordered;
        textBuffer   = new StyledTextPanel();
        textArea     = new InfoPanel2(textBuffer);
        buildLayout();
    }

    @Override
    public void destroy() {
        if (canClose()) return;

        super.destroy();
        textBuffer.release();
        listener = null;
    }

    ///////////////////// Public operations /////////////////////////////////////////////////////

    void setMessage(String aMessage) {
        message = aMessage;
        wrapText();
    }

    /**
     * Calculate a wrapping with the current usable width and assign it
     * to the bounded <code>InfoPanel2</code>.
     */
    private void wrapText() {
        // Before setMessage, the setters that call this do nothing except keep their new setting.
        if (message == null) return;
        textBuffer.clear();

        Color foreground      = getForeground();
        FontMetrics metrics   = getFontMetrics(textBuffer.getPlainFont());
        final String hereMarker = Messages.getMessage("General", "<here>");

        // textWidth stays 0 until setBounds supplies a positive width. In that case the buffer is
        // cleared above but left empty, and textArea keeps its old model.
        if (textWidth > 0) {
            // Runs of spaces produce no empty tokens. Every token except the last keeps one
            // trailing space, so its width counts toward the line.
            StringTokenizer tokenized = new StringTokenizer(message, " ", false);
            StringBuilder tmp = StringBuilderPool.borrow();
            int lineWidth = 0;

            while(tokenized.hasMoreTokens()) {
                String token = tokenized.nextToken();
                if (tokenized.hasMoreTokens()) token += " ";
                final int tokenWidth = metrics.stringWidth(token);

                // This is a greedy wrap. If the textWidth is 100, the line is at 80 and the token
                // is 30, a new block starts with a lineWidth of 30. A single token wider than
                // textWidth is not split and stays on its own line.
                if ((lineWidth + tokenWidth) > textWidth) {
                    if (tmp.length() != 0) {
                        textBuffer.appendText(tmp.toString(), foreground);
                        tmp.setLength(0);
                    }
                    textBuffer.startBlock();
                    lineWidth = 0;
                }

                // The comparison ignores any trailing space that was added; that space follows
                // the link as plain text. A matching token becomes an action link instead of plain text.
                if (token.equals(hereMarker) || token.equals(hereMarker + " ")) {
                    if (tmp.length() != 0) {
                        textBuffer.appendText(tmp.toString(), foreground);
                        tmp.setLength(0);
                    }
                    textBuffer.appendAction(hereMarker, "id_empty_content", listener);
                    tmp.append(token.substring(hereMarker.length()));
                } else tmp.append(token);
                lineWidth += tokenWidth;
            }
            if (tmp.length() != 0)
                textBuffer.appendText(tmp.toString(), foreground);
            // The pooled builder is returned only after its last use.
            StringBuilderPool.recycle(tmp);

            // The model is assigned only once the buffer is complete.
            textArea.setModel(textBuffer);
        }
    }

    void setIndent(int aIndentWidth) {
        // A new indent or font changes text widths, so the text is wrapped again.
        textBuffer.applyFontStyle(aIndentWidth);
        wrapText();
    }

    void setMessageFont(final Font aFont) {
        textBuffer.setBaseFont(aFont);
        wrapText();
    }

    @Override
    public void setForeground(final Color aFgColor) {
        // A null color is ignored and leaves the current foreground unchanged.
        if (aFgColor == null) return;
        super.setForeground(aFgColor);
        wrapText();
    }

    //////////////////// Layout //////////////////////////////////////////////////////////////////////////

    private void buildLayout() {

        // The icon label's width is subtracted from the text width in setBounds.
        titleLabel = new JLabel(IconLoader.loadIconScaled("Notification Large", 60f));

        TransparentPanel label = new TransparentPanel();
        label.setLayout(new BoxLayout(label, BoxLayout.X_AXIS));
        label.add(Box.createHorizontalGlue());
        label.add(titleLabel);
        label.add(Box.createHorizontalStrut(5));
        label.add(textArea);
        label.add(Box.createHorizontalGlue());

        TransparentPanel outerbox = new TransparentPanel();
        if ( bordered )
            outerbox.setBorder(BorderFactory.createLineBorder(new Color(200, 200, 200)));
        outerbox.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill       = GridBagConstraints.HORIZONTAL;
        gbc.weightx    = 1.0;
        // Leaves 150 pixels above and below the text row, 30 on the left and 10 on the right.
        gbc.insets     = new Insets(150, 30, 150, 10);

        outerbox.add(label, gbc);

        setLayout(new GridBagLayout());
        GridBagConstraints gbc1 = new GridBagConstraints();

        // set spacing on left side
        gbc1.weightx = 0.1;
        gbc1.fill    = GridBagConstraints.HORIZONTAL;
        add(Box.createHorizontalStrut(5), gbc1);

        gbc1.weightx = 0.8;
        add(outerbox, gbc1);

        // set spacing on right side
        gbc1.weightx = 0.1;
        add(Box.createHorizontalStrut(5), gbc1);
    }

    /**
     * Recalculates the usable text width whenever the bounds are set
     * and wraps the text again when it changed.
     *
     * @param aBounds
     */
    @Override
    public void setBounds(final Rectangle aBounds) {
        // For example, a width of 600 with a 60 pixel icon gives 600 - 60 - 70 = 470. Narrow
        // bounds give zero or less, and then nothing is wrapped. Wrapping happens only when the
        // width changes, and before the new bounds are applied.
        int newWidth = aBounds.width - titleLabel.getWidth() - 70;
        if (textWidth != newWidth) {
            textWidth = newWidth;
            wrapText();
        }

        super.setBounds(aBounds);
    }

    //////////////////// Instance fields ///////////////////////////////////////////////
    private StyledTextPanel textBuffer;
    private InfoPanel2      textArea;
    private JLabel    titleLabel;
    private String    message;
    private int       textWidth;
    private boolean   bordered;
    private StringActionListener listener;
}
