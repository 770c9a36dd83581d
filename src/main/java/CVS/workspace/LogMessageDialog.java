/*
 * Message sink that shows each message in a modal JOptionPane with no parent component; release is
 * guarded so repeated calls do nothing.
 */
package CVS.workspace;

import CVS.LifecycleObject;
import CVS.crashreport.MessageSink;

import javax.swing.JOptionPane;

class LogMessageDialog extends LifecycleObject implements MessageSink{
    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
    }


   //implements MessageSink
   @Override
   public void showMessage(final String message) {
      JOptionPane.showMessageDialog(null, message);
   }

}
