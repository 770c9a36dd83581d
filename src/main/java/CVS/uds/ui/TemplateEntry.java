package CVS.uds.ui;

/** The line inside the favourites list. */
class TemplateEntry {
  private Object value;
  private boolean selected;
  private boolean favourite;

  /**
   * @param favouritesUDSBar FavouriteTemplatesList favouritesUDSBar @param value Object @param
   * selected boolean @param favourite boolean
   */
  public TemplateEntry(
      FavouriteTemplatesList favouritesUDSBar, Object value, boolean selected, boolean favourite) {
    // The list must be non-null but is not kept.
    if (favouritesUDSBar == null)
      throw new NullPointerException();
    this.value = value;
    this.selected = selected;
    this.favourite = favourite;
  }

  /** @return Object value */
  public Object getValue() {
    return value;
  }

  /** @return boolean selected */
  public boolean isSelected() {
    return selected;
  }

  /** @param selected boolean selected */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /** @return boolean favourite */
  public boolean isFavourite() {
    return favourite;
  }

  /** @param favourite boolean favourite */
  public void setFavourite(boolean favourite) {
    this.favourite = favourite;
  }

  /** @return String value.toString() */
  @Override
  public String toString() {
    // Needs a non-null value; the renderer shows this text as the row label.
    return value.toString();
  }

}
