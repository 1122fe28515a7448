/*
 * Turns each prediction in a place-autocomplete reply into a small map for a suggestion list, and
 * CustomAutoCompleteTextView shows its "description" once it is picked.
 */
package ls.lsjobseeker.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a place-autocomplete reply.
 */
public class PlaceJSONParser {

    /**
     * The "predictions" as maps with the keys "description" and "_id" (the place id).
     */
    public List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        // getJSONArray throws JSONException if "predictions" is missing, so such a reply fails
        // instead of giving an empty list.
        JSONArray predictions = jObject.getJSONArray("predictions");
        List<HashMap<String, String>> places = new ArrayList<>();
        // An empty predictions array gives an empty list.
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            HashMap<String, String> place = new HashMap<>();
            // getString throws if a prediction lacks "description" or "place_id", which ends the
            // whole parse.
            place.put("description", prediction.getString("description"));
            place.put("_id", prediction.getString("place_id"));
            places.add(place);
        }
        return places;
    }
}
