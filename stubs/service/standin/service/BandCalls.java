// Stand-in for the app's web service, written from the app's callers: bands, their members and
// invitations, set lists (templates) and device registration (BandHelper, BandMemberHelper,
// SetlistHelper, GCMHelper).
package standin.service;

import static standin.service.StandInService.array;
import static standin.service.StandInService.entity;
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

final class BandCalls {

    private BandCalls() {
    }

    static void register() {
        StandInService.rest("get_band_list", BandCalls::bands);
        StandInService.rest("set_band", BandCalls::setBand);
        StandInService.rest("delete_band", BandCalls::deleteBand);
        StandInService.rest("delete_band_member", BandCalls::deleteMember);
        StandInService.rest("send_invitation", BandCalls::invite);
        StandInService.rest("send_invitation_request", BandCalls::askToJoin);
        StandInService.rest("band_accept_invitation", BandCalls::acceptInvitation);
        StandInService.rest("get_template_list", BandCalls::templates);
        StandInService.rest("get_template_detail", BandCalls::templateDetail);
        StandInService.rest("set_template", BandCalls::setTemplate);
        StandInService.rest("delete_template", BandCalls::deleteTemplate);
        StandInService.rest("set_gcm_device", BandCalls::setDevice);
    }

    // ---------------------------------------------------------------- bands

    static ObjectNode band(int bandId) {
        return bandId > 0 ? find("bands", "bandId", bandId) : null;
    }

    private static JsonNode membership(JsonNode band, int entityId) {
        if (band != null) {
            for (JsonNode member : band.path("members")) {
                if (num(member, "entityId") == entityId) {
                    return member;
                }
            }
        }
        return null;
    }

    /** A member whose membership has not ended. */
    static boolean activeMember(JsonNode band, int entityId) {
        JsonNode member = membership(band, entityId);
        return member != null && !member.has("endDate");
    }

    /** An active member who is the owner or an admin. */
    private static boolean admin(JsonNode band, int entityId) {
        JsonNode member = membership(band, entityId);
        return activeMember(band, entityId) && (flag(member, "admin") || text(member, "relationshipType").equals("OWNER"));
    }

    /** The Band shape, with its members and pending invitations. */
    static ObjectNode bandJson(JsonNode row) {
        int bandId = num(row, "bandId");
        ObjectNode band = object();
        band.put("bandId", bandId);
        band.put("bandName", text(row, "bandName"));
        if (row.has("deleteDate")) {
            band.put("bandDeleteDate", text(row, "deleteDate"));
        }
        band.put("performanceCount", LiveCalls.count(bandId, false));
        band.put("paidPerformanceCount", LiveCalls.count(bandId, true));
        band.put("createdDate", text(row, "createdDate"));
        band.put("createdUserId", num(row, "createdUserId"));
        band.put("createdUserName", StandInService.entityName(num(row, "createdUserId")));
        band.put("modifiedDate", text(row, "modifiedDate"));
        band.put("modifiedUserId", num(row, "modifiedUserId"));
        band.put("modifiedUserName", StandInService.entityName(num(row, "modifiedUserId")));
        ArrayNode members = band.putArray("bandMember");
        for (JsonNode member : row.path("members")) {
            ObjectNode item = members.addObject();
            item.put("baseUser", baseUser(entity(num(member, "entityId")), num(member, "entityId")));
            item.put("admin", flag(member, "admin"));
            item.put("relationshipType", text(member, "relationshipType"));
            if (member.has("endDate")) {
                item.put("endDate", text(member, "endDate"));
            }
        }
        for (JsonNode invitation : table("invitations")) {
            if (num(invitation, "bandId") != bandId) {
                continue;
            }
            ObjectNode item = members.addObject();
            if (text(invitation, "type").equals("REQUEST")) {
                item.put("baseUser", baseUser(entity(num(invitation, "entityId")), num(invitation, "entityId")));
            } else {
                ObjectNode user = item.putObject("baseUser");
                user.put("entityName", text(invitation, "memberName"));
                user.put("emailAddress", text(invitation, "emailAddress"));
                item.put("invitationCode", text(invitation, "code"));
            }
            item.put("admin", false);
            item.put("relationshipType", "MEMBER");
            item.put("pendingId", num(invitation, "invitationId"));
        }
        return band;
    }

    private static ObjectNode baseUser(JsonNode entity, int entityId) {
        ObjectNode user = object();
        user.put("entityId", entityId);
        user.put("entityName", text(entity, "name"));
        user.put("firstName", text(entity, "firstName"));
        user.put("middleName", text(entity, "middleName"));
        user.put("lastName", text(entity, "lastName"));
        user.put("emailAddress", text(entity, "emailAddress"));
        return user;
    }

