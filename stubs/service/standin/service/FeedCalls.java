// Stand-in for the app's web service, written from the app's callers: the public feeds on the fixed
// hosts (ArticleHelper, FeatureGalleryHelper, PhotoGalleryHelper, GenericWebViewHelper,
// LocationHelper, NewFaqHelper, PaymentInfoHelper.loadPaymentStatus, PaymentScheduleHelper's
// payment dates) and the images they name.
package standin.service;

import static standin.service.StandInService.array;
import static standin.service.StandInService.num;
import static standin.service.StandInService.object;
import static standin.service.StandInService.seed;
import static standin.service.StandInService.table;
import static standin.service.StandInService.text;
import static standin.service.StandInService.today;
import static standin.service.StandInService.wrap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

final class FeedCalls {

    private static final Map<String, byte[]> images = new HashMap<String, byte[]>();

    private FeedCalls() {
    }

    static void register() {
        StandInService.page("/api", FeedCalls::api);
        StandInService.page("/images/", FeedCalls::image);
    }

    /** /api?v=..&r=<feed>&...: the feed named by r. */
    private static void api(StandInService.Call call) throws Exception {
        String r = call.q("r") == null ? "" : call.q("r").toLowerCase();
        switch (r) {
            case "stories":
                call.reply(wrap("news", page(call, stories())));
                break;
            case "gallery":
                call.reply(wrap("gallery", page(call, table("gallery"))));
                break;
            case "photos":
                call.reply(wrap("photos", page(call, photos(call.q("event")))));
                break;
            case "locations":
                call.reply(wrap("locations", table("locations")));
                break;
            case "faqs":
                if (!"native".equals(call.q("context"))) {
                    call.fault(404, "Client", "No such feed");
                    return;
                }
                call.reply(wrap("faq_native", table("faqCategories")));
                break;
            case "live":
                call.reply(wrap("live status", table("liveStatus")));
                break;
            case "events":
                call.reply(wrap("events", paymentEvents("yes".equals(call.q("past")))));
                break;
            case "notices":
                call.reply(wrap("notices", notices(call.q("context"))));
                break;
            default:
                JsonNode pageFeed = seed("pages").get(r);
                if (pageFeed == null) {
                    call.fault(404, "Client", "No such feed: " + r);
                    return;
                }
                call.reply(wrap(r, pageFeed));
        }
    }

    /** Applies offset and limit when the request gives them. */
    private static ArrayNode page(StandInService.Call call, JsonNode items) {
        int offset = Math.max(0, call.qInt("offset", 0));
        int limit = call.qInt("limit", Integer.MAX_VALUE);
        ArrayNode out = array();
        for (int i = offset; i < items.size() && out.size() < limit; i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /** Stories, newest first, with date as a string of epoch seconds. */
    private static ArrayNode stories() {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : table("stories")) {
            rows.add(row);
        }
        rows.sort((a, b) -> num(a, "daysAgo") - num(b, "daysAgo"));
        ArrayNode out = array();
        long now = System.currentTimeMillis() / 1000L;
        for (JsonNode row : rows) {
            ObjectNode story = object();
            for (String field : new String[] {"title", "photo_thumb", "photo_full", "photo_caption", "photo_credit",
                    "body", "blurb", "entry_id"}) {
                story.put(field, text(row, field));
            }
            story.put("date", String.valueOf(now - num(row, "daysAgo") * 86400L));
            if (row.has("permalink")) {
                story.put("permalink", text(row, "permalink"));
            }
            out.add(story);
        }
        return out;
    }

    /** The photos of one event; the app may cut a long event title with "...". */
    private static ArrayNode photos(String event) {
        String wanted = event == null ? "" : event.replace("...", "").trim().toLowerCase();
        ArrayNode out = array();
        for (JsonNode row : table("photos")) {
            if (text(row, "event").toLowerCase().startsWith(wanted)) {
                out.add(row);
            }
        }
        return out;
    }

    private static ArrayNode notices(String context) {
        ArrayNode out = array();
        for (JsonNode row : table("notices")) {
            if (context == null || context.isEmpty() || text(row, "context").equalsIgnoreCase(context)) {
                ObjectNode notice = object();
                notice.put("title", text(row, "title"));
                notice.put("body", text(row, "body"));
                out.add(notice);
            }
        }
        return out;
    }

    /**
     * Payment dates as days from today: past ones newest first, future ones (today on) soonest
     * first. date is epoch seconds at noon UTC of that day.
     */
    private static ArrayNode paymentEvents(boolean past) {
        List<JsonNode> rows = new ArrayList<JsonNode>();
        for (JsonNode row : table("paymentEvents")) {
            if ((num(row, "days") < 0) == past) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> past ? num(b, "days") - num(a, "days") : num(a, "days") - num(b, "days"));
        ArrayNode out = array();
        for (JsonNode row : rows) {
            long seconds = today().plusDays(num(row, "days")).atTime(12, 0).toEpochSecond(ZoneOffset.UTC);
            ObjectNode event = object();
            event.put("date", seconds);
            event.put("body", text(row, "body"));
            out.add(event);
        }
        return out;
    }

    /** Any /images/... path: a small solid-colour PNG, the colour taken from the path. */
    private static void image(StandInService.Call call) throws Exception {
        byte[] png = images.get(call.path);
        if (png == null) {
            int hash = call.path.hashCode();
            png = png(48, 48, 0x40 + ((hash >> 16) & 0x7f), 0x40 + ((hash >> 8) & 0x7f), 0x40 + (hash & 0x7f));
            images.put(call.path, png);
        }
        call.send(200, "image/png", png);
    }

    /** A hand-built RGB PNG of one colour. */
    static byte[] png(int width, int height, int red, int green, int blue) throws IOException {
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            int row = y * (width * 3 + 1);
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = (byte) red;
                raw[row + 2 + x * 3] = (byte) green;
                raw[row + 3 + x * 3] = (byte) blue;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            compressed.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.writeByte(8);  // bit depth
        ihdr.writeByte(2);  // colour type RGB
        ihdr.writeByte(0);
        ihdr.writeByte(0);
        ihdr.writeByte(0);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.writeInt(data.length);
        png.write(typeBytes);
        png.write(data);
        png.writeInt((int) crc.getValue());
    }
}
