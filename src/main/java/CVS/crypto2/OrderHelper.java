package CVS.crypto2;

/**
 * Hands out the shared {@link NodeCipher} that encrypts and decrypts xml trees, counting its
 * users; the cipher is released when the last user gives it back.
 */
public class OrderHelper {
    private NodeCipher cipher;
    private int refCount;

    private static volatile OrderHelper instance = null;

    public static OrderHelper getInstance() {
        if(instance == null) {
            synchronized(OrderHelper.class) {
                if(instance == null) instance = new OrderHelper();
            }
        }

        return instance;
    }

    private OrderHelper() { }

    public synchronized NodeCipher getSource() {
        if(cipher == null) cipher = new NodeCipher();

        refCount++;

        return cipher;
    }

    public synchronized void release(NodeCipher cipher1) {
        if(!(cipher1 == cipher)) return;

        refCount--;

        if(refCount == 0) {
            cipher.release();
            cipher = null;
        }
    }
}
