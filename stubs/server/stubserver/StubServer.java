/*
 * Stand-in for the two servers the app talks to, which can't be had here: the ship's web service
 * (vessel mode, http://<nodeWsURL>/api/<x>?token=APT, JSON) and the ticketing SOAP service (direct
 * mode, and vessel mode's Online / Online-Log through the utsEndpoint that getinfo hands out).
 * Written from the app's calls (MainClass, MainActivity, DirectMainActivity, TicketsStorageActivity).
 * One server on 127.0.0.1 serves both: SOAP at /soap, the ship service at /api/. Answers are computed
 * from the seed (stubs/seed.json: dates are day offsets from today, times are times of day) and from
 * the check-ins made earlier; both services share one store of check-ins, kept in memory.
 *
 * Run (from the project folder): mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *   -Dexec.mainClass=stubserver.StubServer -Dexec.args="8099"   (args: port [seed, default stubs/seed.json])
 *
 * Ticket codes (what the app decodes by fixed positions) for a seed ticket:
 *   day char: 1-9 "1".."9", 10 "0", 11-31 "A".."U";  month: 1-9, 10 "0", 11 "A", 12 "B";
 *   year char: year-2000 coded like the day (2025 "O", 2026 "P");  hour char: 0-9 digits, 10-23 "A".."N";
 *   minutes: two digits.
 *   22 chars (direct mode; vessel mode takes any length >= 15 in the same layout):
 *     [0] vessel barcode (1 char; direct mode matches a longer barcode by its first char) [1] category
 *     [2] day [3] month [4] year [5] hour [6-7] minutes [8-9] from [10-11] to [12] series
 *     [13..] number (22 chars: 9 digits, zero padded)
 *   25 chars (direct mode): [0-1] any [2] series [3-10] number (8 digits) [11-12] vessel barcode
 *     (2 chars, or 1 char + space) [13] day [14] month [15] year [16] hour [17-18] minutes
 *     [19-20] from [21-22] to [23] category [24] any
 *   Date, time, vessel, from-port are those of the ticket's departure in the seed.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final Pattern OP = Pattern.compile("<tem:WebService___(\\w+)>");

    /** A check-in: the seed ticket, where it was checked in and, once out, the port it left at. */
    private record CheckIn(JsonObject ticket, String ship, String port, String departure, String outPort) {}

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, CheckIn> checkIns = new HashMap<>();

    private StubServer(int port, Path seedFile) throws IOException {
        try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/soap", ex -> serve(ex, true));
        http.createContext("/api/", ex -> serve(ex, false));
    }

    public static StubServer start(int port, Path seed) throws IOException {
        StubServer s = new StubServer(port, seed);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String soapUrl() {
        return "http://127.0.0.1:" + port() + "/soap";
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
                Path.of(args.length > 1 ? args[1] : "stubs/seed.json"));
        System.out.println("Ticketing SOAP service (direct endpoint): " + s.soapUrl());
        System.out.println("Ship web service (nodeWsURL): 127.0.0.1:" + s.port()
                + "  -> http://127.0.0.1:" + s.port() + "/api/<x>?token=APT");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex, boolean soap) throws IOException {
        try {
            String method = ex.getRequestMethod();
            if (method.equals("HEAD")) {
                ex.sendResponseHeaders(soap ? 200 : 404, -1);
                ex.close();
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (soap) {
                Matcher m = OP.matcher(body);
                if (!method.equals("POST") || !m.find()) {
                    send(ex, 400, "text/plain", "POST a SOAP body with a tem:WebService___<Op> element");
                    return;
                }
                int a = body.indexOf('{'), b = body.lastIndexOf('}');
                JsonObject req = a < 0 || b < a ? new JsonObject()
                        : JsonParser.parseString(body.substring(a, b + 1)).getAsJsonObject();
                JsonObject res = soap(m.group(1), req);
                if (res == null) {
                    send(ex, 400, "text/plain", "Unknown operation " + m.group(1));
                    return;
                }
                send(ex, 200, "text/xml; charset=utf-8",
                        "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://tempuri.org/v1\">"
                                + "<soap:Body><WebService___" + m.group(1) + "Response xmlns=\"http://tempuri.org/\">"
                                + "<v1:Result>" + json(res) + "</v1:Result>"
                                + "</WebService___" + m.group(1) + "Response></soap:Body></soap:Envelope>");
                return;
            }
            String query = ex.getRequestURI().getQuery();
            if (query == null || !List.of(query.split("&")).contains("token=APT")) {
                send(ex, 403, "text/plain", "Bad token");
                return;
            }
            String op = ex.getRequestURI().getPath().substring("/api/".length());
            JsonElement res = method.equals("POST") && !body.isEmpty()
                    ? ship(op, JsonParser.parseString(body).getAsJsonObject()) : ship(op, null);
            if (res == null) {
                send(ex, 404, "text/plain", "Unknown call " + method + " " + op);
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(res));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Compact JSON with every non-ASCII character as \\uXXXX, so the client's charset doesn't matter. */
    private static String json(JsonElement e) {
        StringBuilder sb = new StringBuilder();
        for (char c : new Gson().toJson(e).toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    // ---- ticketing SOAP service ----

    private JsonObject soap(String op, JsonObject req) {
        String list;
        switch (op.toLowerCase()) {
            case "checkinvessels": case "vessels": list = "Vessels"; break;
            case "checkinports": case "ports": list = "Ports"; break;
            case "checkinitineraries": case "itineraries": list = "Itineraries"; break;
            case "checkinsummary": list = "CheckInSummary"; break;
            case "checkinsummaryport": list = "CheckInSummaryPort"; break;
            case "web_checkin": case "web_checkin3": case "web_checkout": list = "Tickets"; break;
            default: return null;
        }
        JsonObject cred = seed.getAsJsonObject("credentials");
        if (!str(cred, "user").equals(str(req, "UserName")) || !str(cred, "password").equals(str(req, "Password"))) {
            JsonArray items = new JsonArray();
            if (list.equals("Tickets")) {
                for (JsonElement t : tickets(req)) {
                    items.add(ticketResult(t.getAsJsonObject(), null, "R", "Wrong user name or password"));
                }
            }
            return obj("ErrorCode", 1, "ErrorMsg", "Wrong user name or password", list, items);
        }
        JsonArray items = new JsonArray();
        switch (list) {
            case "Vessels":
                for (JsonObject v : all("vessels")) {
                    items.add(obj("VesselCode", str(v, "code"), "VesselBarcode", str(v, "barcode"), "VesselDescr", str(v, "descr")));
                }
                break;
            case "Ports":
                for (JsonObject p : all("ports")) {
                    items.add(obj("PortCode", str(p, "code"), "PortDescr", str(p, "descr")));
                }
                break;
            case "Itineraries":
                if (find("vessels", "code", str(req, "ShipCode")) == null) {
                    return obj("ErrorCode", 2, "ErrorMsg", "Unknown vessel " + str(req, "ShipCode"), list, items);
                }
                itineraries(req, items);
                break;
            case "Tickets":
                for (JsonElement t : tickets(req)) {
                    items.add(op.equalsIgnoreCase("WEB_CheckOut") ? checkOut(req, t.getAsJsonObject()) : checkIn(req, t.getAsJsonObject()));
                }
                break;
            default:
                summary(req, items);
        }
        return obj("ErrorCode", 0, "ErrorMsg", "", list, items);
    }

    /** ShipFlag 0: today; N > 0: today..today+N; -N: today-N..today. ItineraryFlag 1: arrivals, else departures. */
    private void itineraries(JsonObject req, JsonArray items) {
        int flag = intOf(str(req, "ShipFlag"));
        boolean arrivals = str(req, "ItineraryFlag").equals("1");
        for (JsonObject r : all("routes")) {
            int day = r.get("day").getAsInt();
            if (!str(r, "vessel").equals(str(req, "ShipCode")) || day < Math.min(0, flag) || day > Math.max(0, flag)) {
                continue;
            }
            List<JsonObject> stops = stops(r);
            StringBuilder trip = new StringBuilder();
            stops.forEach(s -> trip.append(str(s, "port")));
            String first = str(stops.get(0), "port"), last = str(stops.get(stops.size() - 1), "port");
            for (int k = 0; k < stops.size(); k++) {
                JsonObject s = stops.get(k);
                LocalDate d = LocalDate.now().plusDays(day + intOf(str(s, "day")));
                if (!arrivals && k < stops.size() - 1) {
                    items.add(obj("RouteID", r.get("routeId").getAsInt(), "DepartDate", DMY.format(d), "DepartTime", str(s, "dep"),
                            "FirstPort", first, "LastPort", last, "DeparturePort", str(s, "port"), "TripPorts", trip.toString(),
                            "CheckInStatus", str(r, "open").equals("false") ? "0" : "1"));
                } else if (arrivals && k > 0) {
                    items.add(obj("RouteID", r.get("routeId").getAsInt(), "ArrivalDate", DMY.format(d), "ArrivalTime", str(s, "arr"),
                            "FirstPort", first, "LastPort", last, "ArrivalPort", str(s, "port"), "TripPorts", trip.toString()));
                }
            }
        }
    }

    /** WEB_CheckIN / WEB_CheckIN3: SwEmbarked "0" checks in, "1" undoes a check-in. */
    private JsonObject checkIn(JsonObject req, JsonObject t) {
        JsonObject tk = ticket(str(t, "TicketSeira"), t.get("TicketAAEisit").getAsInt());
        String key = str(t, "TicketSeira") + "/" + t.get("TicketAAEisit").getAsInt();
        String ship = str(req, "ShipCode"), port = str(req, "DepPortCode"), when = str(req, "DromolDate");
        if (tk == null) {
            return ticketResult(t, null, "R", "Ticket not found");
        }
        if (str(t, "SwEmbarked").equals("1")) {
            return checkIns.remove(key) == null ? ticketResult(t, tk, "R", "Ticket is not checked in")
                    : ticketResult(t, tk, "G", "Check-in cancelled");
        }
        String dep = departure(tk), accept = str(t, "AcceptAll");
        boolean all = accept.equals("1") || accept.equalsIgnoreCase("True");
        String color = dep.equals(when) ? "G"
                : all || accept.equals("2") && dep.substring(0, 10).equals(when.length() < 10 ? when : when.substring(0, 10)) ? "Y" : "R";
        JsonObject route = route(ship, port, when, "dep");
        if (!str(tk, "vessel").equals(ship)) {
            return ticketResult(t, tk, "R", "Ticket of another vessel (" + str(tk, "vessel") + ")");
        } else if (!str(tk, "from").equals(port)) {
            return ticketResult(t, tk, "R", "Ticket from another port (" + str(tk, "from") + ")");
        } else if (color.equals("R")) {
            return ticketResult(t, tk, "R", "Ticket of another departure (" + dep + ")");
        } else if (checkIns.containsKey(key)) {
            CheckIn c = checkIns.get(key);
            return ticketResult(t, tk, "R", "Already checked in at " + c.port() + " " + c.departure());
        } else if (route != null && str(route, "open").equals("false")) {
            return ticketResult(t, tk, "R", "Check-in is closed for this departure");
        }
        checkIns.put(key, new CheckIn(tk, ship, port, when, null));
        return ticketResult(t, tk, color, color.equals("G") ? "Check-in OK" : "Check-in OK - ticket departure " + dep);
    }

    /** WEB_CheckOut: the ticket must be checked in on ShipCode; it is marked out at DesPortCode. */
    private JsonObject checkOut(JsonObject req, JsonObject t) {
        JsonObject tk = ticket(str(t, "TicketSeira"), t.get("TicketAAEisit").getAsInt());
        String key = str(t, "TicketSeira") + "/" + t.get("TicketAAEisit").getAsInt();
        CheckIn c = checkIns.get(key);
        if (tk == null) {
            return ticketResult(t, null, "R", "Ticket not found");
        } else if (c == null || !c.ship().equals(str(req, "ShipCode"))) {
            return ticketResult(t, tk, "R", "Ticket is not checked in on this vessel");
        } else if (c.outPort() != null) {
            return ticketResult(t, tk, "R", "Already checked out at " + c.outPort());
        }
        checkIns.put(key, new CheckIn(tk, c.ship(), c.port(), c.departure(), str(req, "DesPortCode")));
        return ticketResult(t, tk, "G", "Check-out OK");
    }

    private JsonObject ticketResult(JsonObject t, JsonObject tk, String color, String msg) {
        String[] birth = tk == null ? new String[]{"", "", ""} : (str(tk, "birth") + "--").split("-", -1);
        return obj("TicketSeira", str(t, "TicketSeira"), "TicketAAEisit", t.has("TicketAAEisit") ? t.get("TicketAAEisit").getAsInt() : 0,
                "RetStatus", color.equals("R") ? 0 : 1, "RetMsg", msg, "Color", color,
                "PassengerName", tk == null ? "" : str(tk, "name"), "TicketTypeDescription", tk == null ? "" : str(tk, "type"),
                "BirthYears", birth[0], "BirthMonths", birth[1], "BirthDays", birth[2],
                "PlateNum", tk == null ? "" : str(tk, "plate"), "TicketTypeColor", tk == null ? "" : str(tk, "color"));
    }

    /** Per summary category: current = checked in at PortCode, previous = checked in at earlier ports of that route. */
    private void summary(JsonObject req, JsonArray items) {
        String ship = str(req, "ShipCode"), port = str(req, "PortCode"), when = str(req, "DepartureDate");
        JsonObject r = route(ship, port, when, "dep");
        String side = r != null ? "dep" : "arr";
        r = r != null ? r : route(ship, port, when, "arr");
        int k = r == null ? -1 : stopAt(r, port, when, side);
        for (JsonObject cat : all("summary")) {
            int prev = 0, curr = 0;
            for (CheckIn c : r == null ? List.<CheckIn>of() : checkIns.values()) {
                int j = c.ship().equals(ship) ? stopAt(r, c.port(), c.departure(), "dep") : -1;
                int out = c.outPort() == null ? Integer.MAX_VALUE : portIndex(r, c.outPort());
                if (j < 0 || out <= k || !cat.getAsJsonArray("categories").contains(new JsonPrimitive(str(c.ticket(), "category")))) {
                    continue;
                }
                if (j == k) {
                    curr++;
                } else if (j < k) {
                    prev++;
                }
            }
            items.add(obj("CategoryVehicle", str(cat, "group"), "CategoryDescr", str(cat, "descr"),
                    "CategoryPrevCheckIn", String.valueOf(prev), "CategoryCurrCheckIn", String.valueOf(curr)));
        }
    }

    // ---- ship web service ----

    private JsonElement ship(String op, JsonObject req) {
        JsonArray items = new JsonArray();
        switch (req == null ? op : "post " + op) {
            case "getvessels":
                for (JsonObject v : all("vessels")) {
                    items.add(obj("id", v.get("id").getAsInt(), "vesselCode", str(v, "code"), "description", str(v, "descr"), "ticketBarCode", str(v, "barcode")));
                }
                return items;
            case "getports":
                for (JsonObject p : all("ports")) {
                    items.add(obj("id", p.get("id").getAsInt(), "portCode", str(p, "code"), "description", str(p, "descr"), "isActive", "1"));
                }
                return items;
            case "getdepartures":
                List<JsonObject> deps = new ArrayList<>(all("departures"));
                deps.sort((a, b) -> Boolean.compare(!str(a, "code").equals("PRI"), !str(b, "code").equals("PRI")));
                for (JsonObject d : deps) {
                    items.add(obj("code", str(d, "code"), "departureDate", DMY.format(LocalDate.now().plusDays(d.get("day").getAsInt())),
                            "departureTime", str(d, "time"), "vesselId", d.get("vesselId").getAsInt(), "portId", d.get("portId").getAsInt()));
                }
                return items;
            case "getinfo":
                JsonObject cred = seed.getAsJsonObject("credentials");
                return obj("utsEndpoint", soapUrl(), "username", str(cred, "user"), "password", str(cred, "password"), "utsTimeout", "10");
            case "post checkin":
            case "post checkout":
                JsonObject tk = ticket(str(req, "ticketSeira"), req.has("ticketNumber") ? req.get("ticketNumber").getAsInt() : 0);
                String key = str(req, "ticketSeira") + "/" + (req.has("ticketNumber") ? req.get("ticketNumber").getAsInt() : 0);
                CheckIn c = checkIns.get(key);
                if (op.equals("checkout")) {
                    if (c == null) {
                        return obj("status", 0, "ticketExists", tk == null ? 0 : 1, "message", "Ticket is not checked in");
                    }
                    checkIns.remove(key);
                    return obj("status", 1, "ticketExists", 1, "message", "Check-in cancelled");
                } else if (tk == null) {
                    return obj("status", 0, "ticketExists", 0, "message", "Ticket not found");
                } else if (c != null) {
                    return obj("status", 0, "ticketExists", 1, "message", "Already checked in at " + c.port() + " " + c.departure());
                }
                JsonObject v = find("vessels", "id", str(req, "departureVessel")), p = find("ports", "id", str(req, "departureport"));
                checkIns.put(key, new CheckIn(tk, str(v, "code"), str(p, "code"), str(req, "departureDate"), null));
                return obj("status", 1, "ticketExists", 1, "message", "Check-in OK");
            default:
                return null;
        }
    }

    // ---- seed ----

    private List<JsonObject> all(String name) {
        List<JsonObject> list = new ArrayList<>();
        seed.getAsJsonArray(name).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private JsonObject find(String name, String field, String value) {
        return all(name).stream().filter(o -> str(o, field).equals(value)).findFirst().orElse(null);
    }

    private JsonObject ticket(String series, int number) {
        return all("tickets").stream().filter(t -> str(t, "series").equals(series) && t.get("number").getAsInt() == number)
                .findFirst().orElse(null);
    }

    /** "yyyy-MM-dd HH:mm" of the ticket's departure, as the app sends DromolDate. */
    private static String departure(JsonObject tk) {
        return ISO.format(LocalDate.now().plusDays(tk.get("day").getAsInt())) + " " + str(tk, "time");
    }

    private static List<JsonObject> stops(JsonObject route) {
        List<JsonObject> list = new ArrayList<>();
        route.getAsJsonArray("stops").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** Index of the stop of route at port whose "dep" or "arr" time is when ("yyyy-MM-dd HH:mm"), else -1. */
    private static int stopAt(JsonObject route, String port, String when, String side) {
        List<JsonObject> stops = stops(route);
        for (int k = 0; k < stops.size(); k++) {
            JsonObject s = stops.get(k);
            String at = ISO.format(LocalDate.now().plusDays(route.get("day").getAsInt() + intOf(str(s, "day")))) + " " + str(s, side);
            if (str(s, "port").equals(port) && !str(s, side).isEmpty() && at.equals(when)) {
                return k;
            }
        }
        return -1;
    }

    private JsonObject route(String ship, String port, String when, String side) {
        return all("routes").stream().filter(r -> str(r, "vessel").equals(ship) && stopAt(r, port, when, side) >= 0)
                .findFirst().orElse(null);
    }

    private static int portIndex(JsonObject route, String port) {
        List<JsonObject> stops = stops(route);
        for (int k = 0; k < stops.size(); k++) {
            if (str(stops.get(k), "port").equals(port)) {
                return k;
            }
        }
        return Integer.MAX_VALUE;
    }

    // ---- JSON helpers ----

    private static JsonArray tickets(JsonObject req) {
        return req.has("tickets") && req.get("tickets").isJsonArray() ? req.getAsJsonArray("tickets") : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static int intOf(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement e ? e : v instanceof Number n ? new JsonPrimitive(n)
                    : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }
}
