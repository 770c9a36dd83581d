/*
 * Orders sound mappings by raw path with String.compareTo, which is case-sensitive, so "Z.wav"
 * sorts before "a.wav".
 */
package CVS.mapping;

import CVS.util.ObjectComparator;

class PathAscendingComparator implements ObjectComparator {

    PathAscendingComparator(SoundMappingList list) {
    }

    public int comparePathsAscending(SoundMapping entryA, SoundMapping entryB) {
        return entryA.getPath().compareTo(entryB.getPath());
    }

    @Override
    public int compare(Object that, Object then) {
        return comparePathsAscending((SoundMapping) that, (SoundMapping) then);
    }
}
