/*
 * Stores a user's chart drawings in an XML file under the charts_cache folder and reads them back.
 * buildResult splits drawings into those flagged for all resolutions and the rest, and serializes
 * each group into a NodePair. savePrimitives first lets the patcher upgrade the file, then merges
 * the new nodes into it and deletes the file when nothing is left. loadPrimitives patches the file
 * the same way and returns the series entry together with the whole all_resolutions section. One
 * shared instance holds the patcher.
 */
package CVS.charts.primitives;

import CVS.CVSApplication;
import CVS.properties.Property;
import CVS.quotes.ServiceLocator;
import CVS.chart.SeriesDescriptor;
import CVS.chart.gann.AbstractPrimitive;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.stream.Collectors;

public class PrimitivesHistory {
    /**
     * Built once when the class loads, from the application's working folder.
     */
    private static final String DIRECTORY = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar + "charts_cache" + File.separatorChar + "drawing_glyphs" + File.separatorChar;
    private static final PrimitivesHistory INSTANCE = new PrimitivesHistory();
    private PrimitivesPatcher patcher = new PrimitivesPatcher();

    private PrimitivesHistory() {

    }

    static PrimitivesHistory getInstance() {
        return INSTANCE;
    }

    /**
     * Drops nulls, then puts a drawing in the all-resolution group when it has an "enable for all
     * resolutions" property whose value is true. For drawings A (flag true), B (no such property)
     * and null, the groups are [A] and [B]. The all-resolution group becomes an instrument node
     * only when quoteDictKey is non-empty. Any error is reported, and an empty pair is returned.
     */
    static NodePair buildResult(Vector drawings, String quoteDictKey) {
        try {
            Map<Boolean, Vector> partitions = (Map<Boolean, Vector>) drawings.stream().filter(Objects::nonNull)
                                                     .collect(Collectors.partitioningBy(
                                                             (AbstractPrimitive primitive) -> {
                                                                 Property property = primitive.getProperties().getProperty("enable for all resolutions");
                                                                 // A null or non-Boolean value throws here, and the
                                                                 // catch below then returns an empty pair.
                                                                 return property != null && (Boolean) property.getValue();
                                                             }, Collectors.toCollection(Vector::new)));  // Use custom collector for Vector

            Vector<AbstractPrimitive> allResolutionDrawings = partitions.get(true);
            Vector<AbstractPrimitive> sameResolutionDrawings = partitions.get(false);
            boolean isNotEmptyVector = allResolutionDrawings != null && !allResolutionDrawings.isEmpty();

            XmlNode allResolutionNode = null;
            if (TextUtils.isNotEmpty(quoteDictKey) && isNotEmptyVector) {
                allResolutionNode = new XmlNode("instrument");
                allResolutionNode.setAttribute("ID", quoteDictKey);
                for (AbstractPrimitive drawing : allResolutionDrawings) {
                    XmlNode instrumentNode = serializePrimitive(drawing);
                    allResolutionNode.addChild(instrumentNode);
                }
            }

            XmlNode sameResolutionNode = null;
            boolean isNotEmptySameResolution = sameResolutionDrawings != null && !sameResolutionDrawings.isEmpty();
            if (isNotEmptySameResolution) {
                sameResolutionNode = new XmlNode("primitives");
                XmlNode instancesNode = new XmlNode("instances");
                for (AbstractPrimitive drawing : sameResolutionDrawings) {
                    XmlNode instanceNode = serializePrimitive(drawing);
                    instancesNode.addChild(instanceNode);
                }
                sameResolutionNode.addChild(instancesNode);
            }
            return new NodePair(sameResolutionNode, allResolutionNode);

        } catch (Throwable e) {
            ErrorReporter.report(e, PrimitivesHistory.class, "PrimitivesHistory - fromPrimitivesToXMLNode() - " + quoteDictKey);
        }
        return new NodePair();
    }

    private static XmlNode serializePrimitive(AbstractPrimitive drawing) {
        DrawingRegistry registry = DrawingRegistry.getInstance();
        XmlNode node = drawing.toXml();
        // Each node is tagged with the drawing's name as id and its registry name as type.
        node.setAttribute("id", drawing.getName());
        node.setAttribute("type", registry.getDrawingName(drawing));
        return node;
    }

