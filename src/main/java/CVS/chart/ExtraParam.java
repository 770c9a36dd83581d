package CVS.chart;

/**
 * Link between two component properties of an indicator: a change of the source component's
 * property is copied to the same-named (or given) property of the target component.
 */
public class ExtraParam {

  private String sourceComponent;
  private String sourceProperty;
  private String targetComponent;
  private String targetProperty;

  public ExtraParam(String sourceComponent, String sourceProperty, String targetComponent, String targetProperty) {
    this.sourceComponent = sourceComponent;
    this.sourceProperty = sourceProperty;
    this.targetComponent = targetComponent;
    this.targetProperty = targetProperty;
  }

  public String getSourceComponent() {
    return sourceComponent;
  }

  public String getSourceProperty() {
    return sourceProperty;
  }

  public String getTargetComponent() {
    return targetComponent;
  }

  public String getTargetProperty() {
    return targetProperty;
  }
}
