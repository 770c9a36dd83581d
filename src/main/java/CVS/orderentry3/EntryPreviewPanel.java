/*
 * Shows a multi-leg order as one row per leg, with an optional colored buy/sell label before each
 * leg's text. The constructor picks the label font and calls build. Build formats the ticket text,
 * splits it on newlines into one row per leg, creates the labels and schedules a refresh task.
 * That task calls refresh, which reformats the text into the existing labels, trims the contract
 * part to the width set by setTextWidth, and sets an HTML tooltip listing every leg. maxWidth
 * records the widest leg line measured by the last build or update.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.TransparentPanel;
import CVS.i18n.Messages;
import CVS.order.Side;
import CVS.order.cxlr.PreviewColors;
import CVS.order.text.OrderTextFormatter;
import CVS.orderentry.OrderEntrySettings;
import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class EntryPreviewPanel extends TransparentPanel
{
	private JLabel [] detailLabels;
	private JLabel [] sideLabels;
	private MultiLegOrder entries;
	/**
	 * Null selects the setting-driven description, true the verbose one and false the short one.
	 */
	private Boolean sideMode;
	private boolean showSide;
	private Font labelFont;
	/**
	 * Pixel budget for a leg line when contracts are trimmed in updateText; build resets it to 200
	 * and setTextWidth overrides it.
	 */
	private int textWidth;
	private int maxWidth;
	public EntryPreviewPanel(MultiLegOrder mle, boolean verbose, boolean showSide)
	{
		super();
		entries = mle;
		sideMode = verbose;
		this.showSide = showSide;
		detailLabels = new JLabel[entries.getLegCount()];
		sideLabels = new JLabel[entries.getLegCount()];

		/*
		 * Gather fonts and update labelFont so that the size is no smaller than the bold font size
		 */
		labelFont = OrderEntrySettings.getInstance().getFont();
		Font tempFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
		int fontSize = labelFont.getSize();
		int boldFontSize = tempFont.getSize();
		// The label font is rebuilt bold at the bold size, since fontSize + (boldFontSize -
		// fontSize) is just boldFontSize; for example 11 + (13 - 11) = 13.
		if(boldFontSize > fontSize)
		{
			labelFont = FontFactory.getFontByFamily(
							FontFamily.fromName((String) OrderEntrySettings.getInstance().getValue(
							"font type")), (fontSize + (boldFontSize - fontSize)),
							FontStyle.STYLE_BOLD);
		}
		build();
	}

	private void build()
	{
		try
		{
			maxWidth = 0;
			String text ="";
			textWidth = 200;
			if (sideMode == null)
				text = OrderTextFormatter.describeTicketBySetting(entries);
			else if (sideMode)
				text = OrderTextFormatter.describeTicketVerbose(entries);
			else
				text= OrderTextFormatter.describeTicket(entries);
			FontMetrics metrics = getFontMetrics(labelFont);
			String instance;
			// The loop takes exactly getLegCount tokens, so the formatter must yield at least one
			// line per leg; otherwise nextToken throws and the catch below reports it.
			StringTokenizer strtoken = new StringTokenizer(text, "\n");

			// One single-column grid row per leg.
			setLayout(new GridLayout(entries.getLegCount(), 1));
			for (int x=0; x < entries.getLegCount(); x++)
			{
				/*
				 *  Get the entry
				 */
				instance = strtoken.nextToken();
				maxWidth = Math.max(maxWidth, metrics.stringWidth(instance));


				if (showSide)
				{
					ComponentPanel entryPanel = new TransparentPanel();
					entryPanel.setLayout(new BoxLayout(entryPanel, BoxLayout.X_AXIS));
					StringTokenizer st = new StringTokenizer(instance, " ");

					/*
					 *  Get the side.  Assume the the side is always first in the line
					 */
					String temp = st.nextToken();


					sideLabels[x] = new JLabel(temp + " ");
					// Blue when the first word matches the localized Buy word, red for anything
					// else.
					sideLabels[x].setForeground(temp.equals(Messages.getMessage(
					"OrderEntry", "Buy")) ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);
					sideLabels[x].setFont(labelFont);

					/*
					 *  Set the size of the buy/sell labels.  This is so the contracts will start at the same x axis location
					 */
					int longestWidth = Math.
										max(
										metrics.stringWidth(Messages.getMessage(
									"OrderEntry", "Buy")),
									metrics.stringWidth(Messages.getMessage(
									"OrderEntry", "Sell"))
										);
					// The extra 5 pixels pad the box; for example Buy at 20px and Sell at 22px
					// give a fixed 27px width for every side label.
					Dimension sl_size = new Dimension(longestWidth + 5, metrics.getHeight());
					sideLabels[x].setSize(sl_size);
					sideLabels[x].setPreferredSize(sl_size);
					sideLabels[x].setMinimumSize(sl_size);
					sideLabels[x].setMaximumSize(sl_size);

					/*
					 *  Get the rest of the line
					 */
					String temp1 = "";
					// Rejoins the remaining words with single spaces, so runs of spaces in the
					// detail part collapse.
					while (st.hasMoreTokens())
					{
						temp1 = temp1+" "+st.nextToken();
					}
					temp1 = temp1.trim();
					detailLabels[x] = new JLabel(temp1);
					detailLabels[x].setFont(labelFont);
					entryPanel.add(sideLabels[x]);

					//Gap between the side and the rest of the line
					entryPanel.add(Box.createHorizontalStrut(3));


					//Add the rest of the line
					entryPanel.add(detailLabels[x]);

					add(entryPanel);
				}
				else
				{
					detailLabels[x] = new JLabel(instance);
					detailLabels[x].setFont(labelFont);
					add(detailLabels[x]);
				}
			}
		}
		catch(Throwable e)
		{
			// On failure the panel keeps whatever rows were already added, and the refresh task is
			// still scheduled below.
			ErrorReporter.report(e, getClass());
		}
		// start refresh task
		var task = new PreviewRefreshTask(this);
		// When the Order Entry timer group runs this task, it calls refresh, which fills in the
		// trimmed text and the tooltip.
		TimerRegistry.getInstance().getGroup("Order Entry").attachOnce(task,0L);
	}
	public void refresh() {
		updateText(this.entries);
	}
	/**
	 * Reuses the labels made by build, so mle must have no more legs than the order passed to the
	 * constructor, and sideLabels must be filled when showSide is true.
	 */
	public void updateText(MultiLegOrder mle)
	{
		StringBuffer tooltip = new StringBuffer();
		tooltip.append("<html>");
		String text, instance;
		maxWidth = 0;
		if (sideMode == null)
			text = OrderTextFormatter.describeTicketBySetting(mle);
		else if (sideMode)
			text = OrderTextFormatter.describeTicketVerbose(mle);
		else
			text= OrderTextFormatter.describeTicket(mle);
		FontMetrics metrics = getFontMetrics(getFont());
		StringTokenizer strtoken = new StringTokenizer(text, "\n");
		for (int x=0; x < mle.getLegCount(); x++)
		{
			String nextToken = strtoken.nextToken().trim();
			/*
			 *  Get the entry
			 */
			instance=  nextToken;
			maxWidth = Math.max(maxWidth, metrics.stringWidth(nextToken));

			if (showSide)
			{
				// The side is the text before the first space, so each line must contain a space
				// or substring throws.
				String temp = nextToken.substring(0, nextToken.indexOf(" "));
				sideLabels[x].setText(temp);
				sideLabels[x].setForeground(temp.equals(Messages.getMessage(
				"OrderEntry", "Buy")) ? ThemeColors.STEEL_BLUE : ThemeColors.SOFT_RED);
				// The tooltip keeps the untrimmed line, while the detail label gets the trimmed
				// remainder.
				instance = temp + " " + nextToken.substring(nextToken.indexOf(" ")+1);
				temp = nextToken.substring(nextToken.indexOf(" ")+1);
				// The trim budget is textWidth minus the side label and a space; for example 200 -
				// 25 = 175 pixels.
				temp = trimContract(temp, textWidth - metrics.stringWidth(sideLabels[x].getText() +" "));
				nextToken = temp;
			}
			// Null only when build failed before creating this row.
			if (detailLabels[x] != null)
				detailLabels[x].setText(nextToken);
			tooltip.append(instance);
			tooltip.append("<br>");
		}
		tooltip.append("</html>");
		this.setToolTipText(tooltip.toString());
	}

	@Override
	public Font getFont()
	{
		return labelFont;
	}
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		// Both arrays have the leg count as length, so one index walks both.
		for (int index = 0; index < detailLabels.length; index++)
		{
			if (detailLabels[index] != null)
				detailLabels[index].setEnabled(enable);
			if (sideLabels[index] != null)
				sideLabels[index].setEnabled(enable);
		}
	}

	/**
	 * Treats source as a contract word, a second word and a suffix. If the second word is wider
	 * than what is left of length after the contract, two spaces and the suffix, it keeps the
	 * first four characters plus as many following characters as fit before "...". Any exception
	 * is reported and source is returned unchanged.
	 */
	private String trimContract(String source, int length)
	{
		try
		{
			FontMetrics metrics = getFontMetrics(getFont());
			String[] temp = source.split("\\s+");
			String contractPortion = temp[0];

			String sub = temp[1];
			// Start of the suffix, just past both words and two separators, assuming single
			// spaces.
			int i = contractPortion.length() + sub.length() + 2;
			String suffix = "";
			if (i < source.length())
				suffix = source.substring(i, source.length());
			String stripped = "";
			String firstFour = sub.substring(0, 4);
			int width = length - metrics.stringWidth(contractPortion + "  " + suffix);
			if ((metrics.stringWidth(sub) > width) && (sub.length() > 6))
			{
				// Grows stripped from sub[4,6) onward and stops at the first i whose text plus
				// "..." overflows, or at the end of sub.
				for (i = 6; i < sub.length(); i++)
				{
					stripped = sub.substring(4, i);
					if (metrics.stringWidth(stripped + "...") > width)
						break;
				}
				// Keeps sub when shortening gains nothing; for example a 10-character sub with a
				// 4-character stripped gives 11 > 10, but a 12-character sub becomes 4 + 4 + 3 =
				// 11 characters.
				if (stripped.length() + 7 > sub.length())
					sub = sub;
				else
					sub = firstFour + stripped + "...";
			}
			// Rejoined with single spaces; an empty suffix leaves a trailing space.
			source = contractPortion + " " + sub + " " + suffix;
		}
		catch(Throwable e)
		{
			ErrorReporter.report(e, getClass(), "CVSEntryPreview - exception trimming the contract string");
		}
		return source;
	}

	public void setTextWidth(int width)
	{
		textWidth = width;
	}
	public int getMaxWidth()
	{
		// Measured with the font of the last build or updateText, in pixels.
		return maxWidth;
	}

	/*
	 * Updates the colors of the buy/sell side labels
	 */
	public void updateSideColors()
	{
		for (JLabel sideLabel : sideLabels) {
			if (sideLabel == null)
				continue;
			// Unlike build and updateText, this takes the color from PreviewColors by side instead
			// of the fixed theme colors.
			sideLabel.setForeground(
				PreviewColors.getPreviewColor(sideLabel.getText().equals(Messages.getMessage("OrderEntry", "Buy")) ? Side.BUY : Side.SELL)
			);
		}
	}
}
