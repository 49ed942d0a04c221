// Stand-in for the app's web service, written from the app's callers: live performances and the
// payment schedule (PerformanceHeaderHelper, PerformanceHelper, PaymentScheduleHelper).
package standin.service;

import static standin.service.StandInService.array;
import static standin.service.StandInService.find;
import static standin.service.StandInService.flag;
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

final class LiveCalls {

    private LiveCalls() {
    }

    static void register() {
        // Seeded performances are dated in days before today, and titles are given by number.
        for (JsonNode row : table("performances")) {
            ObjectNode performance = (ObjectNode) row;
            if (performance.has("daysAgo")) {
                String date = StandInService.day(-num(performance, "daysAgo"));
                performance.put("startDateTime", date + "T" + text(performance, "start") + ":00");
                performance.put("endDateTime", date + "T" + text(performance, "end") + ":00");
                performance.remove("daysAgo");
                performance.remove("start");
                performance.remove("end");
            }
            ArrayNode refs = array();
            for (JsonNode title : performance.path("titles")) {
                refs.add(title.isNumber() ? (JsonNode) wrap("titleNumber", title) : title);
            }
            performance.put("titles", refs);
        }
        StandInService.rest("get_performance_header_list", LiveCalls::headers);
        StandInService.rest("get_performance_details", LiveCalls::details);
        StandInService.rest("set_performance_detail", LiveCalls::setPerformance);
        StandInService.rest("get_performance_delete", LiveCalls::deletePerformance);
        StandInService.rest("get_payment_schedule", LiveCalls::schedule);
    }

    /** ?entityId=E: performances by the entity or by a band it is an active member of, newest first. */
    private static void headers(StandInService.Call call) throws Exception {
        int entityId = call.qInt("entityId", call.user);
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : table("performances")) {
            int performer = num(row, "entityId");
            if (performer == entityId || BandCalls.activeMember(BandCalls.band(performer), entityId)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> text(b, "startDateTime").compareTo(text(a, "startDateTime")));
        ArrayNode list = array();
        for (JsonNode row : rows) {
            JsonNode venue = find("venues", "venueId", num(row, "venueId"));
            ObjectNode header = list.addObject();
            header.put("performanceId", num(row, "performanceId"));
            header.put("editableInd", editable(row) ? "Y" : "N");
            header.put("entityId", num(row, "entityId"));
            header.put("entityName", performerName(num(row, "entityId")));
            header.put("venueName", venue == null ? "" : text(venue, "name"));
            header.put("venueStatus", venue == null ? "" : text(venue, "status"));
            header.put("performanceStatus", text(row, "performanceStatus"));
            header.put("performanceDate", date(text(row, "startDateTime")));
        }
        call.reply(wrap("getPerformanceHeaderListResponse", wrap("performances", list)));
    }

    private static String date(String dateTime) {
        return dateTime.length() >= 10 ? dateTime.substring(0, 10) : dateTime;
    }

    private static boolean editable(JsonNode row) {
        return !text(row, "performanceStatus").equals("PAID");
    }

    private static String performerName(int performer) {
        JsonNode band = BandCalls.band(performer);
        return band != null ? text(band, "bandName") : StandInService.entityName(performer);
    }

    /** ?performanceId=P */
    private static void details(StandInService.Call call) throws Exception {
        JsonNode row = find("performances", "performanceId", call.qInt("performanceId", 0));
        if (row == null) {
            call.fault(404, "Client", "Unknown performance");
            return;
        }
        call.reply(wrap("getPerformanceDetailResponse", wrap("performance", performanceJson(row, call.user))));
    }

    /** The Performance shape. */
    private static ObjectNode performanceJson(JsonNode row, int user) {
        ObjectNode performance = object();
        performance.put("performanceId", num(row, "performanceId"));
        performance.put("editable", editable(row));
        performance.put("startDateTime", text(row, "startDateTime"));
        performance.put("endDateTime", text(row, "endDateTime"));
        performance.put("foreignArtistName", text(row, "foreignArtistName"));
        performance.put("description", text(row, "description"));
        performance.put("eventPromoterName", text(row, "eventPromoterName"));
        performance.put("coverCharge", flag(row, "coverCharge"));
        performance.put("performanceStatus", text(row, "performanceStatus"));
        ArrayNode titles = performance.putArray("titleList");
        for (JsonNode ref : row.path("titles")) {
            JsonNode title = CatalogCalls.resolve(ref);
            if (title != null) {
                titles.add(CatalogCalls.titleJson(title));
            }
        }
        JsonNode venue = find("venues", "venueId", num(row, "venueId"));
        if (venue != null) {
            performance.put("venue", VenueCalls.venueJson(venue, user));
        }
        JsonNode eventType = find("eventTypes", "eventTypeId", num(row, "eventTypeId"));
        if (eventType != null) {
            ObjectNode type = performance.putObject("eventType");
            type.put("eventTypeId", num(eventType, "eventTypeId"));
            type.put("description", text(eventType, "description"));
            performance.put("eventOtherTypeDesc", text(row, "eventOtherTypeDesc"));
        }
        int performer = num(row, "entityId");
        JsonNode band = BandCalls.band(performer);
        if (band != null) {
            performance.put("performer", BandCalls.bandJson(band));
        } else if (performer > 0) {
            ObjectNode solo = performance.putObject("performer");
            solo.put("entityId", performer);
            solo.put("entityName", StandInService.entityName(performer));
            solo.putArray("bandMember");
        }
        JsonNode range = find("venueCapacities", "venueCapacityId", num(row, "attendeesRangeId"));
        if (range != null) {
            ObjectNode attendees = performance.putObject("attendeesRange");
            attendees.put("attendeesRangeId", num(range, "venueCapacityId"));
            attendees.put("range", text(range, "capacityRangeDescription"));
        }
        return performance;
    }

