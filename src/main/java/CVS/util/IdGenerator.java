package CVS.util;

import CVS.collections.ObjectList;

/**
 * Keeps one shared generator per prefix. Ids look like "chart_0", "chart_1". A null prefix becomes
 * "", which gives "_0".
 */
public class IdGenerator {

    private String prefix;
    private int counter = 0;

    private static volatile ObjectList generators = new ObjectList(1);

    /**
     * Retrieves a generator for the specified prefix.
     *
     * @param prefix The prefix of IDs, excluding the counter.
     * @return An {@link IdGenerator} that can be used to generate sequential, unique IDs.
     */
    public static IdGenerator forPrefix(String prefix) {

        if (prefix == null) {
            prefix = "";
        }

        // Unlocked search first. The list is searched again under the class lock before adding, so
        // two threads asking for the same new prefix get one generator.
        for (int i = 0; i < generators.size(); i++) {
            IdGenerator gen = (IdGenerator) generators.get(i);
            if (gen.prefix.equals(prefix)) {
                return gen;
            }
        }

        synchronized (IdGenerator.class) {

            for (int i = 0; i < generators.size(); i++) {
                IdGenerator gen = (IdGenerator) generators.get(i);
                if (gen.prefix.equals(prefix)) {
                    return gen;
                }

            }

            IdGenerator generator = new IdGenerator(prefix);
            generators.add(generator);
            return generator;
        }
    }

    private IdGenerator(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Synchronized so that no counter value is handed out twice.
     */
    public synchronized String nextId() {
        return prefix + "_" + counter++;
    }
}
