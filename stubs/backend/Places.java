// Replacement for the Google Places autocomplete service: the seeded place names that contain the
// typed input, in the reply's shape.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

class Places {

    static String autocomplete(String input) {
        JsonObject reply = new JsonObject();
        JsonArray predictions = new JsonArray();
        reply.add("predictions", predictions);
        if (input == null || input.trim().isEmpty()) {
            reply.addProperty("status", "INVALID_REQUEST");
            return reply.toString();
        }
        String wanted = input.trim().toLowerCase(Locale.US);
        JsonArray places = Backend.seed.getAsJsonArray("places");
        for (int i = 0; i < places.size(); i++) {
            String name = places.get(i).getAsString();
            if (name.toLowerCase(Locale.US).contains(wanted)) {
                JsonObject prediction = new JsonObject();
                prediction.addProperty("description", name);
                // Place IDs here are the entry's seed position counted from one, e.g. "place-3"
                // for the third name, not Google's opaque identifiers.
                prediction.addProperty("place_id", "place-" + (i + 1));
                predictions.add(prediction);
            }
        }
        reply.addProperty("status", predictions.size() == 0 ? "ZERO_RESULTS" : "OK");
        return reply.toString();
    }
}