    /**
     * Creates (no performanceId) or updates a performance. Faults come back as a root-level
     * {"faultcode":..,"faultdetail":..}, the detail naming the cause (duplicate, Inactive, cannot).
     */
    private static void setPerformance(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        ObjectNode row = null;
        if (num(body, "performanceId") > 0) {
            row = find("performances", "performanceId", num(body, "performanceId"));
            if (row == null) {
                call.fault(404, "Client", "Unknown performance");
                return;
            }
            if (!editable(row)) {
                call.fault(409, "Client", "A paid performance is locked");
                return;
            }
        }
        int performer = body.has("entityId") ? num(body, "entityId") : row != null ? num(row, "entityId") : call.user;
        JsonNode band = BandCalls.band(performer);
        if (band == null && StandInService.entity(performer) == null) {
            call.fault(500, "Server", "Unknown performer " + performer);
            return;
        }
        if (band != null && band.has("deleteDate")) {
            call.fault(500, "Server", "Band " + text(band, "bandName") + " is Inactive");
            return;
        }
        if (band != null && !BandCalls.activeMember(band, call.user)) {
            call.fault(500, "Server", "An inactive band member cannot report for this band");
            return;
        }
        String start = dateTime(text(body, "startDateTime"));
        String end = dateTime(text(body, "endDateTime"));
        if (!start.isEmpty()) {
            for (JsonNode other : table("performances")) {
                if (other != row && num(other, "entityId") == performer && date(text(other, "startDateTime")).equals(date(start))) {
                    call.fault(500, "Server", "A duplicate performance exists for this performer on " + date(start));
                    return;
                }
            }
        }
        int venueId = num(body, "venueId");
        if (venueId > 0 && find("venues", "venueId", venueId) == null) {
            call.fault(500, "Server", "Unknown venue " + venueId);
            return;
        }
        ArrayNode titles = array();
        for (JsonNode ref : body.path("titleIdList")) {
            JsonNode title = CatalogCalls.resolve(ref);
            if (title == null) {
                call.fault(500, "Server", "Unknown title " + ref);
                return;
            }
            titles.add(CatalogCalls.reference(title));
        }
        if (row == null) {
            row = object();
            row.put("performanceId", StandInService.nextId("performances", "performanceId", 7501));
            row.put("createdUserId", call.user);
            table("performances").add(row);
        }
        row.put("entityId", performer);
        row.put("venueId", venueId);
        row.put("startDateTime", start);
        row.put("endDateTime", end);
        row.put("eventTypeId", num(body, "eventTypeId"));
        row.put("eventOtherTypeDesc", text(body, "eventOtherTypeDesc"));
        row.put("attendeesRangeId", num(body, "attendeesRangeId"));
        row.put("coverCharge", flag(body, "coverChargeInd"));
        row.put("description", text(body, "eventDescription"));
        row.put("eventPromoterName", text(body, "eventPromoterName"));
        row.put("foreignArtistName", text(body, "foreignArtistName"));
        row.put("titles", titles);
        boolean complete = venueId > 0 && num(body, "eventTypeId") > 0 && !start.isEmpty() && titles.size() > 0;
        row.put("performanceStatus", complete ? "SUBMITTED" : "INCOMPLETE");
        call.reply(wrap("setPerformanceResponse", wrap("performance", performanceJson(row, call.user))));
    }

    /** "2013-05-04T18:30:00.0Z" as the app sends it becomes "2013-05-04T18:30:00". */
    private static String dateTime(String sent) {
        return sent.length() >= 16 ? sent.substring(0, 16) + ":00" : sent;
    }

    /** ?performanceId=P (HTTP DELETE) */
    private static void deletePerformance(StandInService.Call call) throws Exception {
        JsonNode row = find("performances", "performanceId", call.qInt("performanceId", 0));
        if (row == null) {
            call.fault(404, "Client", "Unknown performance");
            return;
        }
        if (!editable(row)) {
            call.fault(409, "Client", "A paid performance cannot be deleted");
            return;
        }
        StandInService.remove("performances", row);
        call.reply(wrap("deletePerformanceResponse", wrap("performanceId", row.get("performanceId"))));
    }

    /** How many performances a band has (paid ones only when asked). */
    static int count(int performer, boolean paidOnly) {
        int count = 0;
        for (JsonNode row : table("performances")) {
            if (num(row, "entityId") == performer && (!paidOnly || text(row, "performanceStatus").equals("PAID"))) {
                count++;
            }
        }
        return count;
    }

    /** The schedule with its dates counted from today, so one DOMESTIC window is always open now. */
    private static void schedule(StandInService.Call call) throws Exception {
        ArrayNode list = array();
        for (JsonNode row : table("paymentSchedule")) {
            ObjectNode item = list.addObject();
            item.put("scheduleType", text(row, "scheduleType"));
            item.put("paymentDate", StandInService.day(num(row, "paymentDays")));
            item.put("startDate", StandInService.day(num(row, "startDays")));
            item.put("endDate", StandInService.day(num(row, "endDays")));
            item.put("submissionDate", StandInService.day(num(row, "submissionDays")));
        }
        call.reply(wrap("getPaymentScheduleResponse", wrap("paymentSchedule", list)));
    }
}
