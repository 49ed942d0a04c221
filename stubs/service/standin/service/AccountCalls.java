// Stand-in for the app's web service, written from the app's callers: accounts, entities and their
// preferences, statements and their PDFs, direct-deposit payment info (AccountHelper, EntityHelper,
// StatementHelper, PaymentInfoHelper).
package standin.service;

import static standin.service.StandInService.array;
import static standin.service.StandInService.contains;
import static standin.service.StandInService.entity;
import static standin.service.StandInService.find;
import static standin.service.StandInService.flag;
import static standin.service.StandInService.num;
import static standin.service.StandInService.object;
import static standin.service.StandInService.table;
import static standin.service.StandInService.text;
import static standin.service.StandInService.wrap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

final class AccountCalls {

    private AccountCalls() {
    }

    static void register() {
        StandInService.rest("get_account_list", AccountCalls::accounts);
        StandInService.rest("get_entity_list", AccountCalls::entities);
        StandInService.rest("set_entity_preference", AccountCalls::setPaperless);
        StandInService.rest("set_entity_preference_update_email", AccountCalls::setEmail);
        StandInService.rest("get_document_list", AccountCalls::documents);
        StandInService.rest("get_PDF", AccountCalls::pdf);
        StandInService.rest("get_payment_info", AccountCalls::paymentInfo);
        StandInService.rest("set_payment_info", AccountCalls::setPaymentInfo);
    }

    /** ?entityId=E&accountContext=C: the entity's accounts usable in that context (all when C is empty). */
    private static void accounts(StandInService.Call call) throws Exception {
        int entityId = call.qInt("entityId", call.user);
        String context = call.given("accountContext");
        ArrayNode list = array();
        for (JsonNode row : table("accounts")) {
            if (num(row, "entityId") == entityId && (context == null || contains(row.get("contexts"), context))) {
                ObjectNode account = object();
                account.put("accountId", num(row, "accountId"));
                account.put("accountName", text(row, "accountName"));
                list.add(account);
            }
        }
        call.reply(wrap("getAccountListResponse", wrap("accounts", list)));
    }

    /** ?entityId=<member>&entityContext=C: the entities that member manages in that context. */
    private static void entities(StandInService.Call call) throws Exception {
        JsonNode member = StandInService.member(call.qInt("entityId", call.user));
        if (member == null) {
            member = StandInService.member(call.user);
        }
        String context = call.given("entityContext");
        ArrayNode list = array();
        for (JsonNode id : member.path("entities")) {
            ObjectNode row = entity(id.asInt());
            if (row != null && (context == null || contains(row.get("contexts"), context))) {
                list.add(entityJson(row));
            }
        }
        call.reply(wrap("getEntityListResponse", wrap("entities", list)));
    }

    static ObjectNode entityJson(JsonNode row) {
        int entityId = num(row, "entityId");
        ObjectNode entity = object();
        entity.put("entityId", entityId);
        for (String field : new String[] {"name", "firstName", "middleName", "lastName", "entityType", "emailAddress"}) {
            entity.put(field, text(row, field));
        }
        entity.put("bmiLiveElectronicPaymentEnabled", directDepositEnabled(entityId));
        entity.put("paperlessStatementEnabled", flag(row, "paperlessStatementEnabled"));
        return entity;
    }

    /** True when one of the entity's accounts has direct deposit active or pending. */
    static boolean directDepositEnabled(int entityId) {
        for (JsonNode account : table("accounts")) {
            if (num(account, "entityId") == entityId && depositOn(find("paymentInfo", "accountId", num(account, "accountId")))) {
                return true;
            }
        }
        return false;
    }

    private static boolean depositOn(JsonNode info) {
        return info != null && text(info, "paymentType").equals("DIRECT_DEPOSIT")
                && (text(info, "accountStatus").equals("ACTIVE") || text(info, "accountStatus").equals("PENDING"));
    }

    /** {"entityId":N,"setPaperlessStatementEnabled":true|false} */
    private static void setPaperless(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        ObjectNode row = entity(num(body, "entityId"));
        JsonNode enabled = body.get("setPaperlessStatementEnabled");
        if (row == null) {
            call.fault(404, "Client", "Unknown entity");
            return;
        }
        if (enabled == null || !enabled.isBoolean()) {
            call.fault(400, "Client", "setPaperlessStatementEnabled must be true or false");
            return;
        }
        row.put("paperlessStatementEnabled", enabled.asBoolean());
        call.reply(wrap("setEntityPreferenceResponse", entityJson(row)));
    }

    /** {"entityId":N,"emailAddress":".."} */
    private static void setEmail(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        ObjectNode row = entity(num(body, "entityId"));
        String email = text(body, "emailAddress").trim();
        if (row == null) {
            call.fault(404, "Client", "Unknown entity");
            return;
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            call.fault(400, "Client", "Invalid e-mail address");
            return;
        }
        row.put("emailAddress", email);
        call.reply(wrap("setEntityPreferenceResponse", entityJson(row)));
    }

