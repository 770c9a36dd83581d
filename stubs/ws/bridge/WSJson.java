// Stand-in for the ws.bridge extensions WebSocket server library, which no registry serves: written from this project's calls.
package ws.bridge;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.util.Map;

/** A message on the wire: a JSON object of text values and arrays of such objects. */
final class WSJson {
    private WSJson() {
    }

    static String write(WSData data) {
        return object(data).build().toString();
    }

    private static JsonObjectBuilder object(WSData data) {
        JsonObjectBuilder b = Json.createObjectBuilder();
        for (Map.Entry<String, Object> e : data.fields().entrySet()) {
            if (e.getValue() instanceof WSData.Array) {
                WSData.Array array = (WSData.Array) e.getValue();
                JsonArrayBuilder items = Json.createArrayBuilder();
                for (int i = 0; i < array.size(); i++) items.add(object(array.dataAt(i)));
                b.add(e.getKey(), items);
            } else {
                b.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return b;
    }

    /** The message of a JSON object; numbers and booleans are taken as their text. */
    static WSData read(String text) {
        try (jakarta.json.JsonReader reader = Json.createReader(new StringReader(text))) {
            return data(reader.readObject());
        }
    }

    private static WSData data(JsonObject object) {
        WSData data = new WSData();
        for (Map.Entry<String, JsonValue> e : object.entrySet()) {
            JsonValue v = e.getValue();
            if (v instanceof JsonArray) {
                WSData.Array array = data.createArray(e.getKey());
                for (JsonValue item : (JsonArray) v) {
                    if (item instanceof JsonObject) array.add(data((JsonObject) item));
                }
            } else if (v instanceof JsonString) {
                data.setValue(e.getKey(), ((JsonString) v).getString());
            } else if (v != JsonValue.NULL) {
                data.setValue(e.getKey(), v.toString());
            }
        }
        return data;
    }
}
