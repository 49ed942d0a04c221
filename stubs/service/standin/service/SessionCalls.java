// Stand-in for the app's web service, written from the app's callers: log-in, app version check
// and the member's application list (AuthenticationHelper, AppHelper).
package standin.service;

import static standin.service.StandInService.array;
import static standin.service.StandInService.contains;
import static standin.service.StandInService.entity;
import static standin.service.StandInService.object;
import static standin.service.StandInService.seed;
import static standin.service.StandInService.table;
import static standin.service.StandInService.text;
import static standin.service.StandInService.wrap;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

final class SessionCalls {

    private SessionCalls() {
    }

    static void register() {
        StandInService.open("authentication", SessionCalls::authentication);
        StandInService.open("app_info", SessionCalls::appInfo);
        StandInService.rest("get_application_list", SessionCalls::applications);
    }

    /** HTTP Basic log-in: 401 on bad credentials, else a session cookie and the member. */
    private static void authentication(StandInService.Call call) throws Exception {
        JsonNode member = null;
        String header = call.exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair;
            try {
                pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
            int colon = pair.indexOf(':');
            if (colon > 0) {
                String username = pair.substring(0, colon);
                String password = pair.substring(colon + 1);
                for (JsonNode row : table("members")) {
                    if (text(row, "username").equalsIgnoreCase(username) && text(row, "password").equals(password)) {
                        member = row;
                    }
                }
            }
        }
        if (member == null) {
            call.fault(401, "Client", "Invalid user name or password");
            return;
        }
        int entityId = member.get("entityId").asInt();
        String session = StandInService.newSession(entityId);
        call.exchange.getResponseHeaders().add("Set-Cookie", StandInService.COOKIE + "=" + session + "; Path=/");
        ObjectNode entity = entity(entityId);
        ObjectNode user = object();
        user.put("entityId", entityId);
        user.put("entityName", text(entity, "name"));
        user.put("firstName", text(entity, "firstName"));
        user.put("lastName", text(entity, "lastName"));
        user.put("emailAddress", text(entity, "emailAddress"));
        call.reply(wrap("getAuthenticationResponse", user));
    }

    /** The versions of the app and whether each is still supported. No log-in needed. */
    private static void appInfo(StandInService.Call call) throws Exception {
        JsonNode info = seed("appInfo");
        ArrayNode versions = array();
        for (JsonNode row : info.path("versions")) {
            ObjectNode version = object();
            version.put("version", text(row, "version"));
            version.put("isSupported", row.path("isSupported").asBoolean());
            versions.add(version);
        }
        ObjectNode applicationInfo = object();
        applicationInfo.put("storeURL", text(info, "storeURL"));
        applicationInfo.put("versionInfo", versions);
        call.reply(wrap("getApplicationInfoResponse", wrap("applicationInfo", applicationInfo)));
    }

    /** Every application, marked authorized for the ones the member holds. */
    private static void applications(StandInService.Call call) throws Exception {
        JsonNode member = StandInService.member(call.user);
        ArrayNode list = array();
        for (JsonNode row : table("apps")) {
            int id = row.get("applicationId").asInt();
            ObjectNode app = object();
            app.put("applicationId", id);
            app.put("applicationName", text(row, "applicationName"));
            app.put("applicationAuthorized", member != null && contains(member.get("apps"), id));
            list.add(app);
        }
        call.reply(wrap("getApplicationListResponse", wrap("appList", list)));
    }
}
