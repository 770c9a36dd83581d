/*
 * Passes provider combo selections to a LoginInfoEditor so it rebuilds its panels; string and
 * boolean updates are ignored.
 */
package CVS.login.connection;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;

import java.util.Objects;

class ProviderListener implements ValueListener
{
  final LoginInfoEditor editor;

  ProviderListener( LoginInfoEditor editor )
  {
    Objects.requireNonNull( editor );
    this.editor = editor;
  }


  public void onSelectionChanged( String name, EnumKey item )
  {
    // Only events from the component named ComboBox trigger a rebuild; others are dropped.
    if ( name.equals( "ComboBox" ) )
    {
      editor.rebuildPanels();
      editor.onAction();
    }
  }


  @Override
  public void putString( String name, String value )
  {
  }


  @Override
  public void putBoolean( String name, boolean value )
  {
  }


  @Override
  public void putObject( String name, Object value )
  {
    onSelectionChanged( name, (EnumKey) value );
  }
}