    /**
     * ?entityId=E: the bands E belongs to; ?bandName=N&searchByNameContext=EXACT: bands of that name
     * (decoded once, as any server does); ?bandId=B: that band.
     */
    private static void bands(StandInService.Call call) throws Exception {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        if (call.q("bandId") != null) {
            JsonNode band = band(call.qInt("bandId", 0));
            if (band != null) {
                rows.add(band);
            }
        } else if (call.q("bandName") != null) {
            String name = call.q("bandName").trim();
            boolean exact = !"CONTAINS".equalsIgnoreCase(call.q("searchByNameContext"));
            for (JsonNode band : table("bands")) {
                String bandName = text(band, "bandName");
                if (exact ? bandName.equalsIgnoreCase(name) : bandName.toLowerCase().contains(name.toLowerCase())) {
                    rows.add(band);
                }
            }
        } else {
            int entityId = call.qInt("entityId", call.user);
            for (JsonNode band : table("bands")) {
                if (activeMember(band, entityId)) {
                    rows.add(band);
                }
            }
        }
        rows.sort((a, b) -> text(a, "bandName").compareToIgnoreCase(text(b, "bandName")));
        ArrayNode list = array();
        for (JsonNode row : rows) {
            list.add(bandJson(row));
        }
        call.reply(wrap("getBandListResponse", wrap("band", list)));
    }

    /**
     * One URL, two envelopes: {"setBand":{"entityId":E,["bandId":B,]"bandName":"..","deactivate":false}}
     * creates or renames; {"bandId":B,"deactivate":true|false} deactivates or reactivates.
     */
    private static void setBand(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        if (body.has("setBand")) {
            body = body.get("setBand");
        }
        String name = text(body, "bandName").trim();
        int bandId = num(body, "bandId");
        ObjectNode band;
        if (bandId == 0) {
            if (name.isEmpty()) {
                call.fault(400, "Client", "A band name is required");
                return;
            }
            int owner = num(body, "entityId") > 0 ? num(body, "entityId") : call.user;
            band = object();
            band.put("bandId", StandInService.nextId("bands", "bandId", 5001));
            band.put("bandName", name);
            band.put("createdDate", StandInService.now());
            band.put("createdUserId", call.user);
            ObjectNode member = band.putArray("members").addObject();
            member.put("entityId", owner);
            member.put("relationshipType", "OWNER");
            member.put("admin", true);
            table("bands").add(band);
        } else {
            band = band(bandId);
            if (band == null) {
                call.fault(404, "Client", "Unknown band");
                return;
            }
            if (!admin(band, call.user)) {
                call.fault(409, "Client", "Only the band's owner or an admin can change the band");
                return;
            }
            if (!name.isEmpty()) {
                band.put("bandName", name);
            }
            if (flag(body, "deactivate")) {
                if (!band.has("deleteDate")) {
                    band.put("deleteDate", StandInService.day(0));
                }
            } else {
                band.remove("deleteDate");
            }
        }
        band.put("modifiedDate", StandInService.now());
        band.put("modifiedUserId", call.user);
        call.reply(wrap("setBandResponse", wrap("band", bandJson(band))));
    }

    /** ?bandId=B (HTTP DELETE): only a band with no performances can go. */
    private static void deleteBand(StandInService.Call call) throws Exception {
        ObjectNode band = band(call.qInt("bandId", 0));
        if (band == null) {
            call.fault(404, "Client", "Unknown band");
            return;
        }
        if (!admin(band, call.user) || LiveCalls.count(num(band, "bandId"), false) > 0) {
            call.fault(409, "Client", "Only a band with no performances can be deleted, by its owner or an admin");
            return;
        }
        StandInService.remove("bands", band);
        for (JsonNode invitation : new ArrayList<JsonNode>(listOf(table("invitations")))) {
            if (num(invitation, "bandId") == num(band, "bandId")) {
                StandInService.remove("invitations", invitation);
            }
        }
        call.reply(wrap("deleteBandResponse", wrap("bandId", band.get("bandId"))));
    }

