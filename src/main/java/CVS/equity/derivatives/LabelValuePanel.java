package CVS.equity.derivatives;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Label, value split component
 */
class LabelValuePanel extends ComponentPanel {
	
	private JLabel titleLabel;
	private JLabel valueLabel;


	/**
	 * The labels must exist before layoutComponents runs, since it adds them.
	 */
	public LabelValuePanel(String caption) {

		initLabels(caption);
		layoutComponents();
	}
	
	/**
	 * When canClose() is true this returns without tearing anything down. Otherwise the children
	 * are removed and both labels dropped, after which clearValue and setValue must not be called.
	 */
	@Override
	public void destroy() {
		if (canClose()) {
			return;
		}
		
		super.destroy();
    
        this.removeAll();
        titleLabel = null;
        valueLabel = null;
    }	

	/**
	 * Creates the labels with the given caption and an empty value
	 */
	private void initLabels(String caption) {
		
		titleLabel = new JLabel(caption);
		valueLabel = new JLabel(""); // empty value by default
	}

	/**
	 * Lays out the labels
	 */
	private void layoutComponents() {
		
		 // Set layout 
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Add the title label
        add(titleLabel);
        // Add a vertical space between labels
        add(Box.createVerticalStrut(5));
        // Add the value label
        add(valueLabel);
        // Add vertical glue to fill extra space
        add(Box.createVerticalGlue());
	}
	
	/**
	 * Sets the value
	 */
	public void setValue(String value) {
		
		// Null becomes empty text. The final copy is captured by the lambda that is handed to
		// SwingUtils.invokeNowOrLater.
		final String text = value != null ? value : ""; // empty value if the given one is null
        SwingUtils.invokeNowOrLater(() -> valueLabel.setText(text));
    }
	
	/**
	 * Hook for additional font styling, currently does nothing
	 * 
	 * @param font the font
	 */
	private void applyFontStyle(Font font) {
	}
	
	@Override
	public void setFont(Font font) {

		super.setFont(font);

		// The null check covers calls made before initLabels has run. The title gets the bold
		// variant and the value keeps the given font.
		if (titleLabel != null && !canClose()) {
			Font boldFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
			titleLabel.setFont(boldFont);
	        valueLabel.setFont(font);
	        applyFontStyle(font);
		}			
	}

	@Override
	public void setBackground(Color background) {

		super.setBackground(background);

		if (titleLabel != null && !canClose()) {
			titleLabel.setBackground(background);
	        valueLabel.setBackground(background);
		}
	}

	@Override
	public void setForeground(Color foreground) {

		super.setForeground(foreground);

		if (titleLabel != null && !canClose()) {
			titleLabel.setForeground(foreground);
	        valueLabel.setForeground(foreground);
		}
	}

	/**
	 * Clears the value
	 */
	void clearValue() {
		
		// Unlike setValue, this updates the label directly on the calling thread.
		valueLabel.setText("");
	}
	
}
