package CVS.chart;

import java.util.Objects;

/**
 * Class to control the scroll display.
 */
class ScrollVisibility {

  /**
   * Flag to indicate if the scroll is active and can be enabled
   */
  private boolean scrollActive;

  /**
   * Scroll state: 1 when activated, 0 when cleared.
   */
  private int scrollState;

  final ChartArea chart;

  ScrollVisibility(ChartArea chart) {
    super();
    Objects.requireNonNull(chart);
    this.chart = chart;
    this.scrollActive = false;
    this.scrollState = 0;
  }


  /*** Updates the active flag from the current scroll state.*/
  final void updateActive() {
    // activate only sets the state. scrollActive follows it only when updateActive runs, so
    // activate alone does not make the scroll visible.
    if (this.scrollState == 1) {
      this.scrollActive = true;
    } else {
      this.scrollActive = false;
    }
  }

  /*** Marks the scroll as activate for potential display upon query.*/
  final void activate() {
    this.scrollState = 1;
  }

  /*** Resets the scroll state for the current chart.*/
  final void reset() {
    // Resetting is identical to clearing both the flag and the state.
    clearState();
  }

  /*** Clears the state of the scroll to default.*/
  final void clearState() {
    this.scrollActive = false;
    this.scrollState = 0;
  }


  /**
   * Returns the visibility of the scroll bar
   * @return True if the scroll bar is visible
   */
  final boolean isScrollVisible() {
    // Both the active flag and state 1 are required, and the Hide Scroll view flag overrides both.
    boolean toReturn = ((this.scrollActive) && (scrollState == 1));

    if (chart.chartSettings.getDrawing().getBoolean("Hide Scroll")) {
      toReturn = false;
    }
    return toReturn;
  }
}
