package CVS.workspace;

/**
 *  Allows passing of a text input from a source to a consumer.
 */
public interface TextListener {
   /**
    * Receives one piece of text per call from the source.
    */
   void onText
          (
           String text
          );
}
