package CVS.filter;

/**
 * Whether a filter keeps ("+" in the filter text) or drops ("-") the rows its expression matches.
 */
public enum FilterMode {
    INCLUDE,
    EXCLUDE
}
