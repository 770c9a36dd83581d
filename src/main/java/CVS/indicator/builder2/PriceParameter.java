/*
 * Holds a price parameter: a chosen price type, starting at "Close", and a source list seeded with
 * seven price names. The dialog rejects the parameter when the source is empty. copyFrom copies
 * the name, the price type and the source, and toString shows the id with the price type.
 */
package CVS.indicator.builder2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

// Represents a price type, i.e. open, close, high, low, etc.
class PriceParameter extends Parameter
{
  private String priceType;

  // Source data
  private ObjectList sourceSelector;

  public PriceParameter(String id)
  {
    super(ParameterType.PRICE, id);

    sourceSelector = new ObjectList();

    sourceSelector.add("Open");
    sourceSelector.add("Close");
    sourceSelector.add("High");
    sourceSelector.add("Low");
    sourceSelector.add("HL");
    sourceSelector.add("HLC");
    sourceSelector.add("HLCO");

    this.priceType = "Close";
  }

  public void setPriceType(String priceType)
  {
    this.priceType = priceType;
  }

  public String getPriceType()
  {
    return priceType;
  }

  public void setSource(ObjectListView source)
  {
    // Replaces the whole list, so the result follows the given source, including its order and any
    // duplicates.
    sourceSelector.clear();
    sourceSelector.addAll(source);
  }

  public ObjectListView getSource()
  {
    return sourceSelector.getView();
  }

  @Override
  public void copyFrom(Parameter parameter)
  {
    PriceParameter from = (PriceParameter) parameter;
    setName(from.getName());
    setPriceType(from.getPriceType());
    setSource(from.getSource());
  }

  @Override
  public String toString()
  {
    return getId() + " = " + getPriceType();
  }
}