    /** ?accountId=A&documentFormatType=PDF&orderBy=period&order=DESCENDING[&documentType=T] */
    private static void documents(StandInService.Call call) throws Exception {
        int accountId = call.qInt("accountId", 0);
        String type = call.given("documentType");
        String format = call.given("documentFormatType");
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : table("documents")) {
            if (num(row, "accountId") == accountId && (type == null || text(row, "documentType").equals(type))
                    && (format == null || format.equals("PDF"))) {
                rows.add(row);
            }
        }
        boolean ascending = "ASCENDING".equalsIgnoreCase(call.q("order"));
        rows.sort((a, b) -> (ascending ? 1 : -1) * text(a, "period").compareTo(text(b, "period")));
        ArrayNode list = array();
        for (JsonNode row : rows) {
            ObjectNode document = object();
            document.put("description", text(row, "description"));
            document.put("documentFormatType", "PDF");
            document.put("period", text(row, "period"));
            document.put("documentId", num(row, "documentId"));
            list.add(document);
        }
        call.reply(wrap("getDocumentListResponse", wrap("documents", list)));
    }

    /** ?documentId=D: a one-page PDF made from the document's data. */
    private static void pdf(StandInService.Call call) throws Exception {
        JsonNode document = find("documents", "documentId", call.qInt("documentId", 0));
        if (document == null) {
            call.fault(404, "Client", "Unknown document");
            return;
        }
        JsonNode account = find("accounts", "accountId", num(document, "accountId"));
        List<String> lines = new ArrayList<String>();
        lines.add(text(document, "description"));
        lines.add("Period: " + text(document, "period"));
        lines.add("Account: " + num(document, "accountId") + " " + text(account, "accountName"));
        lines.add("Document type: " + text(document, "documentType"));
        lines.add("Amount: " + text(document, "amount"));
        lines.add("Document number: " + num(document, "documentId"));
        call.send(200, "application/pdf", pdf(lines));
    }

    /** A minimal PDF 1.4 with one page of text lines, with a correct cross-reference table. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT\n/F1 18 Tf\n72 720 Td\n");
        for (int i = 0; i < lines.size(); i++) {
            if (i == 1) {
                text.append("/F1 12 Tf\n0 -30 Td\n");
            } else if (i > 1) {
                text.append("0 -18 Td\n");
            }
            String line = lines.get(i).replaceAll("[^\\x20-\\x7e]", "?")
                    .replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append('(').append(line).append(") Tj\n");
        }
        text.append("ET\n");
        String stream = text.toString();
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream",
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] offsets = new int[objects.length];
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.size();
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    /** ?accountId=A: how the account is paid. */
    private static void paymentInfo(StandInService.Call call) throws Exception {
        int accountId = call.qInt("accountId", 0);
        if (find("accounts", "accountId", accountId) == null) {
            call.fault(404, "Client", "Unknown account");
            return;
        }
        JsonNode row = find("paymentInfo", "accountId", accountId);
        ObjectNode info = object();
        if (depositOn(row)) {
            info.put("bankAcctHolderName", text(row, "bankAcctHolderName"));
            info.put("bankAcctNumber", text(row, "bankAcctNumber"));
            info.put("accountStatus", text(row, "accountStatus"));
            info.put("paymentType", "DIRECT_DEPOSIT");
        } else {
            info.put("bankAcctHolderName", "");
            info.put("bankAcctNumber", "");
            info.put("accountStatus", "INACTIVE");
            info.put("paymentType", "CHECK");
        }
        call.reply(wrap("getPaymentInfoResponse", wrap("paymentInfo", info)));
    }

    /**
     * {"setPaymentInfo":{"setPaymentInfoRequest":{..},"accountId":A,"deactivate":false}} starts direct
     * deposit (status ACTIVE); {"setPaymentInfo":{"accountId":A,"deactivate":true}} stops it.
     */
    private static void setPaymentInfo(StandInService.Call call) throws Exception {
        JsonNode body = call.json().path("setPaymentInfo");
        int accountId = num(body, "accountId");
        if (find("accounts", "accountId", accountId) == null) {
            call.fault(404, "Client", "Unknown account");
            return;
        }
        ObjectNode row = find("paymentInfo", "accountId", accountId);
        if (row == null) {
            row = object();
            row.put("accountId", accountId);
            table("paymentInfo").add(row);
        }
        if (flag(body, "deactivate")) {
            row.put("paymentType", "CHECK");
            row.put("accountStatus", "INACTIVE");
            row.put("bankAcctHolderName", "");
            row.put("bankAcctNumber", "");
            row.put("bankRoutingNumber", "");
        } else {
            JsonNode request = body.path("setPaymentInfoRequest");
            String holder = text(request, "bankAcctHolderName").trim();
            String number = text(request, "bankAcctNumber").trim();
            String routing = text(request, "bankRoutingNumber").trim();
            String type = text(request, "accountType").trim();
            if (holder.isEmpty() || holder.equals("null") || !number.matches("\\d{4,17}") || !routing.matches("\\d{9}")
                    || !(type.equals("CHECKING") || type.equals("SAVINGS"))) {
                call.fault(400, "Client", "Invalid bank account details");
                return;
            }
            row.put("paymentType", "DIRECT_DEPOSIT");
            row.put("accountStatus", "ACTIVE");
            row.put("bankAcctHolderName", holder);
            row.put("bankAcctNumber", "XXXXXX" + number.substring(number.length() - 4));
            row.put("bankRoutingNumber", routing);
            row.put("accountType", type);
        }
        ObjectNode info = object();
        info.put("accountId", accountId);
        info.put("paymentType", text(row, "paymentType"));
        info.put("accountStatus", text(row, "accountStatus"));
        call.reply(wrap("setPaymentInfoResponse", info));
    }
}
