package CVS.chart;

/**
 * Extends EquityOption and adds no members of its own.
 */
public interface Renderable
extends EquityOption {
}
