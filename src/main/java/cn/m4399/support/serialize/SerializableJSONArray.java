/*
 * Makes a JSON array Serializable by writing it as its JSON text and parsing it back on read.
 */
package cn.m4399.support.serialize;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A JSONArray that travels in intents: it is written as its JSON text.
 */
public class SerializableJSONArray extends JSONArray implements Serializable {
    public SerializableJSONArray(JSONArray array) {
        // Copies the source element by element. A null source gives an empty array.
        copy(array);
    }

    private void copy(JSONArray array) {
        for (int i = 0; array != null && i < array.length(); i++) {
            put(array.opt(i));
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // writeUTF limits its encoded data to 65535 bytes, so a longer JSON text fails with
        // UTFDataFormatException.
        out.writeUTF(toString());
    }

    /**
     * JSONArray is not Serializable, so its no-arg constructor runs on deserialization and leaves
     * the array empty before copy refills it from the parsed text.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        try {
            copy(new JSONArray(in.readUTF()));
        } catch (JSONException e) {
            // Reports malformed JSON as an IOException, the only checked exception readObject may
            // throw here.
            throw new IOException(e);
        }
    }
}
