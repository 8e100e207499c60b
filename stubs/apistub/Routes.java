package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's answers, by the address the app calls (hidden addresses by their token, copied
 * from the calling code).
 */
class Routes {

    /** The login reply's data fields, as the seed's users hold them. */
    private static final String[] PROFILE = {"name", "email", "department", "gender", "phone", "type",
            "card", "dcard", "alumni", "message", "user_id", "institute"};

    static void register(ApiStub stub) {
        stub.on("POST /login", call -> login(stub, call));
        // the logout addresses of the home screen, the guest, the college and school dashboards
        // and the driver's screens, each ending the caller's token
        for (String path : new String[] {"/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2xvZ291dA==",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2xvZ291dA==",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy9sb2dvdXQ=",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy9sb2dvdXQ=", "/logout"}) {
            stub.on(path, call -> signOut(stub, call, false));
        }
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2xvZ291dC9hbGw=", call -> signOut(stub, call, true));
        WalletRoutes.register(stub);
        TransactionRoutes.register(stub);
        ServicesRoutes.register(stub);
        FeesRoutes.register(stub);
        MerchantRoutes.register(stub);
        TrainingRoutes.register(stub);
        DriverRoutes.register(stub);
        NoticeRoutes.register(stub);
    }

    static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    private static JsonElement login(ApiStub stub, ApiStub.Call call) {
        JsonObject user = stub.user(String.valueOf(call.param("email")));
        if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
            return message("Invalid login id or password");
        }
        JsonObject data = new JsonObject();
        for (String field : PROFILE) {
            data.add(field, user.get(field));
        }
        data.addProperty("token", stub.signIn(user, "Android"));
        JsonObject reply = message("success");
        reply.add("data", data);
        return reply;
    }

    private static JsonElement signOut(ApiStub stub, ApiStub.Call call, boolean all) {
        call.user();
        stub.signOut(call.token, all);
        return message("success");
    }
}
