package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in's answers for the training screens (courses, each user's enrolments) and the
 * alumni screens (institutions and their alumni).
 */
class TrainingRoutes {

    /** The fields of an enrolment that the enrolled list sends. */
    private static final String[] ENROLMENT = {"enrolled_id", "course_name", "course_fees", "due", "status"};

    static void register(ApiStub stub) {
        // the course list of the Upcoming and Running tabs, every category in one reply
        stub.on("/aHR0cDovL3RyYWluaW5nLnNraWxsLmpvYnMvYXBpL3YxL2NvdXJzZXM=",
                call -> success(stub.data.getAsJsonArray("training_courses")));
        // the caller's enrolments
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3NraWxsam9icy9lbnJvbGwvbGlzdA==", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement enrolment : enrolments(stub, call.user())) {
                JsonObject row = new JsonObject();
                for (String field : ENROLMENT) {
                    row.add(field, enrolment.getAsJsonObject().get(field));
                }
                list.add(row);
            }
            return success(list);
        });
        stub.on("POST /skilljobs/enroll", call -> enrol(stub, call));
        stub.on("/alumni/company", call -> {
            call.user();
            JsonArray list = new JsonArray();
            for (JsonElement element : stub.data.getAsJsonArray("alumni_institutions")) {
                JsonObject institution = element.getAsJsonObject().deepCopy();
                institution.addProperty("user_count", String.valueOf(institution.remove("alumni").getAsJsonArray().size()));
                list.add(institution);
            }
            return success(list);
        });
        stub.on("POST /alumni/user", call -> {
            call.user();
            for (JsonElement institution : stub.data.getAsJsonArray("alumni_institutions")) {
                if (institution.getAsJsonObject().get("id").getAsString().equals(call.param("company_id"))) {
                    return success(institution.getAsJsonObject().get("alumni"));
                }
            }
            return Routes.message("No institution with id " + call.param("company_id"));
        });
    }

    private static JsonObject success(JsonElement data) {
        JsonObject reply = Routes.message("success");
        reply.add("data", data);
        return reply;
    }

    private static JsonArray enrolments(ApiStub stub, JsonObject user) {
        JsonObject all = stub.data.getAsJsonObject("training_enrolments");
        String login = user.get("login").getAsString();
        if (!all.has(login)) {
            all.add(login, new JsonArray());
        }
        return all.getAsJsonArray(login);
    }

    /** Enrols the caller in the course at its net fee, all of it due; "enrolled" if already in. */
    private static JsonElement enrol(ApiStub stub, ApiStub.Call call) {
        JsonArray mine = enrolments(stub, call.user());
        String courseId = call.param("course_id");
        for (JsonElement enrolment : mine) {
            if (enrolment.getAsJsonObject().get("course_id").getAsString().equals(courseId)) {
                return Routes.message("enrolled");
            }
        }
        for (JsonElement element : stub.data.getAsJsonArray("training_courses")) {
            JsonObject course = element.getAsJsonObject();
            if (course.get("id").getAsString().equals(courseId)) {
                JsonObject enrolment = new JsonObject();
                enrolment.addProperty("enrolled_id", String.valueOf(600 + count(stub)));
                enrolment.addProperty("course_id", courseId);
                enrolment.add("course_name", course.get("name"));
                enrolment.add("course_fees", course.get("net_fees"));
                enrolment.add("due", course.get("net_fees"));
                enrolment.addProperty("status", "due");
                for (String field : new String[] {"other_mobile", "address", "education", "remark"}) {
                    enrolment.addProperty(field, call.param(field));
                }
                mine.add(enrolment);
                JsonObject reply = Routes.message("success");
                reply.add("enrolled_id", enrolment.get("enrolled_id"));
                return reply;
            }
        }
        return Routes.message("No course with id " + courseId);
    }

    private static int count(ApiStub stub) {
        int count = 0;
        for (String login : stub.data.getAsJsonObject("training_enrolments").keySet()) {
            count += stub.data.getAsJsonObject("training_enrolments").getAsJsonArray(login).size();
        }
        return count;
    }
}
