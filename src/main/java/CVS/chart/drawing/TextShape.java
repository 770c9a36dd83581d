package CVS.chart.drawing;

import CVS.chart.InteractionMode;
import CVS.chart.gann.AbstractPrimitive;
import app.chart.popup.ChartColors;
import CVS.properties.Alignment;
import CVS.text.EmphasisManager;
import CVS.text.TextRenderer;
import CVS.util.ColorUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.SwingConstants;

/**
 * Text placed at a chart point. Its box is measured by the shared renderer in draw, and paint
 * renders into that box.
 */
public class TextShape extends TextLabel
{
/**
 * Creates the text label.
 *
 * @param owner The owning chart.
 * @param name The name of this text label.
 * @param xPositioning The horizontal positioning type.
 * @param yPositioning The vertical positioning type.
 */
public TextShape(final AbstractPrimitive owner, final String name,
          final String xPositioning, final String yPositioning)
  {
  super(owner, name, xPositioning, yPositioning);
  }

/**
 * Draws the label. Requires fully-initialized screen coordinate system.
 *
 * @param g Graphics to write to.
 */
@Override
public void drawShape(final java.awt.Graphics g) {
  final TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);
  // Without a renderer the bounds are not recomputed and keep their previous value.
  if (renderer == null) {
    return;
  }
  final int width = renderer.measureWidth(text, font, false, getCoordinates().getUnit());
  final int height = renderer.measureHeight(font);
  final AbstractPrimitive owner = getChart();
  final int x = (int) owner.toAxisX(position.getX(), position.getXRatio());
  final int y = (int) owner.toAxisY(position.getY(), position.getYRatio());
  // The box extends upward by the text height from y. LEFT extends it rightward from x; every
  // other alignment extends it leftward.
  if (alignment.equals(Alignment.LEFT)) {
    setBounds(x, y, x + width, y - height);
  }
  else {
    setBounds(x, y, x - width, y - height);
  }
}

/**
 * Sets up the text label to be rendered on screen.
 *
 * @param g the graphics object
 */
@Override
public void draw(final Graphics g, final InteractionMode mode, final Color background) {
  if (!isVisible()) {
    return;
  }
  final TextRenderer renderer = EmphasisManager.getInstance().getRenderer(null);
  if (renderer == null) {
    return;
  }
  final Graphics2D g2 = (Graphics2D) g;
  // The field itself is replaced, so the adjusted color persists.
  if (textColor.equals(background)) {
    textColor = ColorUtil.makeDistinct(textColor);
  }
  if (mode == InteractionMode.SELECTION) {
    g2.setColor(ChartColors.FOREGROUND);
  } else {
    g2.setPaint(textColor);
  }
  char formatCode = getCoordinates().getUnit();
  // Renders into the bounds set by draw, so draw must run first for the box to match the current
  // text and position.
  renderer.drawTextInFont(g2, getBounds(), font, SwingConstants.LEFT,
    SwingConstants.TOP, g2.getColor(), formatCode, text, false);
  }
}
