/*
 * Hands out one shared Crypto to every caller and counts holders. When the last holder releases
 * it, the Crypto is released at once and a new one is made on the next acquire.
 */
package CVS.crypto2;

public class EncoderFactory {
    private Crypto cipher;
    private int refCount;

    private static volatile EncoderFactory instance = null;

    public static EncoderFactory getInstance() {
        if(instance == null) {
            synchronized(EncoderFactory.class) {
                if(instance == null) instance = new EncoderFactory();
            }
        }

        return instance;
    }

    private EncoderFactory() { }

    public synchronized Crypto acquire() {
        if(cipher == null) cipher = new Crypto();

        refCount++;

        return cipher;
    }

    public synchronized void release(Crypto cipher1) {
        if(!(cipher1 == cipher)) return;

        refCount--;

        if(refCount == 0) {
            cipher.release();
            cipher = null;
        }
    }
}
