/*
 * Row predicate that reads the model's filter and evaluator on every accept call, so later model
 * changes take effect.
 */
package CVS.filter;

import CVS.util.ObjectFilter;

import java.util.Objects;

class ModelPredicate implements ObjectFilter {
    final FilterModel model;
    ModelPredicate(FilterModel model) { Objects.requireNonNull(model); this.model = model; }
    @Override
    public boolean accept(Object row) { return model.filter.accepts(model.evaluator, row); }
}
