// Stand-in for the app's web service, written from the app's callers: venues (search, tag, create,
// edit), the option lists, states and cities (VenueHelper, VenueSearchHelper, OptionHelper), and the
// geocoder that VenueMapSearchFragment posts to.
package standin.service;

import static standin.service.StandInService.array;
import static standin.service.StandInService.contains;
import static standin.service.StandInService.find;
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

/**
 * Registers handlers under the service's call names and the geocoder path, and answers them from
 * seeded tables: venue lists, venue tagging, creation and editing, the capacity, venue-type,
 * event-type, state and city lists, and geocoder lookups.
 */
final class VenueCalls {

    private VenueCalls() {
    }

    static void register() {
        StandInService.rest("venue_get_list", VenueCalls::venues);
        StandInService.rest("venue_set", VenueCalls::setVenue);
        StandInService.rest("get_venue_capacity_list", VenueCalls::capacities);
        StandInService.rest("get_venue_type_list", VenueCalls::venueTypes);
        StandInService.rest("get_event_type_list", VenueCalls::eventTypes);
        StandInService.rest("get_state_list", VenueCalls::states);
        StandInService.rest("get_city_list", VenueCalls::cities);
        StandInService.page("/maps/api/geocode/json", VenueCalls::geocode);
    }

    /**
     * Filters, all optional and combined: entityId (venues tagged by or created by the entity),
     * latitude/longitude/searchDistanceKm (great-circle distance), state, city, name (part of it).
     */
    private static void venues(StandInService.Call call) throws Exception {
        int entityId = call.qInt("entityId", 0);
        boolean near = call.given("latitude") != null && call.given("longitude") != null;
        double latitude = call.qDouble("latitude", 0);
        double longitude = call.qDouble("longitude", 0);
        double km = call.qDouble("searchDistanceKm", 100);
        String state = call.given("state");
        String city = call.given("city");
        String name = call.given("name");
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : table("venues")) {
            JsonNode address = row.path("address");
            if (entityId > 0 && !(contains(row.get("taggedBy"), entityId) || num(row, "entityId") == entityId)) {
                continue;
            }
            if (near && distanceKm(latitude, longitude, address.path("latitude").asDouble(),
                    address.path("longitude").asDouble()) > km) {
                continue;
            }
            if (state != null && !text(address, "state").equalsIgnoreCase(state)
                    || city != null && !text(address, "city").equalsIgnoreCase(city)
                    || name != null && !text(row, "name").toLowerCase().contains(name.toLowerCase())) {
                continue;
            }
            rows.add(row);
        }
        if (near) {
            rows.sort((a, b) -> Double.compare(
                    distanceKm(latitude, longitude, a.path("address").path("latitude").asDouble(), a.path("address").path("longitude").asDouble()),
                    distanceKm(latitude, longitude, b.path("address").path("latitude").asDouble(), b.path("address").path("longitude").asDouble())));
        } else {
            rows.sort((a, b) -> text(a, "name").compareToIgnoreCase(text(b, "name")));
        }
        ArrayNode list = array();
        for (JsonNode row : rows) {
            list.add(venueJson(row, call.user));
        }
        call.reply(wrap("getVenueListResponse", wrap("venueResponse", list)));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The Venue shape. A venue known only from the source list has bmiSourceId and no venueId. */
    static ObjectNode venueJson(JsonNode row, int user) {
        ObjectNode venue = object();
        if (row.has("venueId")) {
            venue.put("venueId", num(row, "venueId"));
        }
        if (row.has("bmiSourceId")) {
            venue.put("bmiSourceId", num(row, "bmiSourceId"));
        }
        venue.put("editable", editable(row, user));
        venue.put("entityId", num(row, "entityId"));
        venue.put("name", text(row, "name"));
        venue.put("phone", text(row, "phone"));
        JsonNode capacity = find("venueCapacities", "venueCapacityId", num(row, "venueCapacityRangeId"));
        ObjectNode capacityRange = venue.putObject("venueCapacityRange");
        capacityRange.put("venueCapacityRangeId", num(row, "venueCapacityRangeId"));
        capacityRange.put("description", text(capacity, "capacityRangeDescription"));
        ObjectNode status = venue.putObject("venueStatus");
        String statusName = text(row, "status");
        status.put("venueStatusId", statusName.equals("ACTIVE") ? 1 : statusName.equals("LEGACY") ? 2 : 3);
        status.put("description", statusName);
        JsonNode address = row.path("address");
        ObjectNode addressJson = venue.putObject("address");
        addressJson.put("addressId", num(address, "addressId"));
        for (String field : new String[] {"line1", "line2", "city", "state", "zip", "country"}) {
            addressJson.put(field, text(address, field));
        }
        addressJson.put("latitude", address.path("latitude").asDouble());
        addressJson.put("longitude", address.path("longitude").asDouble());
        JsonNode type = find("venueTypes", "venueTypeId", num(row, "venueTypeId"));
        ObjectNode payable = venue.putObject("payable");
        boolean isPayable = type != null && type.path("payable").asBoolean();
        payable.put("payable", isPayable);
        if (!isPayable) {
            payable.put("description", type == null ? "Unknown venue type" : text(type, "payableDescription"));
        }
        ObjectNode venueType = venue.putObject("venueType");
        venueType.put("venueTypeId", num(row, "venueTypeId"));
        venueType.put("description", text(type, "description"));
        return venue;
    }

