/*
 * Shows user notifications: a dialog over a component, or a plain or titled message.
 */
package CVS.auth2;

import java.awt.Component;

public interface Notifier {

  void showDialog(Component frame);

  void showMessage(String text);

  void showMessage(String title, String note);

}
