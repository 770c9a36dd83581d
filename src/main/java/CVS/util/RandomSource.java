package CVS.util;

import java.security.SecureRandom;

/** Singleton source of randomness.
 *
 */
public class RandomSource {

    /**
     * volatile so that double-checked locking only publishes a fully constructed instance.
     */
    private static volatile RandomSource instance = null;

    private SecureRandom random;

    /** Return an instance of the generator (thread safe method).
     *  @return an instance of the RandomSource class.
     */
    public static RandomSource getInstance()
    {
        // The instance is created on the first call; later calls skip the lock.
        if (instance == null) {
            synchronized (RandomSource2.class) {
                if (instance == null) {
                    // Thread safe instance generation.
                    instance = new RandomSource();
                }
            }
        }

        return instance;
    }

    /** Private constructor.
     */
    private RandomSource()
    {
        random = new SecureRandom();
    }

    /** Fill a byte array with random bytes.
     */
    public void fillRandom(byte[] array)
    {
        // Fills the whole array from SecureRandom; an empty array is left as is.
        random.nextBytes(array);
    }

}
