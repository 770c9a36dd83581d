/*
 * Three callbacks TechSupportPanel implements around its Yes control.
 */
package CVS.crashreport;

public interface PreviewCallbacks {
   void enableYes();

   void disableYes();

   void disableYesOnClose();
}
