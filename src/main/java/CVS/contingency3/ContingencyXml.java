package CVS.contingency3;

import CVS.util.ErrorReporter;
import CVS.util.DoubleStrings;
import CVS.order.text.codec.BuySellCodec;
import CVS.order.Side;
import CVS.contingency.OrderEntryType;
import CVS.contingency.OrderParameter;
import CVS.contingency.OrderType;

import java.util.Vector;

/**
 * Reads and writes Xml node to/from a ContingencyTemplate
 */
class ContingencyXml
{
	// prevent instantiation
	private ContingencyXml() { }

	/**
	 * Formats a value read from Xml into the coresponding object type for the parameter.
	 * @param key Orderparameter key
	 * @param text Text representation of the parameter value
	 * @return Object representation of the parameter's value
	 */
	private static Object parseAttributeValue(OrderParameter key, String text)
	{
		// The branch a key falls in decides the Java type stored for it: Side, Integer, contract
		// lookup, Double, CVS.order.OrderType, Boolean or Long. Integer keys take whole numbers only,
		// so "12" gives 12 but "12.5" throws NumberFormatException. Any exception here reaches the
		// caller, which reports it and skips that attribute.
		if (key == OrderParameter.BUY_SELL)
			return BuySellCodec.parseSide(text);
		else if (key == OrderParameter.QUANTITY
				|| key == OrderParameter.QUANTITY_1
				|| key == OrderParameter.QUANTITY_2
				|| key == OrderParameter.QUANTITY_3
				|| key == OrderParameter.QUANTITY_4
				|| key == OrderParameter.QUANTITY_5
				|| key == OrderParameter.QUANTITY_6
				|| key == OrderParameter.QUANTITY_7
				|| key == OrderParameter.QUANTITY_8
				|| key == OrderParameter.QUANTITY_9
				|| key == OrderParameter.QUANTITY_10
				|| key == OrderParameter.INITIAL_QUANTITY 
				|| key == OrderParameter.INCREMENT_QUANTITY 
				|| key == OrderParameter.TOTAL_QUANTITY
				|| key == OrderParameter.PERCENT_QUANTITY
				|| key == OrderParameter.OFFSET
				|| key == OrderParameter.OFFSET_1
				|| key == OrderParameter.OFFSET_2
				|| key == OrderParameter.OFFSET_3
				|| key == OrderParameter.OFFSET_4
				|| key == OrderParameter.OFFSET_5
				|| key == OrderParameter.OFFSET_6
				|| key == OrderParameter.OFFSET_7
				|| key == OrderParameter.OFFSET_8
				|| key == OrderParameter.OFFSET_9
				|| key == OrderParameter.OFFSET_10
				|| key == OrderParameter.OFFSET_INCREMENT
				|| key == OrderParameter.STOP_OFFSET
				|| key == OrderParameter.CHASE_ACTIVATION_TRIGGER
				|| key == OrderParameter.TRAILING_TRIGGER
				|| key == OrderParameter.BREAKEVEN_VALUE
 				|| key == OrderParameter.NUMBER_OF_LEVELS
				)
			return Integer.parseInt(text);
		else if (key == OrderParameter.CONTRACT)
			return CVS.contract.ContractFactory.getInstance().findContract(text);	
		else if (key == OrderParameter.PRICE 
				|| key == OrderParameter.PRICE_1 
				|| key == OrderParameter.PRICE_2 
				|| key == OrderParameter.PRICE_3 
				|| key == OrderParameter.PRICE_4 
				|| key == OrderParameter.PRICE_5 
				|| key == OrderParameter.PRICE_6 
				|| key == OrderParameter.PRICE_7
				|| key == OrderParameter.PRICE_8
				|| key == OrderParameter.PRICE_9
				|| key == OrderParameter.PRICE_10
				|| key == OrderParameter.MKT_PRICE_TO_ACTIVATE_CHASE
				)
			return Double.parseDouble(text);
		else if (key == OrderParameter.ORDER_TYPE)
			return BuySellCodec.parseOrderType(text);
		else if (key == OrderParameter.BREAKEVEN_FLAG
				|| key == OrderParameter.REVERSE_FLAG
				||key == OrderParameter.ENABLE_COMPONENT)
			return Boolean.parseBoolean(text);
		else if (key == OrderParameter.DATE_AND_TIME
				|| key == OrderParameter.DATE_AND_TIME_OFFSET)
			return Long.parseLong(text);
		// Reached only when no branch matched. This returns null rather than throwing, so the
		// caller stores null under that key.
		System.err.println("read contingency template from xml - unknown attr: "+key);
		return null;
	}

