package CVS.text;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tooltip.TooltipSetup;
import CVS.contract.Contract;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JToolTip;

/**
 * A regular text label with pip support.
 * <p>
 * This component extends {@link AutoSizeLabel} to provide
 * emphasized pip rendering for text.
 */
public class PipLabel extends AutoSizeLabel {

	private char pipChar;
	private String text;
	/**
	 * Stores current boundary of label so that no new rectangle
	 * instance is created on every paint.
	 */
	private Rectangle bounds;

	/**
	 * A flag that indicates if the label's text should be measured as
	 * "emphasized" or regular.
	 */
	private boolean emphasized;

	/**
	 * A {@link TooltipSetup} instance used for tooltip creation
	 */
	private final TooltipSetup provider;

	/**
	 * The contract used to select the text renderer
	 */
	private Contract item;


	/**
	 * Creates a new {@link PipLabel} with empty text and ' ' as pip char.
	 */
	public PipLabel() {
		this(' ', TooltipSetup.createDefault());
	}

	/**
	 * Creates a new {@link PipLabel} with empty text.
	 *
	 * @param pipChar the pip char that will be used to render the very text
	 */
	public PipLabel(char pipChar) {
		this(pipChar, TooltipSetup.createDefault());
	}

	/**
	 * Creates a new {@link PipLabel} with empty text.
	 *
	 * @param pipChar the pip char that will be used to render the very text
	 * @param provider an instance that will be used for tooltip creation
	 */
	public PipLabel(char pipChar, TooltipSetup provider) {
		super("");
		this.provider = provider;
		this.pipChar = pipChar;
		bounds = new Rectangle();
	}

	/**
	 * Does not resize or repaint, so the new char shows on the next paint or setText.
	 */
	public void setPipChar(char pipChar) {
		this.pipChar = pipChar;
	}

	@Override
	public void setText(String text) {
		// The base label only holds a space, so super.paintComponent draws none of the digits. The
		// stored text is drawn by the renderer instead.
		super.setText(" ");
		this.text = text;
		updateSize();
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		updateSize();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(text == null) {
			return;
		}
		//retrieve cached instance of renderer...
		TextRenderer r = EmphasisManager.getInstance().getRenderer(item);
		if(r == null) {
			//no renderer available, skip the painting then.
			return;
		}
		//paint the text using custom pip renderer...
		int width = getWidth();
		int height = getHeight();
		//keep the bounds in sync with the current size of the label
		if(bounds.width < width || bounds.width > width) {
			bounds.width = width;
		}
		if(bounds.height < height || bounds.height > height) {
			bounds.height = height;
		}
		r.drawText(g, bounds, getHorizontalAlignment(), getVerticalAlignment(), getForeground(), pipChar, text);
	}

	private void updateSize() {
		// bounds and text are still null if the superclass constructor calls the overridden
		// setText or setFont, because this constructor assigns them only after super returns.
		if(text == null || bounds == null) {
			return;
		}
		//compute new size to avoid partially rendered values...
		TextRenderer r = EmphasisManager.getInstance().getRenderer(item);
		if(r == null) {
			return;
		}
		Font font = getFont();
		int w = r.measureWidth(text, font, emphasized, pipChar);
		int h = r.measureHeight(font);
		// The fixed size changes only when the measurement differs, but the label is always
		// revalidated and repainted.
		if(bounds.width != w || bounds.height != h) {
			bounds.height = h;
			bounds.width = w;
			setFixedSize(bounds.width, bounds.height);
		}
		revalidate();
		repaint();
	}

	/**
	 * Sets a flag that the very text of this label should be measured
	 * as "emphasized" or regular.
	 *
	 * @param emphasized {@code true} if the text should be treated
	 *  as "emphasized" text, {@code false} otherwise
	 */
	public void setEmphasized(boolean emphasized) {
		// Does not remeasure. The flag takes effect on the next setText or setFont.
		this.emphasized = emphasized;
	}

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = provider.getProvider().createTooltip();
		tip.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		tip.setComponent(this);
		return tip;
	}

	@Override
	public Point getToolTipLocation(MouseEvent event) {
		return provider.getLocator().locate(event);
	}

	@Override
	public String getToolTipText() {
		return provider.getProvider().getText();
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		return provider.getProvider().getTextAt(event);
	}
}
