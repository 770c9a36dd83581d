package CVS.ComponentsV2;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.util.Objects;

/**
 * Black circle under an orange overlay whose opacity is set through setAlpha.
 */
class FadingCirclePanel extends ComponentPanel
{
	final TransparencySlider owner;

	/**
	 * The alpha composite used to render this panel.
	 * <p />
	 * The composite is updated in {@link #setAlpha(int)}.
	 */
	private AlphaComposite composite;

	/**
	 * The path used to render the drawing area circle.
	 */
	private GeneralPath circlePath;

	public FadingCirclePanel(final TransparencySlider owner2, final int initialTransparency)
	{
		this.owner = Objects.requireNonNull(owner2);

		// The composite is set before the circle path is built, so it already exists before the
		// first paint.
		setAlpha(initialTransparency);

		moveBy(20, 20);

		// draws the circle
		this.circlePath = new GeneralPath();
		// Radius 5 with centre (10, 10) keeps the circle inside a 20 by 20 area.
		final int R = 5;
		int centerX = R + R;
		int centerY = R + R;

		// One vertex per degree, rounded to whole pixels; for example, i = 90 gives dx = 5 and dy
		// = 0, which is the point (15, 10).
		for(int i = 0; i < 360; i++) {
			double angle = Math.PI * i / 180;
			int dx = (int)Math.round(R * Math.sin(angle));
			int dy = (int)Math.round(R * Math.cos(angle));
			if(i == 0) {
				this.circlePath.moveTo(centerX + dx, centerY + dy);
			} else {
				this.circlePath.lineTo(centerX + dx, centerY + dy);
			}
		}

		this.circlePath.closePath();
	}

	/**
	 * Sets the transparency for this panel.
	 */
	public void setAlpha(final int alpha)
	{
		// Alpha is a percentage: 40 gives 0.4. AlphaComposite rejects values outside 0..1, so the
		// input must stay within 0..100.
		final float a = alpha / 100f;
		// Skips building a new composite and repainting when the value is unchanged.
		if(this.composite == null || Float.compare(this.composite.getAlpha(), a) != 0)
		{
			this.composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a);
			repaint();
		}
	}

	/**
	 * Paints the panel. First paints the background color
	 * and the circle. Then paints a transparent orange
	 * rectangle over it.
	 */
	@Override
	public void paintComponent(final Graphics g)
	{
		// render the actual panel
		super.paintComponent(g);

		// shapes the circle
		final Graphics2D g2d = (Graphics2D)g;
		g2d.setColor(Color.BLACK);
		g2d.fill(this.circlePath);

		// renders the rectangle with the transparency
		final Composite oldComposite = g2d.getComposite();
		// The old composite is restored afterwards, so later painting through the same Graphics is
		// not tinted.
		g2d.setComposite(this.composite);
		g2d.setColor(Color.ORANGE);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		g2d.setComposite(oldComposite);
	}
}
