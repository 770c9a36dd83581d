package CVS.util;

import java.util.Random;

/**
 * Random number generator.
 * <p>
 * Wrapper around the Java native {@link java.util.Random} class.
 */
public class RandomSource2 {

	/** Singleton instance for global access. */
	private static volatile RandomSource2 instance = null;
	
	/** Instance of the native random number generator. */
	private Random random = new Random();

	
	// PUBLIC STATIC METHODS
	
	/**
	 * Singleton accessor.
	 * @return The single global instance of this class.
	 */
	public static RandomSource2 getInstance() {
		// Instantiate lazily, avoid any locking if possible
		if (instance == null) {
			// Synchronize safely, using a double-check to avoid
			// concurrency problems due to bad compiler optimisation
			synchronized (RandomSource2.class) {
				// This second check is needed because another thread may have created the instance
				// between the first check and taking the lock. The field is volatile, so threads
				// that skip the lock still see a fully built instance.
				if (instance == null) {
					instance = new RandomSource2();
				}
			}
		}
		return instance;
	}
	
	
	// CONSTRUCTION
	
	/**
	 * Default constructor.
	 * <p>
	 * Declared as private, the instance being created from within this class.
	 */
	private RandomSource2() {}
	
	
	// PUBLIC METHODS
	
	/**
	 * Generate a random boolean value.
	 * @return A random {@code boolean}, taken with equal probability from either state.
	 */
	public boolean nextBoolean() {
		return random.nextBoolean();
	}
	
	/**
	 * Generate a random non-negative integer less than a given value.
	 * @param max The exclusive upper bound of the generated value.
	 * @return A random {@code int} in the range {@code [0, max)}.
	 */
	public int nextInt(int max) {
		// max must be positive; Random.nextInt throws IllegalArgumentException otherwise.
		return random.nextInt(max);
	}

    /**
     * Generate a random float in the range [0, 1).
     *
     * @return the next pseudorandom, uniformly distributed float value
     * between 0.0 and 1.0 from this random number generator's sequence
     */
    public float nextFloat() {
        return random.nextFloat();
    }

}
