/*
 * Empty marker type that RuleFactory.createRule returns for every rule.
 */
package CVS.E.c.rule;

public interface Rule {
}
