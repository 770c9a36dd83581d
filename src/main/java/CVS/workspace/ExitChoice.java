/*
 * Lists three exit choices: save, log out and exit.
 */
package CVS.workspace;

enum ExitChoice {
   SAVE,
   LOGOUT,
   EXIT;
}
