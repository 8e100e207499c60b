package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's answers for the wallet, virtual ID, profile, security and FAQ screens. Each
 * user's wallet is kept under "wallet"."accounts" by login id; a user without one gets a copy of
 * "wallet"."blank".
 */
class WalletRoutes {

    /** The profile reply's fields from the seed's user, and those the wallet keeps beside them. */
    private static final String[] USER = {"name", "email", "user_id", "department", "phone"};
    private static final String[] WALLET = {"presentaddress", "fathername", "mothername", "dob"};

    static void register(ApiStub stub) {
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3Byb2ZpbGU=", call -> profile(stub, call.user()));
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2JhbGFuY2U=", call -> {
            JsonObject reply = new JsonObject();
            reply.add("balance", wallet(stub, call.user()).get("balance"));
            return reply;
        });
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2FjdGl2aXR5", call -> list("data", wallet(stub, call.user()).get("activities")));
        stub.on("POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2NhcmQvY2hhbmdl", call -> {
            JsonObject user = call.user();
            if (!user.get("password").getAsString().equals(call.param("password"))) {
                return Routes.message("Password Incorrect.");
            }
            wallet(stub, user).addProperty("card", "True".equals(call.param("status")) ? "True" : "False");
            return Routes.message("success");
        });
        stub.on("/card/virtual", call -> {
            JsonArray cards = wallet(stub, call.user()).getAsJsonArray("cards");
            return cards.size() == 0 ? Routes.message("No virtual card") : list("card", cards);
        });
        stub.on("POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3Bhc3N3b3JkL2NoYW5nZQ==", call -> {
            JsonObject user = call.user();
            if (!user.get("password").getAsString().equals(call.param("password"))) {
                return Routes.message("Password Incorrect.");
            }
            user.addProperty("password", call.param("newpassword"));
            return Routes.message("success");
        });
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2xvZ2luL2RldmljZXM=", call -> devices(stub, call.user()));
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2ZhcQ==", call -> list("data", stub.data.getAsJsonObject("wallet").get("faq")));
    }

    private static JsonObject wallet(ApiStub stub, JsonObject user) {
        JsonObject wallet = stub.data.getAsJsonObject("wallet");
        String login = user.get("login").getAsString();
        synchronized (wallet) {
            if (!wallet.getAsJsonObject("accounts").has(login)) {
                wallet.getAsJsonObject("accounts").add(login, wallet.getAsJsonObject("blank").deepCopy());
            }
            return wallet.getAsJsonObject("accounts").getAsJsonObject(login);
        }
    }

    private static JsonObject list(String key, JsonElement items) {
        JsonObject reply = Routes.message("success");
        reply.add(key, items);
        return reply;
    }

    private static JsonElement profile(ApiStub stub, JsonObject user) {
        JsonObject wallet = wallet(stub, user);
        JsonObject reply = new JsonObject();
        for (String field : USER) {
            reply.add(field, user.get(field));
        }
        reply.add("Card", wallet.get("card"));
        for (String field : WALLET) {
            reply.add(field, wallet.get(field));
        }
        return reply;
    }

    /** The user's signed-in devices: each login's device and time, at the stand-in's location. */
    private static JsonElement devices(ApiStub stub, JsonObject user) {
        JsonObject location = stub.data.getAsJsonObject("wallet").getAsJsonObject("location");
        JsonArray data = new JsonArray();
        for (JsonElement device : user.getAsJsonArray("devices")) {
            JsonObject entry = location.deepCopy();
            entry.add("name", device.getAsJsonObject().get("device"));
            entry.add("date", device.getAsJsonObject().get("time"));
            data.add(entry);
        }
        return list("data", data);
    }
}
