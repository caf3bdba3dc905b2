/*
 * Stand-in for the air-quality service's server, which cannot be had here. It serves the app's
 * API over HTTPS on port 6688 from the data in stubs/server/data.json (users, clients, stations, analyzers,
 * device types) and computes every answer at request time: the API tree from the table below,
 * logins and tokens (kept in memory), client lists, counts, trends, the Indian national AQI of a
 * station and averaged reports. The analyzers' readings are a plain deterministic function of
 * station, parameter and minute within the parameter's range, standing in for the devices.
 * The tests and the start run it in-process; stubs/server/hosts points api.example at it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;

public class StubServer extends NanoHTTPD {

    public static final int PORT = 6688;
    public static final String DATA_FILE = "stubs/server/data.json";

    /** service, its path, request, its path, method, then the parameters in path, query and body */
    private static final String[][] API = {
            {"AUTHENTICATION", "Authentication", "LOGIN_REQUEST", "login", "POST", "", "", "email,password"},
            {"AUTHENTICATION", "Authentication", "LOGOUT_REQUEST", "logout", "POST", "", "", "email"},
            {"DEVICE_MANAGEMENT", "DeviceManagement", "GET_DEVICE_TYPES_LIST", "deviceTypes", "GET", "", "", ""},
            {"CLIENT_MANAGEMENT", "ClientManagement", "GET_CLIENTS", "clients", "POST", "", "",
                    "start_index,number_of_clients,search_string"},
            {"CLIENT_MANAGEMENT", "ClientManagement", "GET_CLIENT_DETAILS", "clientDetails", "GET", "id", "", ""},
            {"CLIENT_MANAGEMENT", "ClientManagement", "GET_CLIENT_DETAILS_FOR_MAP", "clientDetailsForMap", "GET", "id", "", ""},
            {"REPORT_MANAGEMENT", "ReportManagement", "GET_GLOBAL_COUNTS", "globalCounts", "GET", "", "counts", ""},
            {"REPORT_MANAGEMENT", "ReportManagement", "GET_GLOBAL_TRENDS", "globalTrends", "GET", "", "trend", ""},
            {"REPORT_MANAGEMENT", "ReportManagement", "GET_STATION_AQI", "stationAqi", "GET", "clientId,stationId", "", ""},
            {"REPORT_MANAGEMENT", "ReportManagement", "ADVANCED_REPORTS_REQUEST", "advancedReports", "GET", "",
                    "report_type,client_id,station_id,device_type,start_date,end_date,selected_param,include_status_code", ""},
    };

    /** Indian national AQI: the sub-index breakpoints of each pollutant, against these index values */
    private static final double[] AQI_POINTS = {0, 50, 100, 200, 300, 400, 500};
    private static final Map<String, double[]> BREAKPOINTS = new HashMap<>();

    static {
        BREAKPOINTS.put("PM10", new double[]{0, 50, 100, 250, 350, 430, 600});
        BREAKPOINTS.put("PM2.5", new double[]{0, 30, 60, 90, 120, 250, 380});
        BREAKPOINTS.put("NO2", new double[]{0, 40, 80, 180, 280, 400, 800});
        BREAKPOINTS.put("CO", new double[]{0, 1, 2, 10, 17, 34, 50});
        BREAKPOINTS.put("SO2", new double[]{0, 40, 80, 380, 800, 1600, 2000});
    }

    private static final long MINUTE = 60_000L;

    /** The share of its usual level an analyzer reads on each day of a week, so that every day has its own average */
    private static final double[] DAY_FACTORS = {1.0, 0.7, 0.9, 0.5, 0.8, 0.4, 0.6};

    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();

    public StubServer() throws IOException {
        super("localhost", PORT);
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // HTTPS, with the key that the build makes for api.example (the pom's stub.keystore)
        char[] password = "stub-server".toCharArray();
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore")))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            makeSecure(makeSSLSocketFactory(keyStore, keys), null);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The data file's contents, as the server answers from them */
    public JsonObject data() {
        return data;
    }

    /** Ends every session, as a restart of the server would */
    public void expireTokens() {
        tokens.clear();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> files = new HashMap<>();
        try {
            // Read whatever the route, so that the next request on a kept-alive connection starts clean
            session.parseBody(files);
        } catch (IOException | ResponseException e) {
            return status(Response.Status.BAD_REQUEST);
        }
        String uri = session.getUri();
        if (!uri.startsWith("/api/")) {
            return status(Response.Status.NOT_FOUND);
        }
        String[] parts = uri.substring("/api/".length()).split("/");
        if (parts.length == 2 && parts[0].equals("Utils") && parts[1].equals("properties")
                && session.getMethod() == Method.GET) {
            return json(properties());
        }
        for (String[] api : API) {
            String[] inPath = names(api[5]);
            if (parts.length != 2 + inPath.length || !parts[0].equals(api[1]) || !parts[1].equals(api[3])
                    || !session.getMethod().name().equals(api[4])) {
                continue;
            }
            try {
                Map<String, String> params = new HashMap<>();
                for (int i = 0; i < inPath.length; i++) {
                    params.put(inPath[i], parts[2 + i]);
                }
                for (Map.Entry<String, List<String>> query : session.getParameters().entrySet()) {
                    params.put(query.getKey(), query.getValue().get(0));
                }
                if (files.containsKey("postData")) {
                    for (Map.Entry<String, JsonElement> field
                            : JsonParser.parseString(files.get("postData")).getAsJsonObject().entrySet()) {
                        params.put(field.getKey(), field.getValue().isJsonNull() ? null : field.getValue().getAsString());
                    }
                }
                return handle(api[2], params, session.getHeaders().get("x-authtoken"));
            } catch (RuntimeException | ParseException e) {
                return status(Response.Status.BAD_REQUEST);
            }
        }
        return status(Response.Status.NOT_FOUND);
    }

    private Response handle(String request, Map<String, String> params, String token) throws ParseException {
        if (request.equals("LOGIN_REQUEST")) {
            return login(params.get("email"), params.get("password"));
        }
        JsonObject user = token == null ? null : tokens.get(token);
        if (user == null) {
            return status(Response.Status.UNAUTHORIZED);
        }
        switch (request) {
            case "LOGOUT_REQUEST":
                tokens.remove(token);
                return json(new JsonObject());
            case "GET_DEVICE_TYPES_LIST":
                return json(data.getAsJsonArray("deviceTypes"));
            case "GET_CLIENTS":
                return json(clients(user, Integer.parseInt(params.get("start_index")),
                        Integer.parseInt(params.get("number_of_clients")), params.get("search_string")));
            case "GET_CLIENT_DETAILS":
            case "GET_CLIENT_DETAILS_FOR_MAP": {
                JsonObject client = client(user, Integer.parseInt(params.get("id")));
                if (client == null) {
                    return status(Response.Status.NOT_FOUND);
                }
                JsonObject details = new JsonObject();
                details.add("stations", request.equals("GET_CLIENT_DETAILS")
                        ? names(client.getAsJsonArray("stations")) : client.getAsJsonArray("stations"));
                return json(details);
            }
            case "GET_GLOBAL_COUNTS":
                return json(counts(user, names(params.get("counts"))));
            case "GET_GLOBAL_TRENDS": {
                JsonObject trend = trend(user, params.get("trend"));
                return trend == null ? status(Response.Status.BAD_REQUEST) : json(trend);
            }
            case "GET_STATION_AQI": {
                JsonObject station = station(user, Integer.parseInt(params.get("clientId")),
                        Integer.parseInt(params.get("stationId")));
                return station == null ? status(Response.Status.NOT_FOUND) : json(aqi(station, System.currentTimeMillis()));
            }
            default: {
                JsonObject station = station(user, Integer.parseInt(params.get("client_id")),
                        Integer.parseInt(params.get("station_id")));
                if (station == null) {
                    return status(Response.Status.NOT_FOUND);
                }
                JsonObject report = report(station, params.get("report_type"), Integer.parseInt(params.get("device_type")),
                        time(params.get("start_date")), time(params.get("end_date")), names(params.get("selected_param")));
                return report == null ? status(Response.Status.BAD_REQUEST) : json(report);
            }
        }
    }

    // ------------------------------------------------------------------ API tree

    private JsonObject properties() {
        JsonObject tree = new JsonObject();
        for (String[] api : API) {
            if (!tree.has(api[0])) {
                JsonObject service = new JsonObject();
                service.addProperty("path", api[1]);
                service.add("REQUEST_TYPE", new JsonObject());
                tree.add(api[0], service);
            }
            JsonObject params = new JsonObject();
            params.add("inPath", array(names(api[5])));
            params.add("inQuery", array(names(api[6])));
            params.add("inBody", array(names(api[7])));
            JsonObject request = new JsonObject();
            request.addProperty("path", api[3]);
            request.addProperty("method", api[4]);
            request.add("params", params);
            tree.getAsJsonObject(api[0]).getAsJsonObject("REQUEST_TYPE").add(api[2], request);
        }
        JsonObject properties = new JsonObject();
        properties.add("SETTINGS", data.get("settings"));
        properties.add("API_TREE", tree);
        return properties;
    }

    // ------------------------------------------------------------------ users and clients

    private Response login(String email, String password) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))
                    && user.get("password").getAsString().equals(password)) {
                JsonObject answer = user.deepCopy();
                answer.remove("password");
                answer.add("clients", clients(user, 0, Integer.MAX_VALUE, "").get("clientList"));
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                Response response = json(answer);
                response.addHeader("X-AuthToken", token);
                return response;
            }
        }
        return status(Response.Status.UNAUTHORIZED);
    }

    private boolean isSuperAdmin(JsonObject user) {
        return user.get("role").getAsInt() == 2;
    }

    private JsonObject client(JsonObject user, int id) {
        for (JsonElement element : data.getAsJsonArray("clients")) {
            JsonObject client = element.getAsJsonObject();
            if (client.get("id").getAsInt() == id
                    && (isSuperAdmin(user) || user.getAsJsonArray("clients").contains(client.get("id")))) {
                return client;
            }
        }
        return null;
    }

    private JsonObject station(JsonObject user, int clientId, int stationId) {
        JsonObject client = client(user, clientId);
        if (client != null) {
            for (JsonElement station : client.getAsJsonArray("stations")) {
                if (station.getAsJsonObject().get("id").getAsInt() == stationId) {
                    return station.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject clients(JsonObject user, int start, int count, String search) {
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement element : data.getAsJsonArray("clients")) {
            JsonObject client = element.getAsJsonObject();
            String name = client.get("name").getAsString();
            if (client(user, client.get("id").getAsInt()) != null
                    && (search == null || name.toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT)))
                    && index++ >= start && list.size() < count) {
                list.add(nameOf(client));
            }
        }
        JsonObject clients = new JsonObject();
        clients.add("clientList", list);
        return clients;
    }

    private JsonArray names(JsonArray items) {
        JsonArray names = new JsonArray();
        for (JsonElement item : items) {
            names.add(nameOf(item.getAsJsonObject()));
        }
        return names;
    }

    private JsonObject nameOf(JsonObject item) {
        JsonObject name = new JsonObject();
        name.add("id", item.get("id"));
        name.add("name", item.get("name"));
        return name;
    }

    /** Every station of the clients the user may see */
    private JsonArray stations(JsonObject user) {
        JsonArray stations = new JsonArray();
        for (JsonElement client : data.getAsJsonArray("clients")) {
            if (client(user, client.getAsJsonObject().get("id").getAsInt()) != null) {
                stations.addAll(client.getAsJsonObject().getAsJsonArray("stations"));
            }
        }
        return stations;
    }

    // ------------------------------------------------------------------ counts and trends

    private JsonObject counts(JsonObject user, String[] names) {
        JsonArray stations = stations(user);
        int devices = 0;
        for (JsonElement station : stations) {
            devices += station.getAsJsonObject().getAsJsonArray("analyzers").size();
        }
        JsonObject counts = new JsonObject();
        for (String name : names) {
            if (name.equals("totalStations")) {
                counts.addProperty(name, stations.size());
            } else if (name.equals("totalDevices")) {
                counts.addProperty(name, devices);
            }
        }
        return counts;
    }

    private JsonObject trend(JsonObject user, String name) {
        Map<String, Integer> counts = new TreeMap<>();
        JsonArray deviceTypes = data.getAsJsonArray("deviceTypes");
        for (JsonElement station : stations(user)) {
            for (JsonElement analyzer : station.getAsJsonObject().getAsJsonArray("analyzers")) {
                String label;
                if ("deviceCountTrend".equals(name)) {
                    label = deviceTypes.get(analyzer.getAsJsonObject().get("deviceType").getAsInt())
                            .getAsJsonObject().get("label").getAsString();
                } else if ("newDeviceTrend".equals(name)) {
                    label = analyzer.getAsJsonObject().get("installDate").getAsString().substring(0, 7);
                } else {
                    return null;
                }
                counts.merge(label, 1, Integer::sum);
            }
        }
        JsonArray points = new JsonArray();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            points.add(point(count.getKey(), count.getValue()));
        }
        JsonObject trend = new JsonObject();
        trend.add("data", points);
        return trend;
    }

    // ------------------------------------------------------------------ readings, AQI and reports

    /** The stand-in for an analyzer: its reading of a parameter at a minute, within the parameter's range */
    private static double reading(int stationId, String parameter, long minute, double min, double max) {
        double scale = (0.35 + 0.15 * (stationId % 5)) * DAY_FACTORS[(int) ((minute / 1440 + stationId) % 7)];
        double phase = (parameter.hashCode() & 0xff) / 40.0 + stationId;
        double fraction = scale * (0.55 + 0.45 * Math.sin(2 * Math.PI * (minute % 1440) / 1440.0 + phase));
        return Math.round((min + (max - min) * fraction) * 100) / 100.0;
    }

    /** The average reading of a station's parameter over [from, to), or NaN where no analyzer of its type measured */
    private double average(JsonObject station, int deviceType, String parameter, long from, long to) throws ParseException {
        long installed = Long.MAX_VALUE;
        for (JsonElement analyzer : station.getAsJsonArray("analyzers")) {
            if (analyzer.getAsJsonObject().get("deviceType").getAsInt() == deviceType) {
                installed = Math.min(installed, new SimpleDateFormat("yyyy-MM-dd")
                        .parse(analyzer.getAsJsonObject().get("installDate").getAsString()).getTime());
            }
        }
        JsonObject range = data.getAsJsonArray("deviceTypes").get(deviceType).getAsJsonObject()
                .getAsJsonObject("params").getAsJsonObject(parameter).getAsJsonObject("range");
        long first = Math.max(from, installed) / MINUTE;
        long last = Math.min(to, System.currentTimeMillis() + 1) / MINUTE;
        double sum = 0;
        for (long minute = first; minute < last; minute++) {
            sum += reading(station.get("id").getAsInt(), parameter, minute,
                    range.get("min").getAsDouble(), range.get("max").getAsDouble());
        }
        return last > first ? sum / (last - first) : Double.NaN;
    }

    /** The station's AQI over the 24 hours before the given time, as value, level and prominent pollutant */
    public Object[] aqiAt(JsonObject station, long time) throws ParseException {
        double aqi = 0;
        String pollutant = "";
        JsonArray deviceTypes = data.getAsJsonArray("deviceTypes");
        for (int type = 0; type < deviceTypes.size(); type++) {
            for (Map.Entry<String, JsonElement> param : deviceTypes.get(type).getAsJsonObject().getAsJsonObject("params").entrySet()) {
                double[] breakpoints = BREAKPOINTS.get(param.getValue().getAsJsonObject().get("name").getAsString());
                // Every pollutant, CO included, is averaged here over the same 24 hours before the
                // time. The Indian national AQI takes an 8-hour value for CO instead.
                double average = breakpoints == null ? Double.NaN : average(station, type, param.getKey(), time - 1440 * MINUTE, time);
                if (!Double.isNaN(average)) {
                    double subIndex = AQI_POINTS[AQI_POINTS.length - 1];
                    for (int i = 1; i < breakpoints.length; i++) {
                        if (average <= breakpoints[i]) {
                            subIndex = AQI_POINTS[i - 1] + (average - breakpoints[i - 1])
                                    * (AQI_POINTS[i] - AQI_POINTS[i - 1]) / (breakpoints[i] - breakpoints[i - 1]);
                            break;
                        }
                    }
                    // A single measured pollutant is enough here to give a value and a prominent
                    // pollutant. The Indian national AQI needs data for at least three pollutants,
                    // one of them PM2.5 or PM10.
                    if (subIndex > aqi || pollutant.isEmpty()) {
                        aqi = subIndex;
                        pollutant = param.getValue().getAsJsonObject().get("name").getAsString();
                    }
                }
            }
        }
        int value = (int) Math.round(aqi);
        int level = pollutant.isEmpty() ? 5 : 0;
        while (!pollutant.isEmpty() && level < 5 && value > AQI_POINTS[level + 1]) {
            level++;
        }
        return new Object[]{value, level, pollutant};
    }

    private JsonObject aqi(JsonObject station, long now) throws ParseException {
        Object[] aqi = aqiAt(station, now);
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.ENGLISH);
        JsonObject answer = new JsonObject();
        answer.addProperty("aqi", (Integer) aqi[0]);
        answer.addProperty("aqiLevel", (Integer) aqi[1]);
        answer.addProperty("prominentPollutant", (String) aqi[2]);
        answer.addProperty("aqiPeriod", format.format(now - 1440 * MINUTE) + " - " + format.format(now));
        JsonArray days = new JsonArray();
        for (int day = 6; day >= 0; day--) {
            long end = now - day * 1440 * MINUTE;
            days.add(point(new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(end), (Integer) (day == 0 ? aqi : aqiAt(station, end))[0]));
        }
        JsonObject trend = new JsonObject();
        trend.add("data", days);
        answer.add("trend", trend);
        return answer;
    }

    private JsonObject report(JsonObject station, String reportType, int deviceType, long start, long end,
                              String[] fullforms) throws ParseException {
        String bucket;
        int field;
        if ("Minute wise".equals(reportType)) {
            bucket = "yyyy-MM-dd HH:mm";
            field = Calendar.MINUTE;
        } else if ("Hour wise".equals(reportType)) {
            bucket = "yyyy-MM-dd HH:00";
            field = Calendar.HOUR_OF_DAY;
        } else if ("Day wise".equals(reportType)) {
            bucket = "yyyy-MM-dd";
            field = Calendar.DATE;
        } else {
            return null;
        }
        SimpleDateFormat labels = new SimpleDateFormat(bucket);
        JsonObject params = data.getAsJsonArray("deviceTypes").get(deviceType).getAsJsonObject().getAsJsonObject("params");
        JsonObject report = new JsonObject();
        for (Map.Entry<String, JsonElement> param : params.entrySet()) {
            String fullform = param.getValue().getAsJsonObject().get("fullform").getAsString();
            if (!Arrays.asList(fullforms).contains(fullform)) {
                continue;
            }
            JsonArray points = new JsonArray();
            Calendar from = Calendar.getInstance();
            from.setTimeInMillis(labels.parse(labels.format(start)).getTime());
            while (from.getTimeInMillis() <= end) {
                Calendar to = (Calendar) from.clone();
                to.add(field, 1);
                double average = average(station, deviceType, param.getKey(), from.getTimeInMillis(),
                        Math.min(to.getTimeInMillis(), end + MINUTE));
                if (!Double.isNaN(average)) {
                    points.add(point(labels.format(from.getTime()), Math.round(average * 100) / 100.0));
                }
                from = to;
            }
            JsonObject series = new JsonObject();
            series.add("data", points);
            report.add(fullform, series);
        }
        return report;
    }

    // ------------------------------------------------------------------ helpers

    private static long time(String value) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(value).getTime();
    }

    private static String[] names(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    private static JsonArray array(String[] items) {
        JsonArray array = new JsonArray();
        for (String item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonArray point(String label, Number value) {
        JsonArray point = new JsonArray();
        point.add(label);
        point.add(value);
        return point;
    }

    private static Response json(JsonElement body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body.toString());
    }

    private static Response status(Response.Status status) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", "{}");
    }
}
