// Stand-in for the app's web service, written from the app's callers: the catalog of titles (works)
// and their details (TitleHelper, InterestedPartyHelper, AltTitleHelper, AwardHelper, ArtistHelper,
// RollupTitle).
package standin.service;

import static standin.service.StandInService.array;
import static standin.service.StandInService.num;
import static standin.service.StandInService.object;
import static standin.service.StandInService.table;
import static standin.service.StandInService.text;
import static standin.service.StandInService.wrap;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

final class CatalogCalls {

    private CatalogCalls() {
    }

    static void register() {
        StandInService.rest("get_managed_title_list", CatalogCalls::managedTitles);
        StandInService.rest("get_bmi_live_title_list", CatalogCalls::liveTitles);
        StandInService.rest("get_title_list", CatalogCalls::titles);
        StandInService.rest("getTitleDetail", CatalogCalls::titleDetail);
    }

    /**
     * ?entityId=E&accountId=A[&titleName=k][&artistName=a]&numRows=N, or
     * ?&titleName=T&includeRollUps=false&searchType=EXACT_BEGINS_WITH&entityId=E: the registered works
     * the entity (and account) has a share in.
     */
    private static void managedTitles(StandInService.Call call) throws Exception {
        int entityId = call.qInt("entityId", -1);
        String account = call.given("accountId");
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : sorted()) {
            if (row.has("titleId") && (entityId < 0 || party(row, entityId)) && (account == null || account(row, account))
                    && matches(call, row)) {
                rows.add(row);
            }
        }
        call.reply(wrap("getManagedTitleListResponse", wrap("titles", page(call, rows))));
    }

    /** ?startRow=R&numRows=N&entityId=E[&titleName=T][&artistName=a]: the entity's works, pending ones too. */
    private static void liveTitles(StandInService.Call call) throws Exception {
        int entityId = call.qInt("entityId", call.user);
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : sorted()) {
            boolean pendingOfEntity = !row.has("titleId")
                    && num(StandInService.find("accounts", "accountId", num(row, "ownerAccount")), "entityId") == entityId;
            if ((party(row, entityId) || pendingOfEntity) && matches(call, row)) {
                rows.add(row);
            }
        }
        call.reply(wrap("getBmiLiveTitleListResponse", wrap("titles", page(call, rows))));
    }

    /** ?[&titleName=T&includeRollUps=false]&searchType=EXACT_BEGINS_WITH: any registered work. */
    private static void titles(StandInService.Call call) throws Exception {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : sorted()) {
            if (row.has("titleId") && matches(call, row)) {
                rows.add(row);
            }
        }
        call.reply(wrap("getTitleListResponse", wrap("titles", page(call, rows))));
    }

    private static List<JsonNode> sorted() {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : table("titles")) {
            rows.add(row);
        }
        rows.sort((a, b) -> text(a, "titleName").compareToIgnoreCase(text(b, "titleName")));
        return rows;
    }

    /** titleName: first letters (searchType EXACT_BEGINS_WITH, the default) or CONTAINS; artistName: part of an artist. */
    private static boolean matches(StandInService.Call call, JsonNode row) {
        String name = call.given("titleName");
        if (name != null) {
            String title = text(row, "titleName").toLowerCase();
            String wanted = name.toLowerCase();
            boolean hit = "CONTAINS".equalsIgnoreCase(call.q("searchType")) ? title.contains(wanted) : title.startsWith(wanted);
            if (!hit) {
                return false;
            }
        }
        String artist = call.given("artistName");
        if (artist != null) {
            for (JsonNode party : row.path("parties")) {
                if (text(party, "interestedPartyType").equals("ARTIST")
                        && text(party, "ipName").toLowerCase().contains(artist.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private static boolean party(JsonNode row, int entityId) {
        for (JsonNode party : row.path("parties")) {
            if (num(party, "entityId") == entityId) {
                return true;
            }
        }
        return false;
    }

    private static boolean account(JsonNode row, String accountId) {
        for (JsonNode party : row.path("parties")) {
            if (text(party, "accountNumber").equals(accountId)) {
                return true;
            }
        }
        return false;
    }

    /** startRow (from 0) and numRows when given. */
    private static ArrayNode page(StandInService.Call call, List<JsonNode> rows) {
        int start = Math.max(0, call.qInt("startRow", 0));
        int count = call.qInt("numRows", Integer.MAX_VALUE);
        ArrayNode out = array();
        for (int i = start; i < rows.size() && out.size() < count; i++) {
            out.add(titleJson(rows.get(i)));
        }
        return out;
    }

    /** The shared Title shape. Pending works carry ownerTitleNumber/ownerAccount instead of ids. */
    static ObjectNode titleJson(JsonNode row) {
        ObjectNode title = object();
        if (row.has("titleId")) {
            title.put("titleId", num(row, "titleId"));
            title.put("titleNumber", num(row, "titleNumber"));
            title.put("iswcNumber", text(row, "iswcNumber"));
            title.put("registrationDate", text(row, "registrationDate"));
        } else {
            title.put("ownerTitleNumber", num(row, "ownerTitleNumber"));
            title.put("ownerAccount", num(row, "ownerAccount"));
        }
        title.put("titleName", text(row, "titleName"));
        title.put("interestedPartySongAffiliation", parties(row));
        return title;
    }

    private static ArrayNode parties(JsonNode row) {
        ArrayNode list = array();
        for (JsonNode party : row.path("parties")) {
            ObjectNode ip = object();
            ip.put("ipName", text(party, "ipName"));
            ip.put("participantShare", party.path("participantShare").asDouble());
            ip.put("ipiNameNumber", text(party, "ipiNameNumber"));
            ip.put("currentAffiliation", text(party, "currentAffiliation"));
            ip.put("accountNumber", text(party, "accountNumber"));
            ip.put("interestedPartyType", text(party, "interestedPartyType"));
            list.add(ip);
        }
        return list;
    }

    /**
     * A work by reference: {"titleNumber":n} (the app may send a titleId under that key), or
     * {"ownerTitleNumber":n,"ownerAccount":a} for a pending one. Null when unknown.
     */
    static JsonNode resolve(JsonNode ref) {
        if (ref.has("titleNumber") && num(ref, "titleNumber") > 0) {
            JsonNode row = StandInService.find("titles", "titleNumber", num(ref, "titleNumber"));
            return row != null ? row : StandInService.find("titles", "titleId", num(ref, "titleNumber"));
        }
        for (JsonNode row : table("titles")) {
            if (!row.has("titleId") && num(row, "ownerTitleNumber") == num(ref, "ownerTitleNumber")
                    && num(row, "ownerAccount") == num(ref, "ownerAccount")) {
                return row;
            }
        }
        return null;
    }

    /** The reference stored for a work: {"titleNumber":n} or {"ownerTitleNumber":n,"ownerAccount":a}. */
    static ObjectNode reference(JsonNode row) {
        ObjectNode ref = object();
        if (row.has("titleId")) {
            ref.put("titleNumber", num(row, "titleNumber"));
        } else {
            ref.put("ownerTitleNumber", num(row, "ownerTitleNumber"));
            ref.put("ownerAccount", num(row, "ownerAccount"));
        }
        return ref;
    }

    /** ?titleId=T: the app sends a title id or a title number there; found by id, else by number. */
    private static void titleDetail(StandInService.Call call) throws Exception {
        int key = call.qInt("titleId", 0);
        JsonNode row = StandInService.find("titles", "titleId", key);
        if (row == null) {
            row = StandInService.find("titles", "titleNumber", key);
        }
        if (row == null) {
            call.fault(404, "Client", "Unknown title");
            return;
        }
        ObjectNode detail = object();
        detail.put("titleName", text(row, "titleName"));
        detail.put("titleNumber", num(row, "titleNumber"));
        detail.put("clearedUnclearedIndicator", text(row, "cleared"));
        detail.put("registeredDate", text(row, "registrationDate"));
        detail.put("duration", num(row, "duration"));
        detail.put("licenseIndicator", row.path("licenseIndicator").asBoolean());
        detail.put("iswcNumber", text(row, "iswcNumber"));
        detail.put("catalogNumber", num(row, "catalogNumber"));
        detail.put("bmiTitleName", text(row, "titleName").toUpperCase());
        detail.put("iswcReqDate", text(row, "registrationDate"));
        detail.put("interestedPartySongAffiliation", parties(row));
        ArrayNode awards = detail.putArray("award");
        int sequence = 0;
        for (JsonNode award : row.path("awards")) {
            ObjectNode item = awards.addObject();
            item.put("awardYear", num(award, "awardYear"));
            item.put("awardSequenceNumber", ++sequence);
            item.put("awardType", text(award, "awardType"));
        }
        ArrayNode artists = detail.putArray("artistName");
        for (JsonNode party : row.path("parties")) {
            if (text(party, "interestedPartyType").equals("ARTIST")) {
                ObjectNode artist = artists.addObject();
                artist.put("firstName", "");
                artist.put("lastName", text(party, "ipName"));
                artist.put("entityId", num(party, "entityId"));
            }
        }
        ArrayNode alternates = detail.putArray("alternateTitles");
        sequence = 0;
        for (JsonNode name : row.path("altTitles")) {
            ObjectNode item = alternates.addObject();
            item.put("akaSequenceNumber", ++sequence);
            item.put("alternateTitleName", name.asText());
        }
        ArrayNode rollUps = detail.putArray("rollUpDetail");
        for (JsonNode rollUp : row.path("rollUps")) {
            ObjectNode item = rollUps.addObject();
            item.put("titleNumber", num(rollUp, "titleNumber"));
            item.put("titleName", text(rollUp, "titleName"));
        }
        call.reply(wrap("getTitleDetailResponse", wrap("titleDetail", detail)));
    }
}
