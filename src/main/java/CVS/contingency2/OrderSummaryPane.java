package CVS.contingency2;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.orderentry.OrderEntrySettings;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderTextFormatter;
import CVS.order.Side;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Pane to display the details of a order.
 * 
 */
class OrderSummaryPane extends TransparentPanel {

	/**
	 * Label for the action component of the order.
	 */
	private JLabel actionLabel;

	/**
	 * Label for the detail component of the order.
	 */
	private JLabel detailLabel;

	/**
	 * The description of the order.
	 */
	private MultiLegOrder order;

	/**
	 * Font used to display the label.
	 */
	private Font labelFont;

	/**
	 * Width of the text.
	 */
	private int textWidth;

	/**
	 * Default constructor for the pane.
	 * @param order The description of the order to be displayed.
	 */
	public OrderSummaryPane(MultiLegOrder order) {
		//
		// parameters
		//
		this.order = order;

		//
		// create the components
		//
		this.actionLabel = new JLabel();
		this.detailLabel = new JLabel();
		
		//
		// set the font
		//
		this.labelFont = loadLabelFont();
		// Both labels share labelFont, and getFont is overridden to return it, so all width
		// measurements use the same font.
		this.actionLabel.setFont(this.labelFont);
		this.detailLabel.setFont(this.labelFont);
		
		//
		// build components
		//
		buildContent();
	}

	/**
	 * Build the GUI components.
	 */
	private void buildContent() {
		//
		// wrap in a try-catch
		//
		try {
			//
			// set the text width before trimming the text
			//
			this.textWidth = 200;
			
			//
			// format the entry text
			//
			String entryText = formatEntry(this.order);

			//
			// color the foreground of the market
			//
			this.actionLabel.setForeground(this.order.getCurrentLegInstrument() == Side.BUY ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);
			
			//
			// get the description
			//
			StringTokenizer lines = new StringTokenizer(entryText, "\n");
			
			//
			// set the layout
			//
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			//
			// split the text using spaces
			//
			String firstLine = lines.nextToken();
			// Words of the first line only. An empty entry text makes nextToken throw, and the
			// error is reported with the pane left empty.
			StringTokenizer words = new StringTokenizer(firstLine, " ");
			
			//
			// get the first word: buy or sell
			//
			String action = words.nextToken();
			this.actionLabel.setText(action + " ");
			
			//
			// format the size of the label depending on the text
			//
			FontMetrics metrics = getFontMetrics(this.labelFont);
			// The action label is sized to the wider of the localized Buy and Sell plus 5 pixels,
			// so the detail starts at the same place for either side.
			int maxWidth = Math.max(metrics.stringWidth(Messages.getMessage("OrderEntry", "Buy")), metrics.stringWidth(Messages.getMessage("OrderEntry", "Sell")));
			Dimension size = new Dimension(maxWidth + 5, metrics.getHeight());

			//
			// set the size
			//
			this.actionLabel.setSize(size);
			this.actionLabel.setPreferredSize(size);
			this.actionLabel.setMinimumSize(size);
			this.actionLabel.setMaximumSize(size);
			
			//
			// create the rest of the words
			//
			String detail = "";
			while (words.hasMoreTokens()) {
				// Rejoins the remaining words with single spaces, so repeated spaces collapse to
				// one.
				detail = detail + " " + words.nextToken();
			}
			
			//
			// trim the content
			//
			String detailText = detail.trim();
			this.detailLabel.setText(detailText);
			
			//
			// add the labels
			//
			add(this.actionLabel);
			add(Box.createHorizontalStrut(3));
			add(this.detailLabel);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CONT - review - build the representation content");
		}
	}

	/**
	 * Update the order displayed in the panel.
	 * @param order The order description to be added to the panel.
	 */
	public void update(MultiLegOrder order) {
		//
		// get a string builder
		//
		StringBuilder builder = StringBuilderPool.borrow();

		try {
			//
			// set the HTML open tag
			//
			builder.append("<html>");
			
			//
			// color the foreground of the market
			//
			this.actionLabel.setForeground(order.getCurrentLegInstrument() == Side.BUY ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);

			//
			// format the entry text
			//
			String entry = formatEntry(order);

			//
			// get the font metrics to trim the text on-the-fly
			//
			FontMetrics metrics = getFontMetrics(getFont());
			
			//
			// we display only the first line of the entry
			//
			StringTokenizer tokens = new StringTokenizer(entry, "\n");
			// Only the first line is shown. An empty entry throws here, and the tooltip is left as
			// just the opening tag.
			String firstLine = tokens.nextToken().trim();
			
			//
			// split the text after the first word
			//
			String unchangedText = firstLine;
			// The action is the text before the first space. A line with no space makes substring
			// throw, and that is reported below.
			String action = firstLine.substring(0, firstLine.indexOf(" "));
			this.actionLabel.setText(action);
			
			//
			// compute the detail section after clearly trimming the initial section
			//
			String detail = firstLine.substring(firstLine.indexOf(" ") + 1);
			// The tooltip keeps the full, untrimmed first line, while the label gets the trimmed
			// detail.
			String texToTrim = action + " " + detail;
			
			//
			// text to set
			//
			String detailText = trimText(detail, this.textWidth - metrics.stringWidth(action+" "));
			// The detail width is textWidth less the action and its trailing space. Example: 500
			// wide with a 30 pixel action leaves 470.
			this.detailLabel.setText(detailText);
			
			//
			// add the text to the tooltip
			//
			builder.append(texToTrim);
			
			//
			// change the line
			//
			builder.append("<br>");
			
			//
			// close the html
			//
			builder.append("</html>");
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CONT - review - update the entry");
		}
		
		//
		// set the tool tip text
		//
		setToolTipText(builder.toString());
		
		//
		// recycle the string builder
		//
		StringBuilderPool.recycle(builder);
	}
	
