/*
 * Lists five preview modes as plain enum constants with no fields.
 */
package CVS.accounts.combo;

public enum PreviewMode {
    NO_GUI,
  
    NO_PREVIEW,
  
    PREVIEW,
  
    ORDER_TICKET,

    CUSTOM
}