	/**
	 * Converts a value into text for use in generating Xml nodes
	 * @param key Orderparameter key
	 * @param value Value to convert
	 * @return Text representation of the parameter value
	 */
	private static String formatAttributeValue(OrderParameter key, Object value)
	{
		// Only Side and CVS.order.OrderType need the codec. Integer, Double, Boolean and Long values go
		// through String.valueOf, whose output the matching parse methods read back.
		if (value instanceof Side)
			return BuySellCodec.formatSide((Side)value);
		else if (value instanceof CVS.order.OrderType)
			return BuySellCodec.formatOrderType((CVS.order.OrderType)value);
		else
			return String.valueOf(value);
	}
	
	/**
	 * Convert a ContingencyTemplate to an equivalent Xml node.
	 * @param template Template to convert
	 * @return Xml node representing a ContingencyTemplate, or null if template is null
	 */
	public static CVS.xml.XmlNode templateToElement(ContingencyTemplate2 template)
	{
		if (template == null)
			return null;

		// The writer and templateFromElement must use the same element and attribute names, so
		// renaming one breaks loading of files already saved.
		CVS.xml.XmlNode xmlTemplate = new CVS.xml.XmlNode("ct");
		xmlTemplate.setAttribute("type", template.getExitType().getLookupName());
		xmlTemplate.setAttribute("id", template.getId());
		String label = template.getName();
		// A blank or whitespace-only name is not written. On reading, a missing name node sets the
		// name to null.
		if (label != null && label.trim().length() > 0) {
			CVS.xml.XmlNode name = new CVS.xml.XmlNode("name");
			name.setCdata(DoubleStrings.escapePseudoAscii(label));
			xmlTemplate.addChild(name);
		}

		CVS.xml.XmlNode values = new CVS.xml.XmlNode("values");
		ExitConfig cfg = template.getValues();
		// One child element is written per order type, in the config's type order, with each
		// parameter stored as an attribute named by its label. The reader maps names back through
		// OrderParameter.fromLabel, so labels must stay stable and no label may be "target".
		for (OrderType child : (Iterable<OrderType>) cfg.getTypeOrder()) {
			CVS.xml.XmlNode child1 = new CVS.xml.XmlNode("child");
			child1.setAttribute("target", child.getLookupName());
			
			for (OrderParameter key : (Iterable<OrderParameter>) cfg.getFieldsFor(child)) {
				String value = formatAttributeValue(key, cfg.getValue(child, key));
				child1.setAttribute(key.getLabel(), value);
			}
			values.addChild(child1);
		}
		xmlTemplate.addChild(values);

		// Special handling for templates and their configurations
		OrderType type = template.getExitType();
		// Besides the values section, some exit types repeat selected parameters as top-level
		// attributes. The reader requires these for the same types, and their reader-side parses
		// run after the values section, so they win over it.
		if (type == OrderType.SYNTHETIC_MIT_EXIT 
				|| type == OrderType.SYNTHETIC_STOP_EXIT) {
			xmlTemplate.setAttribute("gap", String.valueOf(template.getValue(OrderParameter.OFFSET)));
		}

		if (type == OrderType.PROFITABLE_EXIT) {
			xmlTemplate.setAttribute("gap", String.valueOf(template.getValue(OrderParameter.OFFSET)));
			xmlTemplate.setAttribute("reverseFlag", String.valueOf(template.getValue(OrderParameter.REVERSE_FLAG)));
		}

		if (type == OrderType.SPLIT_PROFITABLE_EXIT) {
			xmlTemplate.setAttribute("gap_1", String.valueOf(template.getValue(OrderParameter.OFFSET_1)));
			xmlTemplate.setAttribute("gap_2", String.valueOf(template.getValue(OrderParameter.OFFSET_2)));
			xmlTemplate.setAttribute("pQty", String.valueOf(template.getValue(OrderParameter.PERCENT_QUANTITY)));
			xmlTemplate.setAttribute("reverseFlag", String.valueOf(template.getValue(OrderParameter.REVERSE_FLAG)));
		}

		if (type == OrderType.STOP_LOSS_EXIT 
				|| type == OrderType.TRAILING_STOP_EXIT) {
			xmlTemplate.setAttribute("gap", String.valueOf(template.getValue(OrderParameter.OFFSET)));
			xmlTemplate.setAttribute("reverseFlag", String.valueOf(template.getValue(OrderParameter.REVERSE_FLAG)));
			// The cast requires ORDER_TYPE to hold a CVS.order.OrderType for these types.
			CVS.order.OrderType stopOrderType = (CVS.order.OrderType)template.getValue(OrderParameter.ORDER_TYPE);
			xmlTemplate.setAttribute("orderType", BuySellCodec.formatOrderType(stopOrderType));
			xmlTemplate.setAttribute("stopLimitGap", String.valueOf(template.getValue(OrderParameter.STOP_OFFSET)));
			// Trailing stops add the breakeven and trigger attributes on top of the stop-loss
			// ones.
			if (type == OrderType.TRAILING_STOP_EXIT) {
				xmlTemplate.setAttribute("breakevenFlag", String.valueOf(template.getValue(OrderParameter.BREAKEVEN_FLAG)));
				xmlTemplate.setAttribute("breakevenValue", String.valueOf(template.getValue(OrderParameter.BREAKEVEN_VALUE)));
				xmlTemplate.setAttribute("stopActivationTrigger", String.valueOf(template.getValue(OrderParameter.CHASE_ACTIVATION_TRIGGER)));
				xmlTemplate.setAttribute("stopTrailingTrigger", String.valueOf(template.getValue(OrderParameter.TRAILING_TRIGGER)));
			}
		}

		if (type == OrderType.TIMED_EXIT) {
			xmlTemplate.setAttribute("gap", String.valueOf(template.getValue(OrderParameter.OFFSET)));
			CVS.order.OrderType stopOrderType = (CVS.order.OrderType)template.getValue(OrderParameter.ORDER_TYPE);
			xmlTemplate.setAttribute("orderType", BuySellCodec.formatOrderType(stopOrderType));
			// Written as a decimal long and read back with Long.parseLong.
			xmlTemplate.setAttribute("dateTimeOffset", String.valueOf(template.getValue((OrderParameter.DATE_AND_TIME_OFFSET))));
		}

		// The icon node is always written, so getIcon() must not be null here.
		xmlTemplate.addChild(iconToElement(template.getIcon()));
		return xmlTemplate;
	}

