/*
 * Reverses path order by negating String.compareTo, so "b.wav" comes before "a.wav" and equal
 * paths compare as zero.
 */
package CVS.mapping;

import CVS.util.ObjectComparator;

class PathDescendingComparator implements ObjectComparator {

    PathDescendingComparator(SoundMappingList list) {
    }

    public int comparePathsDescending(SoundMapping entryA, SoundMapping entryB) {
        return -entryA.getPath().compareTo(entryB.getPath());
    }

    @Override
    public int compare(Object that, Object then) {
        return comparePathsDescending((SoundMapping) that, (SoundMapping) then);
    }
}