	/**
	 * Build a description for the order.
	 * @param order The description of the order.
	 * @return The formatted text for the leg.
	 */
	private String formatEntry(MultiLegOrder order) {
		//
		// describe the label
		//
		return OrderTextFormatter.describeTicket(order);
	}

	/**
	 * Load the font to display the labels.
	 * @return The font to be used to display the status of the order.
	 */
	private Font loadLabelFont() {
		//
		// default font
		//
		Font font = null;

		//
		// catch the exceptions
		//
		try {
			//
			// get the font from the order entry settings
			//
			font = OrderEntrySettings.getInstance().getFont();
			//
			// check if the sizer matches
			//
			Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
			int baseSize = font.getSize();
			int boldSize = boldFont.getSize();
			// When the default bold font is larger, switch to the configured family in bold at the
			// bold size. baseSize + (boldSize - baseSize) equals boldSize, for example 11 and 13
			// give 13. Otherwise the settings font is used unchanged.
			if (boldSize > baseSize) {
				//
				// the base size is the default panel font
				//
				// get the name of the font
				//
				String fontName = (String) OrderEntrySettings.getInstance().getValue("font type");
				
				//
				// update the size for the status font
				//
				font = FontFactory.getFontByFamily(FontFamily.fromName(fontName), baseSize + (boldSize - baseSize), FontStyle.STYLE_BOLD);
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "CONT - review - font for the entry");
		}

		// After a failure this may still be the settings font, or null.
		return font;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Font getFont() {
		// Returns labelFont, which is null until the constructor loads it.
		return this.labelFont;
	}

	/**
	 * Trim the initial segment.
	 * @param text Text to be trimmed down.
	 * @param availableWidth Available width in pixels.
	 * @return The trimmed text.
	 */
	private String trimText(String text, int availableWidth) {
		//
		// catch errors
		//
		try {
			//
			// get the font metrics to trim the text on-the-fly
			//
			FontMetrics metrics = getFontMetrics(getFont());
			
			//
			// get the number of characters of the size
			//
			String[] tokens = text.split("\\s+"); 
			// Text is read as action, size, then the rest. Fewer than two tokens throws, and the
			// text is returned unchanged.
			String action = tokens[0];
			String size = tokens[1];
			// Offset of the rest is both tokens plus two spaces. Example: for "A 123456789 XYZ" it
			// is 1 + 9 + 2 = 12, giving instrument "XYZ".
			int tokenLenth = action.length() + size.length() + 2;
			String instrument = "";
			if (tokenLenth < text.length())
				instrument = text.substring(tokenLenth, text.length());
			
			//
			// get the trimmed size
			//
			String trimmedSize = "";
			// The size needs at least 4 characters, otherwise substring throws and the untrimmed
			// text is returned.
			String fixedSize = size.substring(0, 4);
			int instrumentWidth = metrics.stringWidth(action+"  "+instrument);
			int remainingWidth = availableWidth - instrumentWidth;
			
			//
			// get the 5th, 6th, ... leter to fit the trimmed string
			//
			if (metrics.stringWidth(size) > remainingWidth && size.length() > 6) {
				// Keeps the longest part after the first four characters, ending from index 6 on,
				// whose width with the first four and "..." fits the remaining width. Example:
				// "123456789" stopping at i = 7 becomes "123456...". The size is only abbreviated
				// when the kept part plus 7 is at most its length, otherwise it stays whole.
				for (int i=6; i<size.length(); ++i) {
					String candidate = size.substring(4, i);
					if (metrics.stringWidth(fixedSize+candidate+"...") > remainingWidth)
						break;
					trimmedSize = candidate;
				}
				
				//
				// create the trimmed size
				//
				trimmedSize = trimmedSize.length() + 7 > size.length() ? size : (fixedSize + trimmedSize + "..."); 
			} else {
				//
				// use all the size
				//
				trimmedSize = size;
			}
			
			//
			// create the text to display
			//
			text = action + " " + trimmedSize + " " + instrument;

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CONT - review - trimmed entry text");
		}
		
		//
		// return the text, trimmed when possible
		//
		return text;
	}

	/**
	 * @param width Width in pixels of the label.
	 */
	public void setTextWidth(int width) {
		// Until this is called textWidth is 200, set in buildContent. ReplaceOrderReview passes
		// the popup width.
		this.textWidth = width;
	}
}