	/**
	 * Read an Xml node representing a ContingencyTemplate into an actual ContingencyTemplate.
	 * Does nothing if either argument is null.
	 * @param template Template to be read into
	 * @param xmlTemplate Xml node to read from
	 */
	public static void templateFromElement(ContingencyTemplate2 template, CVS.xml.XmlNode xmlTemplate) 
	{
		// If either argument is null, nothing is read.
		if(template==null || xmlTemplate == null)
			return;

		// This type decides which top-level attributes are read and required below.
		OrderType type = OrderType.fromLookupName(xmlTemplate.getAttribute("type"));
		template.setId(xmlTemplate.getAttribute("id"));

		CVS.xml.XmlNode nameNode = xmlTemplate.getChild("name");
		// A missing name node clears the name rather than keeping the previous one.
		String label = nameNode!=null ? DoubleStrings.unescapePseudoAscii(nameNode.getValue()) : null;
		template.setName(label);

		CVS.xml.XmlNode values = xmlTemplate.getChild("values");
		if (values != null) {
			ExitConfig cfg = template.getValues();
			for (CVS.xml.XmlNode child : (Vector<CVS.xml.XmlNode>) values.getChildren()) {
				OrderType childType = OrderType.fromLookupName(child.getAttribute("target"));
				CVS.xml.XmlAttributes attrs = child.getAttributes();
				// Holding the attribute list's lock keeps size() and getAttribute(i) consistent
				// while iterating by index.
				synchronized (attrs) {
					for (int i = 0; i < attrs.size(); i++) {
						CVS.xml.XmlAttribute attr = attrs.getAttribute(i);
						if (attr.getName().equals("target"))
							continue;	// target isn't a real parameter
						// A failure on one attribute (unknown label or unparsable text) is
						// reported and skipped, so the remaining attributes of this child are
						// still applied.
						try {
							OrderParameter key = OrderParameter.fromLabel(attr.getName());
							cfg.setValue(childType, key, parseAttributeValue(key, attr.getValue()));
						} catch (Throwable t) {
							ErrorReporter.report(t, ContingencyXml.class, "unknown attribute: "+attr.getName());
							//ignore unknown attributes and continue
						}
					}
				}
			}
		}

		// Templates and their configuration
		if (type == OrderType.SYNTHETIC_MIT_EXIT 
				|| type == OrderType.SYNTHETIC_STOP_EXIT) {
			// Runs after the values section, so this gap overrides any OFFSET set there. A missing
			// or non-numeric attribute throws out of this method.
			Integer numGap = Integer.parseInt(xmlTemplate.getAttribute("gap"));
			template.setValue(OrderParameter.OFFSET, numGap);
		}

		if (type == OrderType.PROFITABLE_EXIT) {
			Integer limitGap = Integer.parseInt(xmlTemplate.getAttribute("gap"));
			template.setValue(OrderParameter.OFFSET, limitGap);
			// an entry type, when present, decides the reverse flag
			if(xmlTemplate.getAttribute("reverseLimitType")!=null){
				String s= xmlTemplate.getAttribute("reverseLimitType");
				OrderEntryType entryType = OrderEntryType.fromLabel(s);
				template.setValue(OrderParameter.REVERSE_FLAG, OrderEntryType.isReverse(entryType));
			}else{
				boolean isReversePlacement =
					Boolean.parseBoolean(xmlTemplate.getAttribute("reverseFlag"));
				template.setValue(OrderParameter.REVERSE_FLAG, isReversePlacement);
			}
		}

		if (type == OrderType.SPLIT_PROFITABLE_EXIT) {
			int pGap = Integer.parseInt(xmlTemplate.getAttribute("gap_1"));
			int qGap = Integer.parseInt(xmlTemplate.getAttribute("gap_2"));
			template.setValue(OrderParameter.OFFSET_1, pGap);
			template.setValue(OrderParameter.OFFSET_2, qGap);
			// Falls back to pQty_1 when pQty is absent; if both are absent, parseInt throws.
			String per2Qty = xmlTemplate.getAttribute("pQty");
			if (per2Qty == null) {
				per2Qty = xmlTemplate.getAttribute("pQty_1");
			}
			Integer percentToQty = Integer.parseInt(per2Qty);
			template.setValue(OrderParameter.PERCENT_QUANTITY , percentToQty);
			boolean isReversePlacement =
				Boolean.parseBoolean(xmlTemplate.getAttribute("reverseFlag"));
			template.setValue(OrderParameter.REVERSE_FLAG, isReversePlacement);

		}

		if (type == OrderType.STOP_LOSS_EXIT 
				|| type == OrderType.TRAILING_STOP_EXIT) {
			Integer stopGap = Integer.parseInt(xmlTemplate.getAttribute("gap"));
			template.setValue(OrderParameter.OFFSET, stopGap);
			// an entry type, when present, decides the reverse flag
			if(xmlTemplate.getAttribute("reverseStopType")!=null){
				String s= xmlTemplate.getAttribute("reverseStopType");
				OrderEntryType entryType = OrderEntryType.fromLabel(s);
				template.setValue(OrderParameter.REVERSE_FLAG, OrderEntryType.isReverse(entryType));
			}else{
				boolean isReversePlacement =
					Boolean.parseBoolean(xmlTemplate.getAttribute("reverseFlag"));
				template.setValue(OrderParameter.REVERSE_FLAG, isReversePlacement);
			}
			int limitGap = Integer.parseInt(xmlTemplate.getAttribute("stopLimitGap"));
			template.setValue(OrderParameter.STOP_OFFSET, limitGap);
			
			// Falls back to stopOrderType when orderType is absent.
			String stopOrderTypeString = xmlTemplate.getAttribute("orderType");
			if(stopOrderTypeString == null){
				stopOrderTypeString = xmlTemplate.getAttribute("stopOrderType");
			}
			
			CVS.order.OrderType stopOrderType = BuySellCodec.parseOrderType(stopOrderTypeString);
			template.setValue(OrderParameter.ORDER_TYPE, stopOrderType);
			// These four attributes are required only for trailing stops; each parse throws if its
			// attribute is missing.
			if (type == OrderType.TRAILING_STOP_EXIT) {
				boolean breakevenFlag = Boolean.parseBoolean(xmlTemplate.getAttribute("breakevenFlag"));
				template.setValue(OrderParameter.BREAKEVEN_FLAG, breakevenFlag);
				int breakevenValue = Integer.parseInt(xmlTemplate.getAttribute("breakevenValue"));
				template.setValue(OrderParameter.BREAKEVEN_VALUE, breakevenValue);
				
				int stopTriggerValue = Integer.parseInt(xmlTemplate.getAttribute("stopActivationTrigger"));
				template.setValue(OrderParameter.CHASE_ACTIVATION_TRIGGER, stopTriggerValue);
				
				int trailingTriggerValue = Integer.parseInt(xmlTemplate.getAttribute("stopTrailingTrigger"));
				template.setValue(OrderParameter.TRAILING_TRIGGER, trailingTriggerValue);
			}
		}

		if (type == OrderType.TIMED_EXIT) {
			Integer orderGap = Integer.parseInt(xmlTemplate.getAttribute("gap"));
			template.setValue(OrderParameter.OFFSET, orderGap);
			String orderTypeStr = xmlTemplate.getAttribute("orderType");
			CVS.order.OrderType orderType = BuySellCodec.parseOrderType(orderTypeStr);
			template.setValue(OrderParameter.ORDER_TYPE, orderType);	
			long startDateTimeGap = Long.parseLong(xmlTemplate.getAttribute("dateTimeOffset"));
			template.setValue(OrderParameter.DATE_AND_TIME_OFFSET, startDateTimeGap);	

		}

		// A missing icon node resets the icon to index 0, non-custom.
		CVS.xml.XmlNode iconNode = xmlTemplate.getChild("icon");
		iconFromElement(template.getIcon(), iconNode);
                
                // Load the component templates and copy their values into this template
                try{
                    // Each component is read into a fresh template of its own type, then only the
                    // fields this template's config lists for that type are copied over. Fields
                    // the config lacks are dropped. A failure is reported without undoing values
                    // already read.
                    CVS.xml.XmlNode components = xmlTemplate.getChild("components");
                    if(components != null) {
                       for (CVS.xml.XmlNode child : (Vector<CVS.xml.XmlNode>) components.getChildren()) {
                            OrderType childType = OrderType.fromLookupName(child.getAttribute("type"));
                            // The empty id is replaced when the recursive read sets the id from
                            // the child's own attribute.
                            ContingencyTemplate2 cont = ContingencyTemplateFactory.create(childType, "");
                            ContingencyXml.templateFromElement(cont, child);
                            for (OrderParameter key : (Iterable<OrderParameter>) template.getValues().getFieldsFor(childType)) {
                                template.setValue(childType, key, cont.getValue(childType, key));
                            }
                        } 
                    }
                }catch(Throwable t){
                    ErrorReporter.report(t, ContingencyXml.class);
                }
	}

