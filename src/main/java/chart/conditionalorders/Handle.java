/*
 * Memberless marker type; ToolHandle implements it and OverlayPainter keeps one as owner.
 */
package chart.conditionalorders;

public interface Handle {
  
}