    private static List<JsonNode> listOf(ArrayNode rows) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        for (JsonNode row : rows) {
            list.add(row);
        }
        return list;
    }

    /**
     * ?bandId=B[&bandMemberId=M][&invitationId=P] (HTTP DELETE): withdraws an invitation, or ends a
     * membership (the member then shows as Inactive).
     */
    private static void deleteMember(StandInService.Call call) throws Exception {
        ObjectNode band = band(call.qInt("bandId", 0));
        if (band == null) {
            call.fault(404, "Client", "Unknown band");
            return;
        }
        int memberId = call.qInt("bandMemberId", 0);
        int invitationId = call.qInt("invitationId", 0);
        if (!admin(band, call.user) && memberId != call.user) {
            call.fault(409, "Client", "Only the band's owner or an admin can remove members");
            return;
        }
        if (call.q("invitationId") != null) {
            JsonNode invitation = find("invitations", "invitationId", invitationId);
            if (invitation == null || num(invitation, "bandId") != num(band, "bandId")) {
                call.fault(404, "Client", "Unknown invitation");
                return;
            }
            StandInService.remove("invitations", invitation);
        } else {
            ObjectNode member = (ObjectNode) membership(band, memberId);
            if (member == null || text(member, "relationshipType").equals("OWNER")) {
                call.fault(409, "Client", "The owner cannot be removed");
                return;
            }
            member.put("endDate", StandInService.day(0));
        }
        ArrayNode list = array();
        list.add(bandJson(band));
        call.reply(wrap("deleteBandMemberResponse", wrap("band", list)));
    }

    /** {"entityId":E,"bandId":B,"emailAddress":"..","memberName":".."}: a pending member with a join code. */
    private static void invite(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        ObjectNode band = band(num(body, "bandId"));
        String email = text(body, "emailAddress").trim();
        if (band == null) {
            call.fault(404, "Client", "Unknown band");
            return;
        }
        if (!admin(band, call.user) || band.has("deleteDate")) {
            call.fault(409, "Client", "Only the owner or an admin of an active band can invite");
            return;
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            call.fault(400, "Client", "Invalid e-mail address");
            return;
        }
        int invitationId = StandInService.nextId("invitations", "invitationId", 9101);
        ObjectNode invitation = table("invitations").addObject();
        invitation.put("invitationId", invitationId);
        invitation.put("bandId", num(band, "bandId"));
        invitation.put("type", "INVITE");
        invitation.put("code", "JOIN-" + invitationId);
        invitation.put("emailAddress", email);
        invitation.put("memberName", text(body, "memberName").trim());
        invitation.put("invitedBy", call.user);
        System.out.println("stand-in service: invitation code " + text(invitation, "code") + " for " + email
                + " to join " + text(band, "bandName"));
        call.reply(wrap("inviteBandMemberResponse", wrap("band", bandJson(band))));
    }

    /** {"entityId":E,"bandId":B}: E asks to join the band (a pending member until withdrawn). */
    private static void askToJoin(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        ObjectNode band = band(num(body, "bandId"));
        int entityId = num(body, "entityId") > 0 ? num(body, "entityId") : call.user;
        if (band == null) {
            call.fault(404, "Client", "Unknown band");
            return;
        }
        for (JsonNode invitation : table("invitations")) {
            if (num(invitation, "bandId") == num(band, "bandId") && num(invitation, "entityId") == entityId) {
                call.fault(409, "Client", "A request to join is already pending");
                return;
            }
        }
        if (activeMember(band, entityId)) {
            call.fault(409, "Client", "Already a member of this band");
            return;
        }
        int invitationId = StandInService.nextId("invitations", "invitationId", 9101);
        ObjectNode request = table("invitations").addObject();
        request.put("invitationId", invitationId);
        request.put("bandId", num(band, "bandId"));
        request.put("type", "REQUEST");
        request.put("entityId", entityId);
        call.reply(wrap("sendInvitationRequestResponse", wrap("band", bandJson(band))));
    }

    /** {"invitationCode":".."}: the logged-in member joins the invitation's band. */
    private static void acceptInvitation(StandInService.Call call) throws Exception {
        String code = text(call.json(), "invitationCode").trim();
        JsonNode invitation = null;
        for (JsonNode row : table("invitations")) {
            if (text(row, "type").equals("INVITE") && text(row, "code").equalsIgnoreCase(code)) {
                invitation = row;
            }
        }
        if (invitation == null) {
            call.fault(404, "Client", "Unknown invitation code");
            return;
        }
        ObjectNode band = band(num(invitation, "bandId"));
        ObjectNode member = (ObjectNode) membership(band, call.user);
        if (member == null) {
            member = ((ArrayNode) band.get("members")).addObject();
            member.put("entityId", call.user);
            member.put("relationshipType", "MEMBER");
            member.put("admin", false);
        }
        member.remove("endDate");
        StandInService.remove("invitations", invitation);
        call.reply(wrap("acceptInvitationResponse", wrap("band", bandJson(band))));
    }

    // ---------------------------------------------------------------- set lists (templates)

    private static ObjectNode templateJson(JsonNode row) {
        ObjectNode template = object();
        template.put("templateId", num(row, "templateId"));
        template.put("templateName", text(row, "templateName"));
        template.put("titleCount", row.path("songs").size());
        template.put("createdDate", text(row, "createdDate"));
        template.put("createdUserId", num(row, "createdUserId"));
        template.put("modifiedDate", text(row, "modifiedDate"));
        template.put("modifiedUserId", num(row, "modifiedUserId"));
        return template;
    }

    /** ?entityId=E */
    private static void templates(StandInService.Call call) throws Exception {
        int entityId = call.qInt("entityId", call.user);
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : table("templates")) {
            if (num(row, "entityId") == entityId) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> text(a, "templateName").compareToIgnoreCase(text(b, "templateName")));
        ArrayNode list = array();
        for (JsonNode row : rows) {
            list.add(templateJson(row));
        }
        call.reply(wrap("getTemplateListResponse", wrap("templateList", list)));
    }

    /** ?templateId=T */
    private static void templateDetail(StandInService.Call call) throws Exception {
        JsonNode row = find("templates", "templateId", call.qInt("templateId", 0));
        if (row == null) {
            call.fault(404, "Client", "Unknown set list");
            return;
        }
        ObjectNode detail = templateJson(row);
        detail.put("createdUserName", StandInService.entityName(num(row, "createdUserId")));
        detail.put("modifiedUserName", StandInService.entityName(num(row, "modifiedUserId")));
        ArrayNode songs = detail.putArray("songList");
        for (JsonNode song : row.path("songs")) {
            JsonNode title = CatalogCalls.resolve(song);
            if (title == null) {
                continue;
            }
            ObjectNode item = CatalogCalls.reference(title);
            item.put("coverIndicator", flag(song, "coverIndicator"));
            item.put("titleName", text(title, "titleName"));
            songs.add(item);
        }
        call.reply(wrap("getTemplateDetailResponse", wrap("templateDetail", detail)));
    }

    /**
     * {"template":{["templateId":T,]"templateName":"..","songList":[..]},"entityId":E}. A name the
     * entity already uses for another set list is a fault whose detail says "duplicate".
     */
    private static void setTemplate(StandInService.Call call) throws Exception {
        JsonNode body = call.json();
        JsonNode template = body.path("template");
        int entityId = num(body, "entityId") > 0 ? num(body, "entityId") : call.user;
        String name = text(template, "templateName").trim();
        if (name.isEmpty()) {
            call.fault(500, "Server", "A set list name is required");
            return;
        }
        ObjectNode row = null;
        if (template.has("templateId")) {
            row = find("templates", "templateId", num(template, "templateId"));
            if (row == null) {
                call.fault(500, "Server", "Unknown set list " + num(template, "templateId"));
                return;
            }
        }
        for (JsonNode other : table("templates")) {
            if (other != row && num(other, "entityId") == entityId && text(other, "templateName").equalsIgnoreCase(name)) {
                call.fault(500, "Server", "A set list named " + name + " is a duplicate");
                return;
            }
        }
        ArrayNode songs = array();
        for (JsonNode song : template.path("songList")) {
            JsonNode title = CatalogCalls.resolve(song);
            if (title == null) {
                call.fault(500, "Server", "Unknown title " + song);
                return;
            }
            ObjectNode item = CatalogCalls.reference(title);
            item.put("coverIndicator", flag(song, "coverIndicator"));
            songs.add(item);
        }
        if (row == null) {
            row = table("templates").addObject();
            row.put("templateId", StandInService.nextId("templates", "templateId", 8101));
            row.put("entityId", entityId);
            row.put("createdDate", StandInService.now());
            row.put("createdUserId", call.user);
        }
        row.put("templateName", name);
        row.put("songs", songs);
        row.put("modifiedDate", StandInService.now());
        row.put("modifiedUserId", call.user);
        call.reply(wrap("setTemplateResponse", templateJson(row)));
    }

    /** ?templateId=T (HTTP DELETE) */
    private static void deleteTemplate(StandInService.Call call) throws Exception {
        JsonNode row = find("templates", "templateId", call.qInt("templateId", 0));
        if (row == null) {
            call.fault(404, "Client", "Unknown set list");
            return;
        }
        StandInService.remove("templates", row);
        call.reply(wrap("deleteTemplateResponse", wrap("templateId", row.get("templateId"))));
    }

    // ---------------------------------------------------------------- devices

    /** {"deviceInfo":{"registrationId":"..","activate":true|false,"operatingSystem":{..}}} */
    private static void setDevice(StandInService.Call call) throws Exception {
        JsonNode info = call.json().path("deviceInfo");
        String registrationId = text(info, "registrationId");
        if (registrationId.isEmpty()) {
            call.fault(400, "Client", "registrationId is required");
            return;
        }
        ObjectNode device = null;
        for (JsonNode row : table("devices")) {
            if (text(row, "registrationId").equals(registrationId)) {
                device = (ObjectNode) row;
            }
        }
        if (device == null) {
            device = table("devices").addObject();
            device.put("registrationId", registrationId);
        }
        device.put("entityId", call.user);
        device.put("active", flag(info, "activate"));
        device.put("osVersion", text(info.path("operatingSystem"), "version"));
        call.reply(wrap("setDeviceInfoResponse", device));
    }
}
