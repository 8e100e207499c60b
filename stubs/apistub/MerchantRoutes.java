package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The stand-in's answers for the merchant screens: the merchant list, and the two fixed bin
 * addresses of the shop's products (paged) and the merchant panel's stock; the seed's
 * "merchant_bins" names the merchant whose products each bin holds.
 */
class MerchantRoutes {

    /** Products per page of the shop's product list. */
    private static final int PAGE = 3;

    static void register(ApiStub stub) {
        stub.on("/merchant", call -> merchants(stub, call));
        stub.on("/bins/1db0ck", call -> products(merchant(stub, "1db0ck"), call));
        stub.on("/bins/6htgo", call -> stock(merchant(stub, "6htgo")));
    }

    private static JsonElement merchants(ApiStub stub, ApiStub.Call call) {
        call.user();
        JsonArray list = new JsonArray();
        for (JsonElement merchant : stub.data.getAsJsonArray("merchants")) {
            JsonObject item = merchant.getAsJsonObject().deepCopy();
            item.remove("products");
            list.add(item);
        }
        return data(list);
    }

    /** One page (?page=n, from 1) of the merchant's products; next_page_url is null on the last. */
    private static JsonElement products(JsonObject merchant, ApiStub.Call call) {
        JsonArray all = merchant.getAsJsonArray("products");
        int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(page * PAGE, all.size()); i++) {
            list.add(all.get(i));
        }
        JsonObject reply = data(list);
        reply.add("next_page_url", page * PAGE < all.size()
                ? new JsonPrimitive("https://api.myjson.com/bins/1db0ck?page=" + (page + 1)) : JsonNull.INSTANCE);
        return reply;
    }

    /** The merchant's products as the stock list reads them. */
    private static JsonElement stock(JsonObject merchant) {
        JsonArray list = new JsonArray();
        for (JsonElement product : merchant.getAsJsonArray("products")) {
            JsonObject p = product.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", p.get("id"));
            item.add("name", p.get("name"));
            item.add("url", p.get("photo"));
            item.add("availablity", p.get("quantity"));
            item.add("price", p.get("sell_price"));
            list.add(item);
        }
        return data(list);
    }

    private static JsonObject merchant(ApiStub stub, String bin) {
        String id = stub.data.getAsJsonObject("merchant_bins").get(bin).getAsString();
        for (JsonElement merchant : stub.data.getAsJsonArray("merchants")) {
            if (merchant.getAsJsonObject().get("id").getAsString().equals(id)) {
                return merchant.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused(404, "No merchant " + id);
    }

    private static JsonObject data(JsonArray list) {
        JsonObject reply = new JsonObject();
        reply.add("data", list);
        return reply;
    }
}
