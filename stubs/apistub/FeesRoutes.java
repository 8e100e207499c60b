package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * The stand-in's answers for the fees screens: the banks or gateways with their charge rules (by
 * the caller's type and institute), Diit's payables by month, the school's fee items, and the
 * payment gateway, a billing service that keeps each submitted payment unpaid until a test marks
 * it paid.
 */
public class FeesRoutes {

    static void register(ApiStub stub) {
        // the bank lists of students, guests, the college, the school, Diit (and Diit's guests) and
        // course fees
        for (String path : new String[] {"/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3R1aXRpb25mZWVzL2Jhbms=",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L3R1aXRpb25mZWVzL2Jhbms=",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy90dWl0aW9uZmVlcy9iYW5r",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy90dWl0aW9uZmVlcy9iYW5r",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpaXQvYmFuaw==",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RpaXQvYmFuaw==",
                "/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3NraWxsam9icy9iYW5r"}) {
            stub.on(path, call -> banks(stub, call));
        }
        // the same callers' payments
        for (String path : new String[] {"POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3R1aXRpb25mZWVzL3BheQ==",
                "POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L3R1aXRpb25mZWVzL3BheQ==",
                "POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpYy90dWl0aW9uZmVlcy9wYXk=",
                "POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy90dWl0aW9uZmVlcy9wYXk=",
                "POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2RpaXQvcGF5",
                "POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2d1ZXN0L2RpaXQvcGF5",
                "POST /aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL3NraWxsam9icy9wYXk="}) {
            stub.on(path, call -> pay(stub, call));
        }
        stub.on("POST /institute/payable/amount", call -> payables(stub, call));
        stub.on("POST /guest/institute/payable/amount", call -> payables(stub, call));
        stub.on("/aHR0cHM6Ly9hcGkuMWNhcmQuY29tLmJkL2Rpcy9wYXltZW50", call -> schoolFees(stub, call));
        stub.on("/pay/*", call -> page(stub, call.rest));
    }

    /**
     * Marks a submitted payment paid, as the gateway would once the payer pays; for tests only. A
     * course fee lowers its enrolment's due, which is paid once nothing is left.
     */
    public static void markPaid(ApiStub stub, String id) {
        JsonObject payment = page(stub, id);
        payment.addProperty("status", "paid");
        JsonElement enrolments = stub.data.getAsJsonObject("training_enrolments").get(payment.get("login").getAsString());
        if (!payment.has("enrolled_id") || enrolments == null) {
            return;
        }
        for (JsonElement enrolment : enrolments.getAsJsonArray()) {
            JsonObject row = enrolment.getAsJsonObject();
            if (row.get("enrolled_id").getAsString().equals(payment.get("enrolled_id").getAsString())) {
                double due = Math.max(0, row.get("due").getAsDouble() - payment.get("amount").getAsDouble());
                row.addProperty("due", String.valueOf(Math.round(due)));
                row.addProperty("status", due > 0 ? "due" : "paid");
            }
        }
    }

    private static JsonArray bankList(ApiStub stub, JsonObject user) {
        JsonElement banks = stub.data.getAsJsonObject("feeBanks")
                .get(user.get("type").getAsString() + "/" + user.get("institute").getAsString());
        return banks == null ? new JsonArray() : banks.getAsJsonArray();
    }

    private static JsonElement banks(ApiStub stub, ApiStub.Call call) {
        JsonObject user = call.user();
        JsonObject reply = Routes.message("success");
        // what the college's student owes, which the college pays in full
        JsonElement due = stub.data.getAsJsonObject("feeDue").get(user.get("login").getAsString());
        if (due != null) {
            reply.add("Amount", due);
        }
        reply.add("data", bankList(stub, user));
        return reply;
    }

