/*
 * Lists the scroll-button layout choices. Each holds a message key, and getLabel looks up its
 * localized text in the Properties group.
 */
package CVS.options.chain;

import CVS.i18n.Messages;

public
enum ScrollButtonsLayout
{

PROPERTY_ID("id_properties_scroll_buttons_layout"),
LINE_LAYOUT("id_properties_scroll_buttons_on_bottom_layout"),
SQUARE_LAYOUT("id_properties_scroll_buttons_on_right_layout");


private String key;


ScrollButtonsLayout(String key)
{
  this.key = key;
}

public
String getKey()
{
  return key;
}

public
String getLabel()
{
  return Messages.getMessage("Properties", key);
}


}
