package CVS.chart.gann;

import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.SensitivePoint;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

/**
 * Flat top to bottom GUI manager
 */
public class TwoPointLineTool extends DisjointChannelTool {

  /**
   * Constructor.
   * @param chartId Chart this drawing belongs to
   * @param coord Chart container with coordinate conversion utils
   */
  public TwoPointLineTool(String chartId, ChartContainer coord) {
    super(chartId, coord);
  }//end Constructor


  /**
   * Mouse press over the shape.
   * When both clicks are done, the second line is moved to the pressed position
   * before the default handling runs.
   * @param x Pixels x position
   * @param y Pixels y position
   * @return Result of the default handling, true on error.
   */
  @Override
  public boolean handleMouseDragStart(int x, int y) {
    try {
      //If this is single line proceed with default implementation
      if (getMode() != 2) {
        return super.handleMouseDragStart(x, y);
      }

      String xType = getStickMode();
      String yType = getValueMode();
      Coordinates coordinates = getScale();
      //Compute values
      double coordinateX = coordinates.toScaledValue(xType, x);
      double coordinateY = coordinates.toPercent(yType, y);
      //Drawing already initialized?
      if (firstClickDone && secondClickDone) {
        // Once both clicks are done, a press moves the down line: its far end goes to the pressed
        // spot, and its near end takes the first start x and the pressed y, so the line stays
        // flat.
        stopSecondPoint.setX(coordinateX);
        stopSecondPoint.setY(coordinateY);
        //Move the other end of the down line too
        startSecondPoint.setX(startFirstPoint.getX());
        startSecondPoint.setY(coordinateY);
      }

      // Runs after the realignment, so the default handling works on the moved points.
      return super.handleMouseDragStart(x, y);
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Mouse pressed event");
      return true;
    }

  }//end handleMouseDragStart


  /**
   * Sensitive point dragged.
   * Correctly re-align all points depending to dragged point.
   * @param point Sensitive point that has been moved.
   * @param x Pixelx coordinates on which point has been dragged to
   * @param y PIxels y coordinates on which point has been dragged to
   */
  @Override
  protected void beginPointDrag(SensitivePoint point, int x, int y) {
    try {
      String xType = getStickMode();
      String yType = getValueMode();
      Coordinates coordinates = getScale();
      //Compute values
      double coordinateX = coordinates.toScaledValue(xType, x);
      double coordinateY = coordinates.toPercent(yType, y);

      //Align dragged point
      point.setX(coordinateX);
      point.setY(coordinateY);
      //Align all other points based on their legend
      if (point.getIdStr().equals("Start First Point")) {
        // Keeps both start points on one x.
        updateDownPosition(startFirstPoint, startSecondPoint);
      }
      if (point.getIdStr().equals("Start Second Point")) {
        // Stop second takes this y so the down line stays flat, and start first takes this x so
        // both starts share a vertical.
        updateUpPosition(startSecondPoint, stopSecondPoint, startFirstPoint);
      }
      if (point.getIdStr().equals("Stop First Point")) {
        updateDownPosition(stopFirstPoint, stopSecondPoint);
      }
      if (point.getIdStr().equals("Stop Second Point")) {
        // Mirrors the start case: start second takes this y, and stop first takes this x.
        updateUpPosition(stopSecondPoint, startSecondPoint, stopFirstPoint);
      }
      // Runs after the alignment so both lines redraw from the final positions.
      updatePointLayout();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Sensitive point dragged");
    }

  }//end beginPointDrag


  /**
   * Update components position.
   */
  @Override
  public void updatePointLayout() {
    try {
      //Update up line
      upLine.setStartX(startFirstPoint.getX());
      upLine.setEndX(stopFirstPoint.getX());
      upLine.setStartY(startFirstPoint.getY());
      upLine.setEndY(stopFirstPoint.getY());
      //Update down line
      if (getMode() == 2) {
        // Must run before the down line is copied from the points; outside mode 2 the second
        // points are used as they stand.
        initDownLine();
      }
      downLine.setEndX(stopSecondPoint.getX());
      downLine.setEndY(stopSecondPoint.getY());
      downLine.setStartX(startSecondPoint.getX());
      downLine.setStartY(startSecondPoint.getY());
      ensurePointIndex();
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Update components position");
    }

  }//end updatePointLayout


  /**
   * Create the corresponding properties dialog editor
   * @return Properties editor for the current shape.
   */
  @Override
  public PrimitivePropertiesDialog createEditor() {
    return new PrimitivePropertiesDialog(Messages.getMessage(
        "Charts", "id_flat_top_bottom_preferences"), getProperties());
  }//end createEditor


  /**
   * Initializes the position for the down line.
   */
  private void initDownLine() {
    try {
      // The down line gets the up line's x range and lies flat at the stop second y. Example:
      // starts at x 3, stop at x 9 and stop second y 120 give a line from (3,120) to (9,120).
      startSecondPoint.setX(startFirstPoint.getX());
      startSecondPoint.setY(stopSecondPoint.getY());
      stopSecondPoint.setX(stopFirstPoint.getX());
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Initializes the position for the down line");
    }
  }//end initDownLine


  /**
   * Update up postion.
   * @param moved Value dragged point.
   * @param x Point whose y will be aligned
   * @param y Point whose x will be aligned
   */
  private void updateUpPosition(SensitivePoint moved, SensitivePoint x, SensitivePoint y) {
    try {
      x.setY(moved.getY());
      y.setX(moved.getX());
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Update up postion");
    }
  }//end updateUpPosition


  /**
   * Update down postion.
   * @param moved Value dragged point.
   * @param x Point whose x will be aligned
   */
  private void updateDownPosition(SensitivePoint moved, SensitivePoint x) {
    try {
      x.setX(moved.getX());
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Update down postion");
    }
  }//end updateDownPosition

}//end TwoPointLineTool
