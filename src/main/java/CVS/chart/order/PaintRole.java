package CVS.chart.order;

/**
 * Constant order indexes OverlayStyle's color array; each needs a slot.
 */
public enum PaintRole {
    TEXT, LONG, SHORT, BORDER, BOX
}
