package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;

/** The stand-in's answers for the transaction screens. */
class TransactionRoutes {

    static void register(ApiStub stub) {
        // the student's history: all of it (GET), or one service's, or a date range's (POST)
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3JlcG9ydA==", call -> report(stub, call, null));
        // the college's and the school's history
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy9yZXBvcnQ=", call -> report(stub, call, "college"));
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy9yZXBvcnQ=", call -> report(stub, call, "school"));
    }

    /** The caller's transactions, of the service asked for, between the two moments asked for (both included). */
    private static JsonElement report(ApiStub stub, ApiStub.Call call, String type) {
        JsonObject user = call.user();
        if (type != null && !type.equals(user.get("type").getAsString())) {
            throw new ApiStub.Refused(403, "Not a " + type + " user");
        }
        JsonArray found = new JsonArray();
        JsonArray all = stub.data.getAsJsonObject("transactions").getAsJsonArray(user.get("login").getAsString());
        if (all == null) {
            return found;
        }
        String service = call.param("service");
        String start = call.param("startDate");
        for (JsonElement each : all) {
            JsonObject transaction = each.getAsJsonObject();
            long at = seconds(transaction.get("dateTime").getAsString());
            if (service != null && !service.equals(transaction.get("service").getAsString())
                    || start != null && (at < Long.parseLong(start) || at > Long.parseLong(call.param("endDate")))) {
                continue;
            }
            found.add(transaction);
        }
        return found;
    }

    /** The epoch seconds of a transaction's "yyyy-MM-dd HH:mm:ss", in this machine's time zone (the app's). */
    private static long seconds(String dateTime) {
        return LocalDateTime.parse(dateTime.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
