package CVS.q.v.table;

import java.util.Objects;

/**
 * Inclusive index bounds of one category in the sorted list; -1 marks empty.
 */
class CategoryRange {
    int start;
    int end;

    CategoryRange(PositionModel model) {
        Objects.requireNonNull(model);
        start = -1;
        end = -1;
    }
}
