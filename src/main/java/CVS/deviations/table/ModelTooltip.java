/*
 * Supplies tooltip text from a DeviationResult's description. The model can be swapped later; a
 * null model gives null text.
 */
package CVS.deviations.table;

import CVS.deviation.DeviationResult;

class ModelTooltip implements TooltipSource {
  private DeviationResult model;

  public ModelTooltip (DeviationResult model)
  {this.model = model;}

  public void setModel (DeviationResult newModel) {
    model = newModel;
  }

  @Override
  public String getText () {
    return (model == null) ? null : model.getDescription();
  }
}
