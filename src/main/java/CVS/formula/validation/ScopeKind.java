/*
 * Scope an issue belongs to: a function formula or an indicator.
 */
package CVS.formula.validation;

public enum ScopeKind { FUNCTION, INDICATOR }
