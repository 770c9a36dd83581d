/*
 * A single alert condition made of a column, a comparison Operator and a text value, plus an
 * optional nested AlertFilter. It is read from and written to an alertRule XML element, and the
 * copy constructor copies it deeply. matches() evaluates it against Percentage, MonetaryValue,
 * IntegerValue or String cell values. For equality, numeric texts that parse to the same double
 * are treated as equal.
 */
package CVS.account.risk.monitor;

import CVS.G.f.c.expression.Operator;
import CVS.xml.XmlNode;

class AlertRule extends BaseRule {

	private AlertFilter filter;
	
	AlertRule(String column, Operator operator, String value) {
		super(column, operator, value);
	}
	
	/**
	 * Builds a new AlertFilter from the source's filter, so the copy does not share the nested
	 * filter object.
	 */
	AlertRule(AlertRule rule) {
		super(rule);
		
		if (rule.filter != null) {
			this.filter = new AlertFilter(rule.filter);
		}
	}
	
	AlertFilter getFilter() {
		return filter;
	}
	
	void setFilter(AlertFilter filter) {
		this.filter = filter;
	}

	/**
	 * Drops the nested filter; the rule is not used afterwards.
	 */
	void dispose() {
		filter = null;
	}
	
	// unmarshal a rule object
	static AlertRule fromXml(XmlNode child) {
		// Returns null for a missing node, for any missing attribute, or for an operator label
		// that Operator.fromLabel does not recognise. Callers therefore get either a complete rule
		// or nothing.
		if (child == null) return null;
		
		String column = child.getAttribute("column");
		String operatorS = child.getAttribute("operator");
		String value = child.getAttribute("value");
		
		if ((column == null) || (operatorS == null) || (value == null)) {
			return null;
		}
		
		Operator operator = Operator.fromLabel(operatorS);
		if (operator == null) {
			return null;
		}
		
		AlertRule result = new AlertRule(column, operator, value);
		
		// The filter is read from the alertFilter child, and only when the node has at least one
		// child element.
		if (child.getChildCount() > 0) {
			result.filter = AlertFilter.fromXml(child.getChild("alertFilter"));
		}
		
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("Rule [");
		b.append(column).append(' ');
		b.append(operator).append(' ');
		b.append(value);
		if (filter != null) {
			b.append(' ');
			b.append(filter);
		}
		b.append(']');
		return b.toString();
	}
	
	@Override
	public int hashCode() {
		return super.hashCode() + (filter != null ? filter.hashCode() : 0);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		if (obj instanceof AlertRule == false) {
			return false;
		}

		AlertRule that = (AlertRule) obj;
		
		AlertFilter filter = that.getFilter();
		// Two filters count as equal when both are null, when they are the same object, or when
		// AlertFilter.equals says so.
		if (this.filter != filter) {
			if (this.filter != null && this.filter.equals(filter) == false) {
				return false;
			}
			if (this.filter == null && filter != null) {
				return false;
			}
		}
		

        if (this.column == null) {
	       if (that.column != null) {
		        return false;
	       }
        } else if (this.column.equals(that.column) == false) {
        	return false;
        }
        
		if (this.operator == null) {
		   if (that.operator != null) {
		      return false;
		   }
		} else if (this.operator.equals(that.operator) == false) {
		  return false;
	    }
		
		if (this.value == null) {
		   if (that.value != null) {
		      return false;
		   }
		} else {
			if (this.value.equals(that.value) == false) {
				// Different strings still count as equal when both parse to the same double, for
				// example "1.0" and "1". If either one fails to parse, the rules differ.
				try {
					// try doubles
					if (Double.compare(Double.parseDouble(this.value), Double.parseDouble(that.value)) != 0) {
						return false;
					}
				} catch (Throwable t) {
					return false;
				}
			}
		}
		
		return true;
	}

    @Override
    protected XmlNode toXml() {
        // An incomplete rule produces no node, which matches fromXml rejecting any missing
        // attribute.
        if (column == null || operator == null || value == null) {
            return null;
        }
        XmlNode child = new XmlNode("alertRule");
        child.setAttribute("column", column);
        child.setAttribute("operator", operator.getLabel());
        child.setAttribute("value", value);
        if (filter != null) {
            child.addChild(filter.toXml());
        }
        return child;
    }

	@Override
	protected boolean matches(Object compare) {
        // A rule with no value never matches.
        if (value == null) return false;

		// Percentage and MonetaryValue delegate to their own evaluator, passing the operator and
		// the raw text value.
		if (compare instanceof Percentage) {
			Percentage val = (Percentage)compare;
			return val.getEvaluator().apply(operator, val, value);
		}
		if (compare instanceof MonetaryValue) {
			MonetaryValue val = (MonetaryValue)compare;
			return val.getEvaluator().apply(operator, val, value);
		}
		if (compare instanceof IntegerValue) {
			IntegerValue intValue = (IntegerValue)compare;
			// For integers, STARTS_WITH and CONTAINS work on the decimal text, so 1250 starts with
			// "12". Every other operator needs the value to parse as an int; if it does not, the
			// rule does not match.
			if (operator == Operator.STARTS_WITH) {
				return intValue.toString().startsWith(value);
			} else if (operator == Operator.CONTAINS) {
				return intValue.toString().contains(value);
			} else {
				try {
					Integer.parseInt(value);
				} catch (Throwable t) {
					return false;
				}
			}
			Integer src = intValue.getValue();
			Integer target = Integer.parseInt(value);

			// The sign of Integer.compare drives the relational operators below. For example, a
			// cell of 150 against the value "100" gives a positive result, so GREATER matches.
			int result = Integer.compare(src, target);

			if (operator == Operator.EQUALS) return result == 0;
			else if (operator == Operator.NOT_EQUALS) return result != 0;
			else if (operator == Operator.LESS) return result < 0;
			else if (operator == Operator.LESS_EQUAL) return result <= 0;
			else if (operator == Operator.GREATER) return result > 0;
			else if (operator == Operator.GREATER_EQUAL) return result >= 0;
		} else if (compare instanceof String) {
			String intValue = (String)compare;
			// Strings compare lexicographically, so "9" counts as greater than "10".
			int result = intValue.compareTo(value);
			if (operator == Operator.EQUALS) return result == 0;
			else if (operator == Operator.NOT_EQUALS) return result != 0;
			else if (operator == Operator.LESS) return result < 0;
			else if (operator == Operator.LESS_EQUAL) return result <= 0;
			else if (operator == Operator.GREATER) return result > 0;
			else if (operator == Operator.GREATER_EQUAL) return result >= 0;
			else if (operator == Operator.STARTS_WITH) {
				return intValue.startsWith(value);
			} else if (operator == Operator.CONTAINS) {
				return intValue.contains(value);
			}
		}
		// Any other type, and any operator not handled above, ends here with no match.
		return false;
	}

}
