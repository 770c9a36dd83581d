/*
 * Declares an empty subclass that inherits all ManagedColumnModel behaviour unchanged.
 */
package CVS.filter.header;

import CVS.ComponentsV2.model.ManagedColumnModel;

public class FilterPanelBase extends ManagedColumnModel {
}
