package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Holds a raw JSONObject; JSONObject itself is not Serializable.
 */
public final class JsonHolder implements Serializable {
    public JSONObject json;


}