    /**
     * Returns without writing when userName or the formatted series key is empty. When the merge
     * yields null, the file is left as it is. When the merge leaves neither an ID entry nor an
     * all_resolutions section, the file is deleted instead of saved.
     */
    void savePrimitives(String userName, SeriesDescriptor entry, XmlNode partitionedPrimitivesNode, XmlNode allResolutionNode) {
        try {
            String key = entry.getFormattedName(false, 0, false);
            String quoteDicKey = SeriesDescriptor.getDescriptorName(entry);
            if (userName == null || userName.isEmpty()) return;
            if (key == null || key.isEmpty()) return;
            String filePath = filePath(userName);

            // Patching comes before the load, so the merge starts from the upgraded content.
            patcher.patchFile(filePath);
            XmlFile file = new XmlFile(filePath);
            XmlNode node = mergeNode(partitionedPrimitivesNode, allResolutionNode, file, key, quoteDicKey);
            if (node == null) return;
            if (node.getChild("ID") == null && node.getChild("all_resolutions") == null) file.delete();
            else file.saveWithRetry(node, true);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PrimitivesHistory - savePrimitivesToXML() - " + entry);
        }
    }

    /**
     * When there is no file, or it cannot be loaded, this builds a fresh tree. Otherwise it
     * removes the first child whose VALUE is the key and replaces the matching instrument under
     * all_resolutions. The match uses the new node's ID attribute when present, else quoteDicKey.
     * An all_resolutions section left empty is removed. Last, it adds a new ID entry with VALUE
     * set to the key when the partitioned node has instances. The loaded root is returned in every
     * case, even when it ends up empty.
     */
    XmlNode mergeNode(XmlNode partitionedPrimitivesNode, XmlNode allResolutionNode, XmlFile file, String key, String quoteDicKey) {
        XmlNode root = file.load();
        if (!file.exists() || root == null) return buildNode(partitionedPrimitivesNode, allResolutionNode, key);
        XmlNode child = findValueNode(key, root);
        if (child != null) root.removeChild(child);

        // The new node is added to this section only when hasPrimitives is true. Otherwise the old
        // instrument is still removed, which clears that instrument's saved all-resolution
        // drawings.
        XmlNode multiResolutionNode = root.getChild("all_resolutions");
        boolean noVectorEmpty = hasPrimitives(allResolutionNode);
        if (multiResolutionNode == null) {
            if (noVectorEmpty) {
                multiResolutionNode = new XmlNode("all_resolutions");
                multiResolutionNode.addChild(allResolutionNode);
                root.addChild(multiResolutionNode);
            }
        } else {
            if (allResolutionNode != null) {
                String name = allResolutionNode.getAttribute("ID");
                if (name != null) quoteDicKey = name;
            }
            Optional<XmlNode> optionalInstance = findInstance(quoteDicKey, multiResolutionNode);
            optionalInstance.ifPresent(multiResolutionNode::removeChild);
            if (noVectorEmpty) multiResolutionNode.addChild(allResolutionNode);
            if (multiResolutionNode.getChildCount() == 0) root.removeChild(multiResolutionNode);
        }

        if (hasInstances(partitionedPrimitivesNode)) {
            XmlNode idNode = new XmlNode("ID");
            idNode.setAttribute("VALUE", key);
            idNode.addChild(partitionedPrimitivesNode);
            root.addChild(idNode);
            partitionedPrimitivesNode = null;
        }
        return root;
    }

    /**
     * Returns null when neither part has content, which makes savePrimitives skip the write.
     */
    XmlNode buildNode(XmlNode partitionedPrimitivesNode, XmlNode allResolutionNode, String key) {
        boolean noVectorEmpty = hasPrimitives(allResolutionNode);
        boolean hasOtherDrawings = hasInstances(partitionedPrimitivesNode);
        if (!hasOtherDrawings && !noVectorEmpty) return null;
        XmlNode drawingNode = new XmlNode("glyphs");
        if (hasOtherDrawings) {
            XmlNode idNode = new XmlNode("ID");
            idNode.setAttribute("VALUE", key);
            idNode.addChild(partitionedPrimitivesNode);
            drawingNode.addChild(idNode);
        }
        if (noVectorEmpty) {
            XmlNode multiResolutionNode = new XmlNode("all_resolutions");
            multiResolutionNode.addChild(allResolutionNode);
            drawingNode.addChild(multiResolutionNode);
        }
        return drawingNode;
    }

