package CVS.properties;

/**
 * One option of a combo property: the stored key and the translated text shown for it.
 */
class ComboItem {

  final ComboProperty owner;
  final String value;
  final String text;

  ComboItem(ComboProperty owner, String value, String text) {
    this.owner = owner;
    this.value = value;
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }

}