    /** A venue created by a member can be edited by that member (or for one of the member's entities). */
    private static boolean editable(JsonNode row, int user) {
        JsonNode member = StandInService.member(user);
        int owner = num(row, "entityId");
        return owner > 0 && (owner == user || member != null && contains(member.get("entities"), owner));
    }

    /**
     * Three bodies: {"entityId":E,"tagVenue":"true","venueId":V} tags a venue for an entity;
     * {"bmiSourceId":S} turns a source venue into a venue; {["venueId":V,]"entityId":E,"name":..,
     * "phone":..,"venueTypeId":..,"venueCapacityRangeId":..,"address":{..}} creates or edits one.
     */
    private static void setVenue(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        int entityId = num(body, "entityId");
        if (body.has("tagVenue")) {
            ObjectNode venue = find("venues", "venueId", num(body, "venueId"));
            if (venue == null || entityId <= 0) {
                call.fault(404, "Client", "Unknown venue or entity");
                return;
            }
            if (!(venue.get("taggedBy") instanceof ArrayNode)) {
                venue.putArray("taggedBy");
            }
            if (!contains(venue.get("taggedBy"), entityId)) {
                ((ArrayNode) venue.get("taggedBy")).add(entityId);
            }
            call.reply(wrap("setVenueResponse", venueJson(venue, call.user)));
            return;
        }
        if (entityId < 1 && num(body, "bmiSourceId") > 0) {
            ObjectNode venue = find("venues", "bmiSourceId", num(body, "bmiSourceId"));
            if (venue == null) {
                call.fault(404, "Client", "Unknown source venue");
                return;
            }
            if (!venue.has("venueId")) {
                venue.put("venueId", StandInService.nextId("venues", "venueId", 6001));
            }
            call.reply(wrap("setVenueResponse", venueJson(venue, call.user)));
            return;
        }
        JsonNode address = body.path("address");
        String name = text(body, "name").trim();
        String city = text(address, "city").trim();
        String state = text(address, "state").replace("\"", "").trim();
        if (entityId < 1 || name.isEmpty() || text(address, "line1").trim().isEmpty() || city.isEmpty() || state.isEmpty()
                || find("venueTypes", "venueTypeId", num(body, "venueTypeId")) == null
                || find("venueCapacities", "venueCapacityId", num(body, "venueCapacityRangeId")) == null) {
            call.fault(400, "Client", "Name, address, venue type and capacity are required");
            return;
        }
        ObjectNode venue;
        if (body.has("venueId")) {
            venue = find("venues", "venueId", num(body, "venueId"));
            if (venue == null) {
                call.fault(404, "Client", "Unknown venue");
                return;
            }
            if (!editable(venue, call.user)) {
                call.fault(409, "Client", "This venue cannot be edited");
                return;
            }
        } else {
            venue = object();
            venue.put("venueId", StandInService.nextId("venues", "venueId", 6001));
            venue.put("entityId", entityId);
            venue.put("status", "PENDING");
            venue.putArray("taggedBy").add(entityId);
            ObjectNode newAddress = venue.putObject("address");
            newAddress.put("addressId", nextAddressId());
            newAddress.put("country", "USA");
            table("venues").add(venue);
        }
        venue.put("name", name);
        venue.put("phone", text(body, "phone"));
        venue.put("venueTypeId", num(body, "venueTypeId"));
        venue.put("venueCapacityRangeId", num(body, "venueCapacityRangeId"));
        ObjectNode stored = (ObjectNode) venue.get("address");
        stored.put("line1", text(address, "line1").trim());
        stored.put("line2", text(address, "line2").trim());
        stored.put("city", city);
        stored.put("state", state);
        stored.put("zip", text(address, "zip").replace("\"", "").trim());
        JsonNode place = city(state, city);
        stored.put("latitude", place == null ? 0.0 : place.path("lat").asDouble());
        stored.put("longitude", place == null ? 0.0 : place.path("lng").asDouble());
        call.reply(wrap("setVenueResponse", venueJson(venue, call.user)));
    }

    private static int nextAddressId() {
        int next = 8001;
        for (JsonNode row : table("venues")) {
            next = Math.max(next, num(row.path("address"), "addressId") + 1);
        }
        return next;
    }

    /** A seeded city of a state, or null. */
    private static JsonNode city(String stateCode, String cityName) {
        for (JsonNode state : table("states")) {
            if (text(state, "code").equalsIgnoreCase(stateCode) || text(state, "name").equalsIgnoreCase(stateCode)) {
                for (JsonNode city : state.path("cities")) {
                    if (text(city, "name").equalsIgnoreCase(cityName)) {
                        return city;
                    }
                }
            }
        }
        return null;
    }

