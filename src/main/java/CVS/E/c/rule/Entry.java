/*
 * Marker base for entry rules, adding nothing to BaseRule.
 */
package CVS.E.c.rule;

public abstract class Entry extends BaseRule {
}
