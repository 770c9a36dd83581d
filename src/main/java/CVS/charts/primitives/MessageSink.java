package CVS.charts.primitives;

/**
 * Told of the drawing primitives being built on a chart: a group started, a primitive of a type
 * started in a group, and a primitive built (with its parameters text), alone or with its group.
 */
public interface MessageSink {

	void onGroupStarted(String groupId);

	void onPrimitiveStarted(String groupId, String primitiveTypeName);

	void onPrimitiveBuildingComplete(String groupId, String primitiveTypeName, String pars);

	void onPrimitiveBuildingCompleteWithGroup(String groupId, String primitiveTypeName, String pars);
}
