package CVS.G.f.a.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A Panel to preview the current filter condition before adding it with
 * the wizard.
 */
class FilterPreviewPanel extends ComponentPanel
{

	/** Label of the panel showing a preview. */
	protected JLabel label;
	/** Panel showing the text of a preview. */
	protected JTextPane preview;
	/** Reference to the owning wizard. */
	protected AbstractWizard owner;

	/**
	 * Creates a new instance. Builds the layout of the panel.
	 */
	public FilterPreviewPanel(AbstractWizard owner)
	{
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics metrics = FallbackFont.getMetrics(font);
		this.owner = owner;
		preview = new JTextPane();
		label = new JLabel(Messages.getMessage(
				"OrderEntry",
				"Filter preview:"));
		JScrollPane pane = new JScrollPane();
		// height of two text lines, at least 20 pixels
		int previewHeight = Math.max(2 * metrics.getHeight(), 20);
		preview.setPreferredSize(new Dimension(100,previewHeight));
		pane.setViewportView(preview);
		// The scroll pane is three times the text pane's height. For example, 15-pixel lines give
		// a 30-pixel preview in a 90-pixel pane.
		pane.setPreferredSize(new Dimension(100,previewHeight * 3));
		setLayout(new BorderLayout(5, 5));
		add(label, BorderLayout.NORTH);
		add(pane, BorderLayout.CENTER);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// The pane renders HTML, so setPreviewText expects HTML text.
		preview.setContentType("text/html");

		preview.setEditable(false);
		label.setFont(font);
		preview.setFont(font);
	}

	/**
	 * Shows the given string in the preview pane.
	 *
	 * @param text The text to be shown as the preview.
	 */
	public void setPreviewText(String text)
	{
        preview.setText(text);
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        // Styling must follow setText, because the attributes are applied to the text currently in
        // the document and a new setText replaces it.
        applyStyle(preview,font,Color.BLACK);


	}

    /**
     * Sets family, size and colour on the pane's input attributes and applies them to all text.
     * The final false merges them with the existing attributes instead of replacing them.
     */
    public static void applyStyle(JTextPane textPane, Font font, Color fontColor)
    {
        // retrieve standard input attribute set
        MutableAttributeSet attrSet = textPane.getInputAttributes();

        // set font family, size and color
        javax.swing.text.StyleConstants.setFontFamily(attrSet, font.getFamily());
        javax.swing.text.StyleConstants.setFontSize(attrSet, font.getSize());
        javax.swing.text.StyleConstants.setForeground(attrSet, fontColor);

        // apply the set of attributes to the whole text
        // (length of the document plus 1)
        StyledDocument doc =  textPane.getStyledDocument();
        doc.setCharacterAttributes(0, doc.getLength()+1, attrSet, false);

    }

}
