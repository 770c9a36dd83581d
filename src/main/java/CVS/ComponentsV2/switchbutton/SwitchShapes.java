/*
 * Builds the rounded end caps used to draw the switch track and focus outline. Each build resets a
 * shared GeneralPath to a left-facing half-round cap whose horizontal reach comes from the font
 * size. It then stores a copy scaled by -1 in both axes; that copy faces right but lies in
 * negative coordinates, so painters translate before drawing it.
 */
package CVS.ComponentsV2.switchbutton;

import CVS.util.SwingUtils2;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class SwitchShapes {
  private final GeneralPath trackPath;
  private final GeneralPath knobPath;
  private Path2D.Float knobShape;
  private Path2D.Float trackShape;

  public SwitchShapes() {
    super();
    trackPath = new GeneralPath();
    knobPath = new GeneralPath();
  }

  public GeneralPath getTrackPath() {
    return trackPath;
  }

  public GeneralPath getKnobPath() {
    return knobPath;
  }

  public void buildKnobPath(int width, int height, Font font) {
    knobPath.reset();
    // Two cubic curves run from (r, 0) to the middle of the left edge and back out to (r, height -
    // 1), r being the scaled font size; the path stays open.
    float fontSize = (float) SwingUtils2.linearScale(9.0, 18.0, font.getSize());
    // Left half-circle from top to bottom (Counter-Clockwise)
    float x1, x2, x3, x4, y1, y2, y3, y4;
    x1 = x2 = fontSize;
    y1 = 0;
    y2 = height - 1;
    x3 = y3 = 0;
    x4 = 0;
    y4 = height / 2F;
    float x5, y5, x6, y6;
    x5 = 0;
    y5 = height / 2F;
    x6 = 0;
    y6 = height - 1;
    // Build half-circle
    knobPath.moveTo(x1, y1);
    knobPath.curveTo(x1, y1, x3, y3, x4, y4);
    knobPath.curveTo(x5, y5, x6, y6, x2, y2);
    // Create flipped copy of the path
    knobShape = new Path2D.Float(knobPath, AffineTransform.getScaleInstance(-1, -1));
  }

  public void buildTrackPath(int width, int height, Font font) {
    trackPath.reset();
    float x1, y1, x2, y2, x3, y3, x4, y4, x5, y5, x6, y6, fontSize;
    fontSize = (float) SwingUtils2.linearScale(8.0, 18.0, font.getSize());
    // Left half-circle from top to bottom (Counter-Clockwise)
    x1 = x2 = fontSize;
    y1 = 0;
    y2 = height;
    x3 = y3 = 0; // control points
    x4 = 0;
    y4 = height / 2F;
    x5 = 0;
    y5 = height / 2F; // control points
    x6 = 0;
    y6 = height;
    // Build half-circle
    trackPath.moveTo(x1, y1);
    trackPath.curveTo(x1, y1, x3, y3, x4, y4);
    trackPath.curveTo(x5, y5, x6, y6, x2, y2);
    // Unlike the knob path, this one is closed and reaches the full height, so it can be filled as
    // a solid cap.
    trackPath.closePath();
    // Create flipped copy of track
    trackShape = new Path2D.Float(trackPath, AffineTransform.getScaleInstance(-1, -1));
  }

  public Path2D.Float getTrackShape() {
    return trackShape;
  }

  public Path2D.Float getKnobShape() {
    return knobShape;
  }
}
