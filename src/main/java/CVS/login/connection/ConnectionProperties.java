/*
 * Holds the connection settings for one feed provider as typed properties in a property group,
 * keyed by the labels of ConnectionProperty. The constructor seeds defaults for the provider.
 * After that, putValue adds a new typed property for a known label, and setCoercedValue converts a
 * value to fit an entry that already exists. Reads give false or an empty string when an entry is
 * missing or of another type. fromElement and toElement move the set to and from XML, and
 * firstDifference compares two sets on the default boolean entries.
 */
package CVS.login.connection;

import CVS.collections.ObjectListView;
import CVS.order.FeedSource;
import CVS.properties.BoolProperty;
import CVS.properties.BoundedDoubleProperty;
import CVS.properties.ComboProperty;
import CVS.properties.IntegerSpinnerProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import galrivel.roe.launcher.ConnectionPoint;
import galrivel.roe.launcher.ConnectionSettings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class ConnectionProperties
{

  /**
   * properties is the group's model, used for lookups and copies; values is its change listener,
   * through which new entries are handed in.
   */
  private PropertyGroup store = new PropertyGroup();
  private PropertyContainer properties = store.getModel();
  private PropertyVisitor values = store.getChangeListener();
  private PropertyFactory factory = PropertyFactory.getInstance();
  /**
   * Chooses which defaults the constructor seeds and what isFillSupported answers; may be null.
   */
  private FeedSource provider;



  public ConnectionProperties( FeedSource provider )
  {
    this.provider = provider;
    applyDefaults();
  }


  private void applyDefaults()
  {
    if ( provider == null )
    {
      return;
    }
    switch ( provider )
    {
      case RTH:
        // The connection point defaults to the code of the first entry in
        // ConnectionSettings.connectionPoints, so that list must not be empty when an RTH set is
        // built.
        putProperty( ConnectionProperty.P_CONNECTION_POINT, ( (ConnectionPoint) ConnectionSettings.connectionPoints.get( 0 ) ).code );
        putProperty( ConnectionProperty.P_START_PORT, 8000 );
        putProperty( ConnectionProperty.P_END_PORT, 8005 );
        putProperty( ConnectionProperty.P_PRIMARY_HOST, "127.0.0.1" );
        putProperty( ConnectionProperty.P_PRIMARY_PORT, 8866 );
        putProperty( ConnectionProperty.P_SECONDARY_HOST, "127.0.0.1" );
        putProperty( ConnectionProperty.P_SECONDARY_PORT, 8866 );
        break;
      case QOR:
        putProperty( ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE, false );
        putProperty( ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED, false );
        break;
      case CQG:
        putProperty( ConnectionProperty.PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE, false );
        putProperty( ConnectionProperty.PROP_DISPLAY_FILLS_AS_REPORTED_OR_UNREPORTED, false );
        putProperty( ConnectionProperty.PROP_SHOW_SALES_CODE_IN_ACCOUNT_DROP_DOWN_BOX, false );
        putProperty( ConnectionProperty.PROP_ALLOWED_FCMS_OVERRIDE, "" );
        break;
      // Other providers get no defaults, so setCoercedValue has nothing to change for them: it
      // only updates entries that already exist.
      default:
        break;
    }
  }


  /**
   * Returns the enum name of the first default entry whose boolean differs, or null when either
   * side is null, all agree, or an error is reported. Entries are read with getBooleanProperty, so
   * a missing one counts as false. For example, peg=true against a set without it yields
   * PROP_PEG_SPRED_FILLS_TO_PREVIOUS_SETTLEMENT_PRICE.
   */
  public static String firstDifference( ConnectionProperties left, ConnectionProperties right )
  {
    if ( left == null || right == null )
    {
      return null;
    }
    ConnectionProperty[] defaults;
    try
    {
      defaults = ConnectionProperty.getDefaults();
      if ( defaults == null || defaults.length <= 0 )
      {
        return null;
      }
      for ( ConnectionProperty prop : defaults )
      {
        if ( left.getBooleanProperty( prop ) != right.getBooleanProperty( prop ) )
        {
          return prop + "";
        }
      }
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, ConnectionProperties.class, "exception getting connection property" );
    }
    return null;
  }


  /**
   * True for CQG, OAK and QOR only; a null provider gives false.
   */
  public boolean isFillSupported()
  {
    if ( provider == null )
    {
      return false;
    }
    switch ( provider )
    {
      case CQG:
      case OAK:
      case QOR:
        return true;
      default:
        return false;
    }
  }


  /**
   * A null source leaves this set unchanged.
   */
  public void copyFrom( ConnectionProperties src )
  {
    if ( src == null )
    {
      return;
    }
    properties.copyFrom( src.properties );
  }


  /**
   * Expects a node shaped properties, then container, then one child per property. The factory
   * turns each child into a property, and only children whose name is a known label are kept. The
   * kept ones are gathered in a temporary group, then copied into this set. A node with another
   * code, or with no container child, changes nothing.
   */
  public void fromElement( XmlNode element )
  {
    if ( element == null || !"properties".equals( element.getCode() ) )
    {
      return;
    }
    XmlNode props = element.getChild( "container" );
    if ( props == null )
    {
      return;
    }
    PropertyGroup g = new PropertyGroup();
    for ( XmlNode pNode : (Vector<XmlNode>) props.getChildren() )
    {
      Property prop = factory.propertyFromElement( pNode );
      if ( isKnownEntry( prop ) )
      {
        g.getChangeListener().visit( prop );
      }
    }
    properties.copyFrom( g.getModel() );
  }


  /**
   * Writes a properties node, the root code fromElement checks, with the model's getPropertyKind
   * node as its child.
   */
  public XmlNode toElement()
  {
    XmlNode result = new XmlNode( "properties" );
    result.addChild( properties.getPropertyKind() );
    return result;
  }


  public boolean isEmpty()
  {
    if ( properties.getModel().size() == 0 )
    {
      return true;
    }
    return false;
  }


  /**
   * Matches labels, not constant names, so start_port is known but P_START_PORT is not.
   */
  public boolean isKnownProperty( String key )
  {
    return ConnectionProperty.isKnown( key );
  }


  public boolean isKnownEntry( Property entry )
  {
    if ( entry != null )
    {
      return ConnectionProperty.isKnown( entry.getName() );
    }
    return false;
  }


  /**
   * Builds a new typed property for a known label and gives it to the change listener, the same
   * path fromElement uses. The factory method follows the runtime type of value: Boolean, Integer,
   * Double or String. Any other type, a null key or value, or an unknown label is ignored without
   * error. Unlike setCoercedValue, the entry need not exist yet.
   */
  public void putValue( String key, Object value )
  {
    if ( key == null || value == null )
    {
      return;
    }
    if ( !isKnownProperty( key ) )
    {
      return;
    }
    if ( value instanceof Boolean )
    {
      values.visit( factory.boolProperty( key, ( (Boolean) value ).booleanValue() ) );
    } else if ( value instanceof Integer )
    {
      values.visit( factory.intProperty( key, ( (Integer) value ).intValue() ) );
    } else if ( value instanceof Double )
    {
      values.visit( factory.doubleProperty( key, ( (Double) value ).doubleValue() ) );
    } else if ( value instanceof String )
    {
      values.visit( factory.stringProperty( key, (String) value ) );
    }
  }


  public void putProperty( ConnectionProperty key, Object value )
  {
    if ( key == null )
    {
      return;
    }
    putValue( key.getLabel(), value );
  }


  /**
   * Converts value to the existing entry's type. A BoolProperty goes through Boolean.parseBoolean,
   * so "TRUE" gives true and "yes" gives false; an integer entry uses Integer.parseInt and a
   * double entry Double.parseDouble. A ComboProperty gets the text form. A missing entry is
   * skipped. A parse failure such as "8k" throws before setValue, is reported below, and leaves
   * the old value.
   */
  public void setCoercedValue( String key, Object value )
  {
    if ( key == null || value == null )
    {
      return;
    }
    try
    {
      Property prop = properties.getProperty( key );
      if ( prop == null )
      {
        return;
      }
      if ( prop instanceof BoolProperty )
      {
        if ( !( value instanceof Boolean ) )
        {
          prop.setValue( Boolean.parseBoolean( value.toString() ) );
        } else
        {
          prop.setValue( value );
        }
      } else if ( prop instanceof IntegerSpinnerProperty )
      {
        if ( !( value instanceof Integer ) )
        {
          prop.setValue( Integer.parseInt( value.toString() ) );
        } else
        {
          prop.setValue( value );
        }
      } else if ( prop instanceof BoundedDoubleProperty )
      {
        if ( !( value instanceof Double ) )
        {
          prop.setValue( Double.parseDouble( value.toString() ) );
        } else
        {
          prop.setValue( value );
        }
      } else if ( prop instanceof ComboProperty )
      {
        prop.setValue( value.toString() );
      } else
      {
        prop.setValue( value );
      }
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "exception setting the connection property value" );
    }
  }


  public void setCoercedProperty( ConnectionProperty key, Object value )
  {
    if ( key == null || value == null )
    {
      return;
    }
    setCoercedValue( key.getLabel(), value );
  }


  public ObjectListView<Property> getPropertyList()
  {
    return properties.getModel();
  }


  /**
   * False when the entry is missing or not a BoolProperty, or when reading throws; a null value
   * fails in booleanValue and is reported.
   */
  public boolean getBooleanValue( String key )
  {
    try
    {
      Property prop = properties.getProperty( key );
      if ( prop == null )
      {
        return false;
      }
      if ( !( prop instanceof BoolProperty ) )
      {
        return false;
      }
      Boolean bv = (Boolean) prop.getValue();
      return bv.booleanValue();
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "exception getting the connection property value" );
    }
    return false;
  }


  public boolean getBooleanProperty( ConnectionProperty key )
  {
    if ( key == null )
    {
      return false;
    }
    return getBooleanValue( key.getLabel() );
  }


  /**
   * Only a ComboProperty yields text; a missing entry, another type, or a reported error gives an
   * empty string.
   */
  public String getStringValue( String key )
  {
    try
    {
      Property prop = properties.getProperty( key );
      if ( prop == null )
      {
        return "";
      }
      if ( !( prop instanceof ComboProperty ) )
      {
        return "";
      }
      return ( (String) prop.getValue() ).toString();
    } catch ( Throwable t )
    {
      ErrorReporter.report( t, this.getClass(), "exception getting the connection property value" );
    }
    return "";
  }


  public String getStringProperty( ConnectionProperty key )
  {
    if ( key == null )
    {
      return "";
    }
    return getStringValue( key.getLabel() );
  }
}
