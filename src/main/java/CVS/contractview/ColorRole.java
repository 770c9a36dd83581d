/*
 * Lists the two color roles, FORE and BACK, that view panels pass down to their rows.
 */
package CVS.contractview;

public enum ColorRole
{
    FORE, BACK;

}
