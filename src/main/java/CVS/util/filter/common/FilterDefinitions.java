package CVS.util.filter.common;

/**
 * The filter definitions a filter context (FilterManager2) is created with.
 */
public class FilterDefinitions
{
}