    /**
     * True only when the node has a primitive child that itself has children.
     */
    private boolean hasPrimitives(XmlNode exportNode) {
        if (exportNode == null) return false;
        XmlNode primitiveNode = exportNode.getChild("primitive");
        return primitiveNode != null && !primitiveNode.getChildren().isEmpty();
    }

    /**
     * Returns the first direct child whose ID attribute is non-empty and equal to id, and is empty
     * for a blank id or a null node.
     */
    private Optional<XmlNode> findInstance(String id, XmlNode exportNode) {
        if (TextUtils.isEmpty(id) || exportNode == null) return Optional.empty();
        Vector instances = exportNode.getChildren();
        if (instances == null || instances.isEmpty()) return Optional.empty();
        for (XmlNode instance : (Vector<XmlNode>) instances) {
            String instanceId = instance.getAttribute("ID");
            if (!TextUtils.isEmpty(instanceId) && TextUtils.isEqual(instanceId, id)) return Optional.of(instance);
        }
        return Optional.empty();
    }

    /**
     * Empty for a blank user or key, or when the patch or load throws. The exception is reported.
     */
    Optional<NodePair> loadPrimitives(String userName, String quoteDictKey) {
        if (userName == null || userName.isEmpty()) return Optional.empty();
        if (quoteDictKey == null || quoteDictKey.isEmpty()) return Optional.empty();
        try {
            String filePath = filePath(userName);
            patcher.patchFile(filePath);
            XmlFile file = new XmlFile(filePath);
            return loadFromFile(quoteDictKey, file);
        } catch (Exception e) {
            ErrorReporter.report(e, getClass());
            return Optional.empty();
        }
    }

    /**
     * When the file loads, a pair is returned even if neither part is found, and then both parts
     * are null. The all_resolutions section is returned whole, with every instrument in it, not
     * only the one for this key.
     */
    Optional<NodePair> loadFromFile(String quoteDictKey, XmlFile file) {
        if (!file.exists()) return Optional.empty();
        XmlNode root = file.load();
        if (root != null) {
            XmlNode node = findValueNode(quoteDictKey, root);
            XmlNode partitionedNode = node == null ? null : node.getChild("primitives");
            XmlNode multiResolutionNode = root.getChild("all_resolutions");
            return Optional.of(new NodePair(partitionedNode, multiResolutionNode));
        }
        return Optional.empty();
    }

    /**
     * The folder comes from the service locator's user name, and the parameter names the file. For
     * userName "layout1", the path is DIRECTORY, then that user name, then "\\layout1.xml".
     */
    private static String filePath(String userName) {
        String user = ServiceLocator.getInstance().getUserName();
        String fileName = userName + ".xml";
        return DIRECTORY + user + "\\" + fileName;
    }

    /**
     * Compares only the root's direct children and returns the first whose VALUE attribute equals
     * the filter exactly.
     */
    private XmlNode findValueNode(String filter, XmlNode glyphs) {
        Vector<XmlNode> iniNodes = glyphs.getChildren();
        for (int i = 0; i < iniNodes.size(); i++) {
            XmlNode cursorNode = iniNodes.elementAt(i);
            if (cursorNode.getAttribute("VALUE") != null && cursorNode.getAttribute("VALUE").compareTo(filter) == 0) {
                return cursorNode;
            }
        }
        return null;
    }

    /**
     * True only when the node has an instances child with at least one child.
     */
    private boolean hasInstances(XmlNode primitives) {
        if (primitives == null) return false;
        XmlNode instances = primitives.getChild("instances");
        if (instances == null || instances.getChildren().size() <= 0) return false;
        return true;
    }
}
