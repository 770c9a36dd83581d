package CVS.chart;

/**
 * This type has no methods. AlarmViewHolder implements it and the dialog accepts one as owner.
 */
public interface AlarmHandle {
    // marker interface
}
