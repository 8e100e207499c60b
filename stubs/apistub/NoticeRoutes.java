package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;

/** The stand-in's answers for the notice screens and the DCL service. */
class NoticeRoutes {

    /** The complaint fields the list shows. */
    private static final String[] COMPLAINT = {"id", "number", "user_id", "device_type", "serial_no", "status",
            "created_at", "updated_at", "admin_read", "student_read"};

    static void register(ApiStub stub) {
        // the notice board: <category>/<N> gives the first N notices of the category ("all": every one)
        stub.on("/aHR0cHM6Ly9kYWZmb2RpbHZhcnNpdHkuZWR1LmJkL2FwaS9ub3RpY2Vib2FyZC8=*", call -> notices(stub, call.rest));
        // a notice's attached files, by notice id
        stub.on("/aHR0cHM6Ly9kYWZmb2RpbHZhcnNpdHkuZWR1LmJkL2FwaS9ub3RpY2UtZGV0YWlsLw==*", call -> {
            JsonObject reply = new JsonObject();
            reply.add("noticeFiles", notice(stub, call.rest).get("files"));
            return reply;
        });
        stub.on("GET /laptop/service/complain", call -> complaints(stub, call.user(), ""));
        stub.on("POST /laptop/service/complain", call -> newComplaint(stub, call));
        stub.on("POST /laptop/service/complain/search", call -> {
            if (!call.user().get("type").getAsString().equals("dcl")) {
                throw new ApiStub.Refused(403, "Access Denied!");
            }
            return complaints(stub, call.user(), String.valueOf(call.param("search")).toLowerCase());
        });
        // <id>/chat: the complaint's messages, or an answer to one of its agreement questions
        stub.on("GET /laptop/service/complain/*", call -> chat(complaint(stub, call), call.user()));
        stub.on("POST /laptop/service/complain/*", call -> answer(stub, complaint(stub, call), call));
    }

    private static JsonElement notices(ApiStub stub, String rest) {
        String category = rest.split("/")[0];
        int count = Integer.parseInt(rest.split("/")[1]);
        JsonArray notices = new JsonArray();
        for (JsonElement each : stub.data.getAsJsonArray("noticeBoard")) {
            JsonObject notice = each.getAsJsonObject().deepCopy();
            if (notices.size() < count && (category.equals("all") || notice.get("category").getAsString().equals(category))) {
                notice.remove("files");
                notices.add(notice);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("notices", notices);
        return reply;
    }

    private static JsonObject notice(ApiStub stub, String id) {
        for (JsonElement notice : stub.data.getAsJsonArray("noticeBoard")) {
            if (notice.getAsJsonObject().get("id").getAsString().equals(id)) {
                return notice.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused(404, "No such notice.");
    }

    /** The caller's complaints (every one for dcl staff) that contain the search text. */
    private static JsonElement complaints(ApiStub stub, JsonObject user, String search) {
        boolean staff = user.get("type").getAsString().equals("dcl");
        JsonArray data = new JsonArray();
        for (JsonElement each : stub.data.getAsJsonArray("dclComplaints")) {
            JsonObject complaint = each.getAsJsonObject();
            JsonObject row = new JsonObject();
            boolean found = false;
            for (String field : COMPLAINT) {
                row.add(field, complaint.get(field));
                found |= complaint.get(field).getAsString().toLowerCase().contains(search);
            }
            if ((staff || complaint.get("login").equals(user.get("login"))) && found) {
                data.add(row);
            }
        }
        JsonObject reply = Routes.message("success");
        reply.add("data", data);
        return reply;
    }

    private static JsonElement newComplaint(ApiStub stub, ApiStub.Call call) {
        JsonObject user = call.user();
        JsonArray all = stub.data.getAsJsonArray("dclComplaints");
        String now = now();
        JsonObject complaint = new JsonObject();
        complaint.addProperty("id", String.valueOf(all.size() + 1));
        complaint.addProperty("number", String.format("DCL-%04d", all.size() + 1));
        complaint.add("login", user.get("login"));
        complaint.add("user_id", user.get("user_id"));
        for (String field : new String[] {"device_type", "serial_no", "description"}) {
            if (call.param(field) == null || call.param(field).isEmpty()) {
                throw new ApiStub.Refused(422, "The " + field.replace('_', ' ') + " is required.");
            }
            complaint.addProperty(field, call.param(field));
        }
        complaint.addProperty("status", "pending");
        complaint.addProperty("created_at", now);
        complaint.addProperty("updated_at", now);
        complaint.addProperty("admin_read", "0");
        complaint.addProperty("student_read", "1");
        complaint.add("messages", new JsonArray());
        addMessage(stub, complaint, call.param("description"));
        all.add(complaint);
        return Routes.message("success");
    }

    /** The complaint that the path names, where the caller owns it or is dcl staff. */
    private static JsonObject complaint(ApiStub stub, ApiStub.Call call) {
        JsonObject user = call.user();
        String id = call.rest.replaceFirst("/chat$", "");
        for (JsonElement each : stub.data.getAsJsonArray("dclComplaints")) {
            JsonObject complaint = each.getAsJsonObject();
            if (complaint.get("id").getAsString().equals(id)
                    && (user.get("type").getAsString().equals("dcl") || complaint.get("login").equals(user.get("login")))) {
                return complaint;
            }
        }
        throw new ApiStub.Refused(404, "No such complaint.");
    }

    /** The messages; reading them marks the complaint read for the reader's side. */
    private static JsonElement chat(JsonObject complaint, JsonObject user) {
        complaint.addProperty(user.get("type").getAsString().equals("dcl") ? "admin_read" : "student_read", "1");
        JsonObject reply = Routes.message("success");
        reply.add("data", complaint.get("messages"));
        return reply;
    }

    /** Answers an agreement question (1 yes, 0 no): the question closes and the answer joins the chat. */
    private static JsonElement answer(ApiStub stub, JsonObject complaint, ApiStub.Call call) {
        for (JsonElement each : complaint.getAsJsonArray("messages")) {
            JsonObject message = each.getAsJsonObject();
            if (message.get("id").getAsString().equals(call.param("message_id")) && message.get("agreement").getAsString().equals("true")) {
                boolean yes = "1".equals(call.param("agreement"));
                message.addProperty("agreement", yes ? "agreed" : "disagreed");
                addMessage(stub, complaint, yes ? "Yes, I agree." : "No, I do not agree.");
                complaint.addProperty("admin_read", "0");
                return Routes.message("success");
            }
        }
        throw new ApiStub.Refused(422, "No open question with this id.");
    }

    /** Adds the user's own message, with an id unique over all complaints. */
    private static void addMessage(ApiStub stub, JsonObject complaint, String text) {
        int id = 0;
        for (JsonElement each : stub.data.getAsJsonArray("dclComplaints")) {
            for (JsonElement message : each.getAsJsonObject().getAsJsonArray("messages")) {
                id = Math.max(id, message.getAsJsonObject().get("id").getAsInt());
            }
        }
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(id + 1));
        message.addProperty("message_type", "sender");
        message.addProperty("message", text);
        message.addProperty("time", now().substring(0, 16));
        message.addProperty("agreement", "false");
        complaint.getAsJsonArray("messages").add(message);
        complaint.addProperty("updated_at", now());
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }
}
