/*
 * The text label inside DateTooltip. It applies font-size changes on the Swing event thread and
 * then repacks and repaints the owning popup so it fits the new text size.
 */
package CVS.chart;

import CVS.ComponentsV2.FontFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Font;
import java.util.Objects;

import javax.swing.JLabel;

class TooltipLabel extends JLabel implements Runnable {
	private float fontScale;
	
	final DateTooltip owner;
	
	public TooltipLabel(final DateTooltip owner) {
		super("Tooltip");
		this.owner = Objects.requireNonNull(owner);
	}
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			final Font f = getFont();
			// The scale is compared with the font's point size. A value that is not positive,
			// including NaN, or that equals the current size, leaves the font and the owner
			// untouched.
			if (!(fontScale > 0) || fontScale == f.getSize2D())
				return;
			setFont(FontFactory.deriveFontBySize(f, fontScale));
			owner.repack();
			owner.repaint();
			
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "repack scrool bar tooltip");
		}
	}
	
	public void setFontScale(float fontScale) {
		this.fontScale = fontScale;
		
		// Calls made on the event thread apply at once; any other thread queues this label to run
		// later.
		if (SwingUtils.isOnEventThread())
			run();
		else
			SwingUtils.invokeLater(this);
		
	}
}
