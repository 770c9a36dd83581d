/*
 * Exposes a FilterModel as a FilterSource, forwarding value lookups to valuesFor and name lookups
 * to fieldNames.
 */
package CVS.filter;

import java.util.Iterator;
import java.util.Objects;

class ModelAccessor implements FilterSource {
    final FilterModel model;
    ModelAccessor(FilterModel model) { Objects.requireNonNull(model); this.model = model; }
    @Override
    public Iterator namesFor(String name) { return model.valuesFor(name); }
    @Override
    public Iterator allNames() { return model.fieldNames(); }
}