	/**
	 * Convert a ContingencyTemplate icon to an equivalent Xml node.
	 * @param icon Icon to convert
	 * @return Xml node representing a ContingencyTemplate's icon
	 */
	private static CVS.xml.XmlNode iconToElement(ContingencyTemplate icon)
	{
		// Blank text is omitted, but the index and custom flag are always written.
		CVS.xml.XmlNode node = new CVS.xml.XmlNode("icon");
		String text = icon.getText();
		int index = icon.getIndex();
		boolean isCustom = icon.isCustom();
		if (text != null && text.trim().length() > 0)
			node.setCdata(DoubleStrings.escapePseudoAscii(text));
		node.setAttribute("defaultIndex", String.valueOf(index));
		node.setAttribute("type", isCustom? "CUSTOM" : "DEFAULT");
		return node;
	}

	/**
	 * Read an Xml node representing a ContingencyTemplate icon into an actual ContingencyTemplate Icon.
	 * A missing or unreadable node resets the icon to the default index.
	 * @see #templateFromElement
	 * @param icon Icon to be read into
	 * @param node Xml node to read from, may be null
	 */
	private static void iconFromElement(ContingencyTemplate icon, CVS.xml.XmlNode node) 
	{
		// With no node the text is left unchanged; only the index and custom flag are reset.
		if(node == null){
			icon.setIndex(0);
			icon.setCustom(false);
			return;
		}
		// Text and index are both parsed before any setter runs, so a bad defaultIndex changes
		// nothing but the reset below. A missing "type" throws after the text and index are set,
		// and the handler then resets the index to 0.
		try {
			String text = node.getValue();
			text = text!=null ? DoubleStrings.unescapePseudoAscii(text) : null;
			int index = Integer.parseInt(node.getAttribute("defaultIndex"));
			
			icon.setText(text);
			icon.setIndex(index);
			icon.setCustom(node.getAttribute("type").equals("CUSTOM"));
		} catch (Throwable ex) {
			icon.setIndex(0);
			icon.setCustom(false);
		}
	}
}
