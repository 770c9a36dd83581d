/*
 * Issue severity levels; their declaration order makes ERROR compare lowest.
 */
package CVS.formula.validation;

public enum Severity {
    ERROR, WARNING, INFO;
}