    private static JsonElement pay(ApiStub stub, ApiStub.Call call) {
        JsonObject user = call.user();
        boolean known = false;
        for (JsonElement bank : bankList(stub, user)) {
            known |= bank.getAsJsonObject().get("id").getAsString().equals(call.param("bank_id"));
        }
        if (!known) {
            return failed("This gateway is not available to you.");
        }
        JsonObject payment = new JsonObject();
        double amount = 0;
        if (call.param("payment") != null) {
            // the school's invoice: one entry per fee head of the payer's
            JsonArray items = JsonParser.parseString(call.param("payment")).getAsJsonArray();
            for (JsonElement item : items) {
                String head = item.getAsJsonObject().get("id").getAsString();
                boolean owed = false;
                for (JsonElement fee : schoolItems(stub, user)) {
                    owed |= fee.getAsJsonObject().get("PaymentHeadId").getAsString().equals(head);
                }
                if (!owed) {
                    return failed("Unknown fee: " + head);
                }
                amount += item.getAsJsonObject().get("amount").getAsDouble();
            }
            payment.add("items", items);
        } else {
            try {
                amount = Double.parseDouble(call.param("amount"));
            } catch (RuntimeException e) {
                amount = 0;
            }
        }
        if (amount < 50) {
            return failed("The amount must be at least 50 BDT.");
        }
        JsonArray payments = stub.data.getAsJsonArray("feePayments");
        payment.addProperty("id", "P" + (payments.size() + 1));
        payment.addProperty("login", user.get("login").getAsString());
        payment.addProperty("bank_id", call.param("bank_id"));
        if (call.param("enrolled_id") != null) {
            payment.addProperty("enrolled_id", call.param("enrolled_id"));
        }
        payment.addProperty("amount", amount);
        payment.addProperty("status", "unpaid");
        payments.add(payment);
        JsonObject data = new JsonObject();
        data.addProperty("paymentUrl", "https://api.fees-portal.example/pay/" + payment.get("id").getAsString());
        JsonObject reply = Routes.message("success");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject failed(String text) {
        JsonObject reply = Routes.message("failed");
        reply.add("data", Routes.message(text));
        return reply;
    }

    /** The gateway's page of one payment: its amount and whether it is paid. */
    private static JsonObject page(ApiStub stub, String id) {
        for (JsonElement payment : stub.data.getAsJsonArray("feePayments")) {
            if (payment.getAsJsonObject().get("id").getAsString().equals(id)) {
                return payment.getAsJsonObject();
            }
        }
        throw new ApiStub.Refused(404, "No such payment");
    }

    /** Diit's payables of the next number_of_month months, one row per fee head and month. */
    private static JsonElement payables(ApiStub stub, ApiStub.Call call) {
        JsonElement due = stub.data.getAsJsonObject("feePayables").get(call.user().get("login").getAsString());
        if (due == null) {
            throw new ApiStub.Refused(404, "No payables found.");
        }
        int months;
        try {
            months = Integer.parseInt(call.param("number_of_month"));
        } catch (RuntimeException e) {
            throw new ApiStub.Refused(422, "Choose the number of months.");
        }
        YearMonth from = YearMonth.parse(due.getAsJsonObject().get("from").getAsString());
        JsonArray rows = new JsonArray();
        for (int m = 0; m < months; m++) {
            YearMonth month = from.plusMonths(m);
            for (JsonElement head : due.getAsJsonObject().getAsJsonArray("heads")) {
                JsonObject row = new JsonObject();
                row.addProperty("payableId", head.getAsJsonObject().get("id").getAsString() + "-" + month);
                row.addProperty("headName", head.getAsJsonObject().get("name").getAsString());
                row.addProperty("payableMonth", month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)));
                row.addProperty("dueAmount", head.getAsJsonObject().get("amount").getAsString());
                rows.add(row);
            }
        }
        return rows;
    }

    private static JsonArray schoolItems(ApiStub stub, JsonObject user) {
        JsonElement items = stub.data.getAsJsonObject("feeSchool").get(user.get("login").getAsString());
        return items == null ? new JsonArray() : items.getAsJsonArray();
    }

    private static JsonElement schoolFees(ApiStub stub, ApiStub.Call call) {
        JsonObject reply = Routes.message("success");
        reply.add("Payment", schoolItems(stub, call.user()));
        return reply;
    }
}
