package CVS;

public interface WindowLifecycle
{
   void open();
   /**
    * Reports whether the window may be closed at this moment.
    */
   boolean canClose();
}
