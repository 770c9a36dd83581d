/*
 * Builds the localized text of formula-validation diagnostics by looking up keys in the
 * "IndicatorBuilder" message bundle through Messages.getMessage. Each method puts its arguments
 * into a fresh HashMap under fixed placeholder names and passes that map with a bundle key. The
 * first few methods take the key from the caller, and the rest hardcode it. Only
 * incorrectOffsetTypeMessage does more than this: it first builds a readable list of Timeframe
 * names in a pooled StringBuilder. The class has no fields, so its methods can be called in any
 * order.
 */
package CVS.formula.validation;

import CVS.util.StringBuilderPool;
import CVS.i18n.Messages;
import CVS.indicator.formula.Timeframe;

import java.util.HashMap;

/**
 * Every method is static and package-visible, so validation code calls it through the class name.
 * Each call builds its own map, so calls share no state here beyond what Messages and
 * StringBuilderPool hold.
 */
class IndicatorMessages {
    /**
     * Looks up the caller-supplied key with no substitution map, for templates that take no
     * placeholders.
     */
    protected static String message(String bundleString) {
        return Messages.getMessage("IndicatorBuilder", bundleString);
    }

    /**
     * The key comes from the caller, and only the "character" placeholder is supplied for it.
     */
    protected static String characterMessage(String character, String bundleString) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("character", character);
        return Messages.getMessage("IndicatorBuilder", bundleString, map);
    }

    /**
     * The key comes from the caller, and fctSignatureId is the only placeholder supplied.
     */
    protected static String fctSignatureMessage(String fctSignatureId, String bundleString) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fctSignatureId", fctSignatureId);
        return Messages.getMessage("IndicatorBuilder", bundleString, map);
    }

    /**
     * Builds the same map and makes the same lookup as fctSignatureMessage; the two differ only in
     * name.
     */
    protected static String fctSignatureKeyMessage(String fctSignatureId, String bundleString) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fctSignatureId", fctSignatureId);
        return Messages.getMessage("IndicatorBuilder", bundleString, map);
    }

    /**
     * The key comes from the caller, and usageId is the only placeholder supplied.
     */
    protected static String usageMessage(String usageId, String bundleString) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        return Messages.getMessage("IndicatorBuilder", bundleString, map);
    }

    /**
     * From here on each method hardcodes its bundle key, so callers pass only values. The map keys
     * must match the placeholder names used in that bundle entry for the values to be substituted.
     */
    protected static String missingFunctionParamMessage(String functionId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("functionId", functionId);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_func_param_miss", map);
    }

    /**
     * Same placeholder name as noAssertedVarValueMessage below, but a different key, so function
     * and variable cases get separate texts.
     */
    protected static String noAssertedFuncValueMessage(String fctSignatureId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fctSignatureId", fctSignatureId);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_no_asserted_func_value", map);
    }

    protected static String noAssertedVarValueMessage(String fctSignatureId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fctSignatureId", fctSignatureId);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_no_asserted_var_value", map);
    }

    /**
     * Takes the same functionId placeholder as missingFunctionParamMessage and
     * funcNotDefinedMessage, each with its own key.
     */
    protected static String funcSelfCallMessage(String functionId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("functionId", functionId);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_func_cant_call_itself", map);
    }

    /**
     * recursFuncs arrives as one string, so the caller joins several function names into one list
     * before calling.
     */
    protected static String infiniteLoopMessage(String recursFuncs) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("recursFuncs", recursFuncs);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_infinite_loop_index_warning", map);
    }

    protected static String funcNotDefinedMessage(String functionId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("functionId", functionId);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_func_not_defined", map);
    }

    /**
     * Fills indicatorId only; the template decides how the indicator is named in the text.
     */
    protected static String noIndicatorComponentsMessage(String indicatorId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorId", indicatorId);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_no_indicator_components", map);
    }

    /**
     * iteratorStr is substituted as given; this method does not quote or format it.
     */
    protected static String iteratorUnusedMessage(String iteratorStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("iteratorStr", iteratorStr);
        return Messages.getMessage("IndicatorBuilder", "id_compiler_iterator_never_used", map);
    }

    /**
     * Fills componentId alone, unlike the two color-condition variants below, which add the
     * constraint id.
     */
    protected static String componentNotDefinedMessage(String componentId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("componentId", componentId);
        return Messages.getMessage("IndicatorBuilder", "id_not_defined_component", map);
    }

    /**
     * Takes two placeholders. The order of HashMap entries does not matter because the lookup
     * matches them by name.
     */
    protected static String colorConditionComponentMessage(String constrainId, String componentId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("constrainId", constrainId);
        map.put("componentId", componentId);
        return Messages.getMessage("IndicatorBuilder", "id_not_defined_color_cond_component", map);
    }

    /**
     * Same map shape as colorConditionComponentMessage; only the bundle key differs, which selects
     * the wicks wording.
     */
    protected static String wicksColorConditionMessage(String constrainId, String componentId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("constrainId", constrainId);
        map.put("componentId", componentId);
        return Messages.getMessage("IndicatorBuilder", "id_not_defined_wicks_color_cond_component", map);
    }

    /**
     * Pairs priceId with componentId in the same way the color-condition methods pair constrainId
     * with componentId.
     */
    protected static String priceVariableComponentMessage(String priceId, String componentId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("priceId", priceId);
        map.put("componentId", componentId);
        return Messages.getMessage("IndicatorBuilder", "id_not_defined_price_variable_component", map);
    }

    /**
     * Uses a different key from resolutionNotDefinedMessage below, though both take only usageId.
     */
    protected static String resolutionExpressionNotDefinedMessage(String usageId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        return Messages.getMessage("IndicatorBuilder", "id_resolution_expression_not_defined", map);
    }

    /**
     * resolutionOffsetExpression is substituted verbatim next to usageId.
     */
    protected static String resolutionRedefinedMessage(String resolutionOffsetExpression, String usageId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("resolutionOffsetExpression", resolutionOffsetExpression);
        map.put("usageId", usageId);
        return Messages.getMessage("IndicatorBuilder", "id_resolution_used_expression_redefined_in_editor", map);
    }

    /**
     * Same two placeholders as resolutionRedefinedMessage, with a key for an expression that is
     * wrong rather than redefined.
     */
    protected static String incorrectResolutionExpressionMessage(String resolutionOffsetExpression, String usageId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("resolutionOffsetExpression", resolutionOffsetExpression);
        map.put("usageId", usageId);
        return Messages.getMessage("IndicatorBuilder", "id_resolution_incorrect_expression_used", map);
    }

    protected static String resolutionNotDefinedMessage(String usageId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        return Messages.getMessage("IndicatorBuilder", "id_resolution_not_defined", map);
    }

    /**
     * Fills a third placeholder, resolutions, with a list of Timeframe names built at call time
     * from the enum. Enum constants added later therefore appear in the text without editing the
     * bundle.
     */
    protected static String incorrectOffsetTypeMessage(String resTypeStr, String usageId) {
        // values() returns the constants in declaration order, so the listed names follow that
        // order.
        Timeframe[] resolutions = Timeframe.values();
        // The borrowed builder must go back to the pool once its text has been read, which happens
        // after toString below.
        StringBuilder sb = StringBuilderPool.borrow();
        for (int i = 0; i < resolutions.length; i++) {
            Timeframe resolution = resolutions[i];

            // singular forms are listed as "(S)" and stand for their plural forms too
            if (resolution == Timeframe.TICK) {
                // Each entry is wrapped in double quotes. For example, a singular constant whose
                // toString is X becomes "X(S)" with its quotes.
                sb.append("\"").append(resolution.toString()).append("(S)").append("\"");
            } else if (resolution == Timeframe.TICKS) {
                // continue also skips the separator step below, so a skipped plural adds neither a
                // name nor a comma.
                continue;
            } else if (resolution == Timeframe.MINUTE) {
                sb.append("\"").append(resolution.toString()).append("(S)").append("\"");
            } else if (resolution == Timeframe.MINUTES) {
                continue;
            } else if (resolution == Timeframe.HOUR) {
                sb.append("\"").append(resolution.toString()).append("(S)").append("\"");
            } else if (resolution == Timeframe.HOURS) {
                continue;
            } else {
                // Any constant not named above is listed once, quoted, without the "(S)" suffix.
                sb.append("\"").append(resolution.toString()).append("\"");
            }

            // Separators depend on the index within the full values array, not on how many names
            // were written. With constants [A, B, C], i=0 writes "A", and a comma, i=1 writes "B"
            // and the word "and", and i=2 writes "C" with nothing after it. Because skipped
            // plurals leave the loop early, an index held by one of them adds no separator.
            if (i == resolutions.length - 2) {
                sb.append(" ");
                // The conjunction is itself looked up in the "General" bundle, so it follows the
                // current language.
                sb.append(Messages.getMessage("General", "and"));
                sb.append(" ");
            } else if (i != resolutions.length - 1) {
                sb.append(", ");
            }
        }

        // The finished list goes into the map beside the two caller values.
        HashMap<String, String> map = new HashMap<>();
        map.put("resTypeStr", resTypeStr);
        map.put("usageId", usageId);
        map.put("resolutions", sb.toString());
        // toString has already copied the text into a String, so returning the builder to the pool
        // here does not affect the map value.
        StringBuilderPool.recycle(sb);
        return Messages.getMessage("IndicatorBuilder", "id_resolution_incorrect_offset_type", map);
    }

    /**
     * valResStr is passed through unchanged as the only placeholder.
     */
    protected static String resolutionAmountNotAllowedMessage(String valResStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("valResStr", valResStr);
        return Messages.getMessage("IndicatorBuilder", "id_resolution_amount_not_allowed", map);
    }

    /**
     * Unused functions are reported by fctSignatureId, the same id the function-signature messages
     * use.
     */
    protected static String unusedFunctionMessage(String fctSignatureId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("fctSignatureId", fctSignatureId);
        return Messages.getMessage("IndicatorBuilder", "id_unused_usages_func_defined_but_never_used", map);
    }

    /**
     * propertyId is the only value; the template supplies the rest of the wording.
     */
    protected static String unusedPropertyMessage(String propertyId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("propertyId", propertyId);
        return Messages.getMessage("IndicatorBuilder", "id_unused_usages_property_defined_but_never_used", map);
    }

    /**
     * The methods from here to withoutPropertiesMessage share indicatorStr and componentStr; the
     * key alone picks which indicator or component problem is described.
     */
    protected static String indicatorCharacterMissingMessage(String indicatorStr, String componentStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_character_missing", map);
    }

    protected static String indicatorNotDefinedMessage(String indicatorStr, String componentStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_indicator_not_defined", map);
    }

    protected static String incorrectComponentMessage(String indicatorStr, String componentStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_defined_incorrect_component", map);
    }

    /**
     * Adds indicatorDescription to the two shared values; the next three methods build the same
     * three-entry map under different keys.
     */
    protected static String indicatorNoPropertiesNoComponentMessage(String indicatorStr, String componentStr,
            String indicatorDescription) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        map.put("indicatorDescription", indicatorDescription);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_no_properties_no_component", map);
    }

    protected static String indicatorNoComponentMessage(String indicatorStr, String componentStr,
            String indicatorDescription) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        map.put("indicatorDescription", indicatorDescription);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_no_component", map);
    }

    protected static String incorrectPropertiesMessage(String indicatorStr, String componentStr,
            String indicatorDescription) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        map.put("indicatorDescription", indicatorDescription);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_defined_incorrect_properties", map);
    }

    protected static String withoutPropertiesMessage(String indicatorStr, String componentStr,
            String indicatorDescription) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        map.put("indicatorDescription", indicatorDescription);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_defined_without_properties", map);
    }

    /**
     * The three usage methods from here to usageNoPropsNoComponentMessage take usageId,
     * indicatorDescription and indicatorCompName, and differ only in key.
     */
    protected static String usageNoPropsWithoutComponentMessage(String usageId, String indicatorDescription,
            String indicatorCompName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        map.put("indicatorDescription", indicatorDescription);
        map.put("indicatorCompName", indicatorCompName);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_usage_no_properties_without_component", map);
    }

    protected static String usageWithoutComponentMessage(String usageId, String indicatorDescription,
            String indicatorCompName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        map.put("indicatorDescription", indicatorDescription);
        map.put("indicatorCompName", indicatorCompName);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_usage_defined_without_component", map);
    }

    protected static String usageNoPropsNoComponentMessage(String usageId, String indicatorDescription,
            String indicatorCompName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        map.put("indicatorDescription", indicatorDescription);
        map.put("indicatorCompName", indicatorCompName);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_usage_no_properties_no_component", map);
    }

    /**
     * The two-argument usage variants from here leave out the component name.
     */
    protected static String usageNoPropertiesMessage(String usageId, String indicatorDescription) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        map.put("indicatorDescription", indicatorDescription);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_usage_no_properties", map);
    }

    protected static String usageIncorrectPropertiesMessage(String usageId, String indicatorDescription) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        map.put("indicatorDescription", indicatorDescription);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_usage_defined_incorrect_properties", map);
    }

    protected static String usageWithoutPropertiesMessage(String usageId, String indicatorDescription) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usageId", usageId);
        map.put("indicatorDescription", indicatorDescription);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_usage_defined_without_properties", map);
    }

    /**
     * componentStr is the only value here, because there is no indicator to name in this case.
     */
    protected static String indicatorNotSpecifiedMessage(String componentStr) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("componentStr", componentStr);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_indicator_not_specified", map);
    }

    /**
     * Fills four placeholders, more than any other method here, combining the indicator and
     * component names with the description.
     */
    protected static String indicatorNoPropertiesMessage(String indicatorStr, String componentStr,
            String indicatorDescription, String indicatorCompName) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("indicatorStr", indicatorStr);
        map.put("componentStr", componentStr);
        map.put("indicatorDescription", indicatorDescription);
        map.put("indicatorCompName", indicatorCompName);
        return Messages.getMessage("IndicatorBuilder", "id_ind_comp_no_properties", map);
    }

}
