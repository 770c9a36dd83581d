package link;

/**
 * marker for linkable endpoints (signal reset targets, data source providers)
 */
public interface Link {}
