/*
 * Describes five consecutive local ports, 49755 through 49759, both as a membership test and as an
 * array.
 */
package CVS.auth2;

public class LocalPortRange {

    public boolean isPortInRange(final int port) {
        // Both ends are inclusive: 49759 is in range, and 49760 is not.
        return (port >= 49755 && port <= 49759);
    }

    public int[] getPorts() {
        final int[] intArray = new int[5];
        for (int i = 0; i < intArray.length; i++) {
            intArray[i] = 49755 + i;
        }
        return intArray;
    }
}
