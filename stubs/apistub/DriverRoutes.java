package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's answers for the driver screens, on both of their hosts: the buses, the routes,
 * and each driver's running route ("running", by login) with its passengers.
 */
class DriverRoutes {

    static void register(ApiStub stub) {
        stub.on("/bus/route/check", call -> check(stub, call));
        stub.on("POST /bus/route/start", call -> start(stub, call));
        stub.on("/bus/route/end", call -> end(stub, call));
        stub.on("/bus/route/report", call -> report(stub, call));
    }

    private static JsonObject store(ApiStub stub) {
        return stub.data.getAsJsonObject("driver");
    }

    /** The caller's login; refuses a caller who is not a driver. */
    private static String driver(ApiStub.Call call) {
        JsonObject user = call.user();
        if (!"driver".equals(user.get("type").getAsString())) {
            throw new ApiStub.Refused(403, "Not a driver");
        }
        return user.get("login").getAsString();
    }

    /** The bus or route with this id, or null. */
    private static JsonObject find(ApiStub stub, String list, String id) {
        for (JsonElement each : store(stub).getAsJsonArray(list)) {
            if (each.getAsJsonObject().get("id").getAsString().equals(id)) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    /** The buses, the routes, and the caller's running route if any. */
    private static JsonElement check(ApiStub stub, ApiStub.Call call) {
        JsonObject running = store(stub).getAsJsonObject("running").getAsJsonObject(driver(call));
        JsonObject reply = Routes.message("success");
        reply.add("bus", store(stub).get("buses"));
        reply.add("route", store(stub).get("routes"));
        reply.addProperty("status", running == null ? "noroute" : "started");
        if (running != null) {
            reply.add("kiosk", find(stub, "buses", running.get("bus").getAsString()).get("name"));
            reply.add("segment", find(stub, "routes", running.get("route").getAsString()));
        }
        return reply;
    }

    private static JsonElement start(ApiStub stub, ApiStub.Call call) {
        String login = driver(call);
        JsonObject bus = find(stub, "buses", call.param("kiosk_id"));
        JsonObject route = find(stub, "routes", call.param("segment_id"));
        if (bus == null || route == null) {
            throw new ApiStub.Refused(404, "No such bus or route");
        }
        JsonObject running = new JsonObject();
        running.add("bus", bus.get("id"));
        running.add("route", route.get("id"));
        running.add("passengers", new JsonArray());
        store(stub).getAsJsonObject("running").add(login, running);
        JsonObject reply = Routes.message("success");
        reply.add("bus", bus.get("name"));
        reply.add("route", route);
        return reply;
    }

    private static JsonElement end(ApiStub stub, ApiStub.Call call) {
        boolean ended = store(stub).getAsJsonObject("running").remove(driver(call)) != null;
        return Routes.message(ended ? "success" : "No route is running");
    }

    /** The passengers of the caller's running route. */
    private static JsonElement report(ApiStub stub, ApiStub.Call call) {
        JsonObject running = store(stub).getAsJsonObject("running").getAsJsonObject(driver(call));
        if (running == null) {
            return Routes.message("No route is running");
        }
        JsonObject reply = Routes.message("success");
        reply.add("data", running.get("passengers"));
        return reply;
    }
}
