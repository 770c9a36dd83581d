/*
 * Selects whether CompositeFilter needs all enabled children, or any one, to accept.
 */
package CVS.util;

public enum CompositeMode {

    AND,
    OR;
}
