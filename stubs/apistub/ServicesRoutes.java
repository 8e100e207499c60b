package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The stand-in's answers for the services screens: gym visits and the student lockers. */
class ServicesRoutes {

    static void register(ApiStub stub) {
        // the gym visits of GymVisitsFragment
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d5bS92aXNpdA==", call -> gymVisits(stub, call));
        stub.on("/locker/user", call -> assignedLocker(stub, call));
        stub.on("/locker/list", call -> lockers(stub, call));
        stub.on("POST /locker/open", call -> openLocker(stub, call));
    }

    private static JsonElement gymVisits(ApiStub stub, ApiStub.Call call) {
        JsonElement visits = stub.data.getAsJsonObject("gymVisits").get(call.user().get("login").getAsString());
        JsonObject reply = Routes.message("success");
        reply.add("data", visits == null ? new JsonArray() : visits);
        return reply;
    }

    private static JsonObject assignment(ApiStub stub, ApiStub.Call call) {
        return stub.data.getAsJsonObject("lockerAssigned").getAsJsonObject(call.user().get("login").getAsString());
    }

    private static JsonObject kiosk(ApiStub stub, String kioskId) {
        for (JsonElement kiosk : stub.data.getAsJsonArray("lockerKiosks")) {
            if (kiosk.getAsJsonObject().get("kiosk_id").getAsString().equals(kioskId)) {
                return kiosk.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonElement assignedLocker(ApiStub stub, ApiStub.Call call) {
        JsonObject assigned = assignment(stub, call);
        if (assigned == null) {
            return Routes.message("No locker is assigned to you");
        }
        JsonObject kiosk = kiosk(stub, assigned.get("kiosk_id").getAsString());
        JsonObject reply = Routes.message("success");
        reply.add("name", kiosk.get("name"));
        reply.add("address", kiosk.get("address"));
        for (String field : new String[] {"locker", "date_time", "kiosk_id"}) {
            reply.add(field, assigned.get(field));
        }
        return reply;
    }

    /** Every kiosk with its count of lockers not yet assigned. */
    private static JsonElement lockers(ApiStub stub, ApiStub.Call call) {
        call.user();
        JsonArray data = new JsonArray();
        for (JsonElement element : stub.data.getAsJsonArray("lockerKiosks")) {
            JsonObject kiosk = element.getAsJsonObject();
            long taken = stub.data.getAsJsonObject("lockerAssigned").entrySet().stream().filter(entry ->
                    entry.getValue().getAsJsonObject().get("kiosk_id").equals(kiosk.get("kiosk_id"))).count();
            JsonObject item = new JsonObject();
            item.add("name", kiosk.get("name"));
            item.add("address", kiosk.get("address"));
            item.addProperty("available", kiosk.get("size").getAsInt() - taken);
            data.add(item);
        }
        JsonObject reply = Routes.message("success");
        reply.add("data", data);
        return reply;
    }

    /** Opens the caller's own locker at the kiosk named; records when it was opened. */
    private static JsonElement openLocker(ApiStub stub, ApiStub.Call call) {
        JsonObject assigned = assignment(stub, call);
        if (assigned == null) {
            return Routes.message("No locker is assigned to you");
        }
        if (!assigned.get("kiosk_id").getAsString().equals(call.param("kiosk_id"))) {
            return Routes.message("This is not your locker's kiosk");
        }
        assigned.addProperty("opened_at", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
        return Routes.message("success");
    }
}
