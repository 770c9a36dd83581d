/*
 * Wraps one registered text field and its paired integer field. A focus handler on the text field
 * turns focus changes into onLeave or onEnter calls, tagged with this field's key, for every
 * listener. Those listeners can also write an address into the text field and a port into the
 * integer field.
 */
package CVS.history.dropdown;

import CVS.ComponentsV2.editors.IntegerField2;
import CVS.util.ErrorReporter;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.awt.Component;

import javax.swing.JTextField;

//##################################################
//# class
//##################################################
public class HistoryField extends LifecycleObject {
   private HistoryFieldFocusHandler focusHandler;
   private String name;
   private JTextField field;
   private IntegerField2 scroller;
   private ObjectList listeners;

   public HistoryField( String name, JTextField field, IntegerField2 scroller ) {
      this.name = name;
      this.field = field;
      this.scroller = scroller;
      listeners = new ObjectList();
      focusHandler = new HistoryFieldFocusHandler(this);
      // The focus handler is attached here and detached in release. After release, field and
      // scroller are null, so setText and scrollTo must not be called.
      field.addFocusListener(focusHandler);
   }

   @Override
   public void release() {
      if( isReleased2() ) return;
      super.release();
      field.removeFocusListener(focusHandler);
      field = null;
      scroller = null;
   }

   public void setText( String s ) {
      // A null string is ignored, so the field keeps its current text.
      if( s == null ) return;
      field.setText(s);
   }

   public void scrollTo( int i ) {
      // Negative values are skipped, which leaves the integer field unchanged.
      if( i < 0 ) return;
      scroller.setValue(i);
   }

   public Component getComponent() {
      return field;
   }

   /**
    * Each listener is called inside its own try block, so an exception in one is reported and the
    * rest still get the event.
    */
   public void notifyLeave() {
      for( int i=0; i<listeners.size(); i++ ) {
         HistoryFieldListener listener = (HistoryFieldListener)listeners.get(i);
         try {
            listener.onLeave(name);
         } catch( Throwable e ) {
            ErrorReporter.report(e, getClass(), "");
         }
      }
   }

   public void notifyEnter() {
      for( int i=0; i<listeners.size(); i++ ) {
         HistoryFieldListener listener = (HistoryFieldListener)listeners.get(i);
         try {
            listener.onEnter(name);
         } catch( Throwable e ) {
            ErrorReporter.report(e, getClass(), "");
         }
      }
   }

   //##################################################
   //# listener management
   //##################################################
   public void addListener( HistoryFieldListener listener ) {
      listeners.add(listener);
   }

   public void removeListener( HistoryFieldListener listener ) {
      // Removal matches by identity, so only the exact instance that was added is removed.
      listeners.removeIdentity(listener);
   }
}
