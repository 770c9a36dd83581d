/*
 * A progress banner that also paints one of two localized step messages, chosen by a kind byte,
 * using desktop rendering hints. The message is placed by its own arithmetic on top of the
 * banner's normal painting.
 */
package CVS.chart;

import CVS.ComponentsV2.ProgressBanner;
import CVS.ComponentsV2.display.RenderingHintsCache;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;
import java.util.Objects;

class EmptyChartMessage extends ProgressBanner
{
	private byte messageKind;
	final ImportWizard owner;

	public EmptyChartMessage(ImportWizard owner, String message, byte messageKind)
	{
		super(message, 24, 0.5D);
		this.owner = Objects.requireNonNull(owner);
		this.messageKind = messageKind;
	}

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		String messageText = getMessage();
		// Kinds other than 0 and 1 give null, so only the banner's own painting is done.
		if (messageText == null)
			return;
		Graphics2D g2 = (Graphics2D)g;
		RenderingHintsCache hintsCache = RenderingHintsCache.getInstance();
		// The old hints are saved here and restored after drawing, so the shared Graphics keeps
		// its previous hints.
		Map oldHints = hintsCache.getHints(g2);
		hintsCache.setHints(g2, hintsCache.getDesktopHints());
		Dimension size = hintsCache.getStringSize(g2, g2.getFont(), messageText);
		// The + binds tighter than >>, so this is (height + textHeight) / 2; for example, height
		// 40 and text height 14 give a baseline of 27.
		int y = getHeight() + size.height >> 1;
		g2.setPaint(getLeftPaint());
		// This is (30 + width) / 2; for width 200, x is 115, so the text starts 15 px right of the
		// center.
		g2.drawString(messageText, 30 + getWidth() >> 1, y);
		hintsCache.setHints(g2, oldHints);
	}

	private String getMessage()
	{
		if (messageKind == 0)
			return Messages.getMessage("Charts", "First Step");
		if (messageKind == 1)
			return Messages.getMessage("Charts", "Last Step");
		else
			return null;
	}

}
