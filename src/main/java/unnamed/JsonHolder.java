/*
 * writeObject and readObject put the transient JSONObject on the stream as its text and rebuild it
 * on read; a null object round-trips as null.
 */
package unnamed;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a raw JSONObject; JSONObject itself is not Serializable, so it is serialized as its text.
 */
public final class JsonHolder implements Serializable {
    public transient JSONObject json;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(json != null ? json.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String text = (String) in.readObject();
        try {
            json = text != null ? new JSONObject(text) : null;
        } catch (JSONException e) {
            // Malformed text becomes InvalidObjectException, so reading fails with a standard
            // stream error instead of a JSONException.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
