/*
 * Describes one series symbol. The title serves as display text and toString, and the description
 * as tooltip. It also keeps an input scope and an output value type, and its category falls back
 * to OTHER when none is given.
 */
package CVS.autocomplete;

import CVS.chart.IndicatorCategory;
import CVS.chart.SeriesDescriptor2;
import CVS.chart.ValueType;
import CVS.collections.ObjectListView;

class SymbolDescriptor implements SeriesDescriptor2 {
  private String name;

  private String title;

  private String description;

  private ObjectListView scope;

  private ValueType kind;

  private IndicatorCategory category;

  public SymbolDescriptor(String name, String title, String description, ObjectListView scope, ValueType kind) {
    this(name, title, description, scope, kind, null);
  }

  public SymbolDescriptor(String name, String title, String description, ObjectListView scope, ValueType kind, IndicatorCategory category) {
    // The name must not be null. Interning makes equal names share one String instance.
    this.name = name.intern();
    this.title = title;
    this.description = description;
    this.scope = scope;
    this.kind = kind;
    this.category = (category != null) ? category : IndicatorCategory.OTHER;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getDisplayText() {
    return this.title;
  }

  @Override
  public String getTooltip() {
    return this.description;
  }

  @Override
  public ObjectListView getInputs() {
    return this.scope;
  }

  @Override
  public ValueType getOutput() {
    return this.kind;
  }

  @Override
  public String getCategory() {
    // Reports the category as its enum constant name.
    return this.category.name();
  }

  @Override
  public String toString() {
    return this.title;
  }
}
