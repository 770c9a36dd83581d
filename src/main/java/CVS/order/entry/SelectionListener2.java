/*
 * Adapts combo-box value events to ExchangeSelector: putObject treats the value as the chosen
 * exchange string and triggers notifyListeners, while string and boolean puts are ignored.
 */
package CVS.order.entry;

import CVS.ComponentsV2.listener.ValueListener;

class SelectionListener2 implements ValueListener
{
    final ExchangeSelector owner;

    SelectionListener2(ExchangeSelector exchangeSelector)
    {
        owner = exchangeSelector;
    }

    public void onSelectionChange(String key, String value)
    {
        owner.notifyListeners();
    }

    @Override
    public void putString(String key, String value)
    {
    }

    @Override
    public void putBoolean(String key, boolean bool)
    {
    }

    @Override
    public void putObject(String key, Object object)
    {
        onSelectionChange(key, (String)object);
    }
}
