package CVS;

/**
 * This interface is used to signal some events using a byte as identifier.
 */
public interface ByteEventListener
{
   /**
    * The meaning of each id is set by the code that sends it.
    */
   public void onEvent(byte id);
}
