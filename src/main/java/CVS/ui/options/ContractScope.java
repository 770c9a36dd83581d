/*
 * Two-valued scope selector with constants ALL and DEFAULT.
 */
package CVS.ui.options;

public enum ContractScope {
    ALL,
    DEFAULT
}