    private static void capacities(StandInService.Call call) throws Exception {
        ArrayNode list = array();
        for (JsonNode row : table("venueCapacities")) {
            ObjectNode item = list.addObject();
            item.put("capacityRangeDescription", text(row, "capacityRangeDescription"));
            item.put("venueCapacityId", num(row, "venueCapacityId"));
        }
        call.reply(wrap("getVenueCapacityListResponse", wrap("venueCapacityList", list)));
    }

    private static void venueTypes(StandInService.Call call) throws Exception {
        ArrayNode list = array();
        for (JsonNode row : table("venueTypes")) {
            ObjectNode item = list.addObject();
            item.put("description", text(row, "description"));
            item.put("venueTypeId", num(row, "venueTypeId"));
            item.put("payable", row.path("payable").asBoolean());
        }
        call.reply(wrap("getVenueTypeListResponse", wrap("venueTypeList", list)));
    }

    private static void eventTypes(StandInService.Call call) throws Exception {
        ArrayNode list = array();
        for (JsonNode row : table("eventTypes")) {
            ObjectNode item = list.addObject();
            item.put("description", text(row, "description"));
            item.put("eventTypeId", num(row, "eventTypeId"));
            item.put("payable", row.path("payable").asBoolean());
            if (row.has("errMessage")) {
                item.putObject("errMessage").put("errMessage", text(row, "errMessage"));
            }
        }
        call.reply(wrap("getEventTypeListResponse", wrap("eventTypeList", list)));
    }

    private static void states(StandInService.Call call) throws Exception {
        ArrayNode list = array();
        for (JsonNode row : table("states")) {
            ObjectNode item = list.addObject();
            item.put("name", text(row, "name"));
            item.put("code", text(row, "code"));
        }
        call.reply(wrap("getStateListResponse", wrap("states", list)));
    }

    /** ?stateCode=XX: the state's city names. */
    private static void cities(StandInService.Call call) throws Exception {
        String code = call.given("stateCode");
        ArrayNode list = array();
        for (JsonNode row : table("states")) {
            if (code != null && (text(row, "code").equalsIgnoreCase(code) || text(row, "name").equalsIgnoreCase(code))) {
                for (JsonNode city : row.path("cities")) {
                    list.add(text(city, "name"));
                }
            }
        }
        call.reply(wrap("getCityListResponse", wrap("cities", list)));
    }

    /**
     * POST /maps/api/geocode/json?address=street,%20city,%20ST&sensor=false: the coordinates of a
     * seeded venue at that street, else of the seeded city named in the address.
     */
    private static void geocode(StandInService.Call call) throws Exception {
        String address = call.q("address") == null ? "" : call.q("address").toLowerCase();
        String[] parts = address.split(",");
        double lat = 0;
        double lng = 0;
        String found = null;
        for (JsonNode row : table("venues")) {
            JsonNode a = row.path("address");
            String line1 = text(a, "line1").toLowerCase();
            if (!line1.isEmpty() && parts[0].trim().equals(line1) && address.contains(text(a, "city").toLowerCase())) {
                lat = a.path("latitude").asDouble();
                lng = a.path("longitude").asDouble();
                found = text(a, "line1") + ", " + text(a, "city") + ", " + text(a, "state") + " " + text(a, "zip") + ", USA";
                break;
            }
        }
        if (found == null) {
            for (JsonNode state : table("states")) {
                boolean stateNamed = false;
                for (String part : parts) {
                    String p = part.trim();
                    stateNamed |= p.equalsIgnoreCase(text(state, "code")) || p.equalsIgnoreCase(text(state, "name"));
                }
                for (JsonNode city : state.path("cities")) {
                    for (int i = 0; i < parts.length && found == null; i++) {
                        if (parts[i].trim().equalsIgnoreCase(text(city, "name")) && (stateNamed || parts.length <= 2)) {
                            lat = city.path("lat").asDouble();
                            lng = city.path("lng").asDouble();
                            found = text(city, "name") + ", " + text(state, "code") + ", USA";
                        }
                    }
                }
            }
        }
        // Unlike the Google Geocoding API, which resolves arbitrary addresses, this stub finds
        // coordinates only in two cases: for a seeded venue whose line1 equals the first
        // comma-separated part and whose city appears in the address, or for a seeded city. Each
        // result carries only formatted_address and geometry.location, without the address
        // components, types and place id the real service returns. With no match it replies
        // ZERO_RESULTS and an empty results array, as the real service does.
        ObjectNode reply = object();
        ArrayNode results = reply.putArray("results");
        if (found != null) {
            ObjectNode result = results.addObject();
            result.put("formatted_address", found);
            ObjectNode location = result.putObject("geometry").putObject("location");
            location.put("lat", lat);
            location.put("lng", lng);
        }
        reply.put("status", found == null ? "ZERO_RESULTS" : "OK");
        call.reply(reply);
    }
}
