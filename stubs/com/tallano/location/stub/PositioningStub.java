package com.tallano.location.stub;

import com.tallano.location.toolkit.util.CoordTransform;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local stand-in for the positioning service, which can't be had: an HTTP server on 127.0.0.1.
 * It reads requests off a plain socket, one at a time, because the SDK's trace URL carries raw
 * braces in its query, which com.sun.net.httpserver refuses (400) before any handler runs.
 * Every request is a POST (gzip bodies are unpacked; the query string carries access_key).
 * A path containing "verify" is the licence check and is always refused (403); a path containing
 * "report" takes the SDK's location reports (200); any other path is the trace URL: a body with a
 * non-empty "sensorDatas" array is a sensor upload (200), else it is a location report, located
 * from the GNSS fix, else the known Wi-Fi/Bluetooth transmitters, else the known cell
 * (stubs/transmitters.json), with nearby places, place and address from stubs/places.json.
 */
public class PositioningStub {
    private static final double EARTH_RADIUS_M = 6371000.0;
    /** Places further than this from the point are not listed as nearby. */
    private static final double NEARBY_RANGE_M = 50000.0;
    private static final double WIFI_ACCURACY_M = 30.0;
    private static final double CELL_ACCURACY_M = 500.0;

    public volatile int locateCount;
    public volatile int reportCount;
    public volatile int sensorCount;
    public volatile int verifyCount;
    public volatile String lastSensorBody;

    private final ServerSocket server;
    /** Lower-case MAC -> {longitude, latitude} in GCJ-02. */
    private final Map<String, double[]> transmitters = new HashMap<>();
    /** "mcc/mnc/lac/cid" -> {longitude, latitude} in GCJ-02. */
    private final Map<String, double[]> cells = new HashMap<>();
    private final JSONArray places;

    private PositioningStub(ServerSocket server, JSONObject data, JSONArray places) throws JSONException {
        this.server = server;
        this.places = places;
        JSONArray list = data.getJSONArray("transmitters");
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            transmitters.put(t.getString("mac").toLowerCase(), lngLat(t));
        }
        list = data.getJSONArray("cells");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            cells.put(cellKey(c), lngLat(c));
        }
    }

    public static PositioningStub start(int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(readFile("stubs/transmitters.json"));
        JSONArray places = new JSONArray(readFile("stubs/places.json"));
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        PositioningStub stub = new PositioningStub(server, data, places);
        Thread thread = new Thread(stub::serve, "positioning-stub");
        thread.setDaemon(true);
        thread.start();
        return stub;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(10000);
                handle(socket);
            } catch (IOException | RuntimeException e) {
                // stopped, or the client went away: serve the next one
            }
        }
    }

    public static void main(String[] args) throws Exception {
        PositioningStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Positioning stand-in at http://127.0.0.1:" + stub.port()
                + "/ (trace: any other path, reports: /report, verification: /verify, always refused)");
        Thread.currentThread().join();
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String path = readLine(in).split(" ")[1].split("\\?")[0];
        int length = 0;
        boolean gzip = false;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String[] header = line.split(":", 2);
            if (header[0].trim().equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(header[1].trim());
            } else if (header[0].trim().equalsIgnoreCase("Content-Encoding")) {
                gzip = header[1].trim().equalsIgnoreCase("gzip");
            }
        }
        byte[] raw = in.readNBytes(length);
        int code = 200;
        String answer = "{}";
        try {
            String body = readBody(raw, gzip);
            if (path.contains("verify")) {
                verifyCount++;
                code = 403;
                answer = "{\"error\":\"verification refused\"}";
            } else if (path.contains("report")) {
                reportCount++;
            } else {
                JSONObject report = new JSONObject(body);
                JSONArray sensorDatas = report.optJSONArray("sensorDatas");
                if (sensorDatas != null && sensorDatas.length() > 0) {
                    lastSensorBody = body;
                    sensorCount++;
                } else {
                    locateCount++;
                    answer = locate(report).toString();
                }
            }
        } catch (Exception e) {
            code = 400;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json"
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private JSONObject locate(JSONObject report) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject observed = report.optJSONObject("location");
        if (observed == null) {
            observed = new JSONObject();
        }
        // {longitude, latitude, altitude, accuracy} in GCJ-02
        double[] point = null;
        String source = null;

        JSONObject gnss = observed.optJSONObject("gnss");
        JSONObject fix = gnss == null ? null : gnss.optJSONObject("point");
        if (fix != null) {
            Double[] gcj = CoordTransform.wgs84ToGcj02(fix.getDouble("longitude"), fix.getDouble("latitude"));
            point = new double[] {gcj[0], gcj[1], fix.optDouble("altitude", 0), gnss.optDouble("accuracy", 0)};
            source = "gnss";
        }
        if (point == null) {
            double[] sum = new double[3];
            int wifis = addTransmitters(observed.optJSONArray("wifis"), sum);
            int bluetooths = addTransmitters(observed.optJSONArray("bluetooths"), sum);
            if (wifis + bluetooths > 0) {
                point = new double[] {sum[0] / sum[2], sum[1] / sum[2], 0, WIFI_ACCURACY_M};
                source = wifis > 0 ? "wifi" : "bluetooth";
            }
        }
        JSONArray cellulars = observed.optJSONArray("cellulars");
        for (int i = 0; point == null && cellulars != null && i < cellulars.length(); i++) {
            double[] cell = cells.get(cellKey(cellulars.getJSONObject(i)));
            if (cell != null) {
                point = new double[] {cell[0], cell[1], 0, CELL_ACCURACY_M};
                source = "cell";
            }
        }

        JSONObject location = new JSONObject().put("timestamp", now);
        JSONObject answer = new JSONObject().put("id", UUID.randomUUID().toString()).put("location", location);
        if (point == null) {
            return answer;
        }
        location.put("position", new JSONObject()
                .put("point", new JSONObject().put("longitude", point[0]).put("latitude", point[1]).put("altitude", point[2]))
                .put("accuracy", point[3])
                .put("source", source)
                .put("timestamp", now)
                .put("spatialReference", "gcj02"));

        List<JSONObject> nearby = new ArrayList<>();
        JSONObject inside = null;
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double[] center = lngLat(place.getJSONObject("center"));
            double distance = distance(point[0], point[1], center[0], center[1]);
            double radius = place.getDouble("radius");
            // the smallest place holding the point is the one the point is in
            if (distance <= radius && (inside == null || radius < inside.getDouble("radius"))) {
                inside = place;
            }
            if (distance <= NEARBY_RANGE_M) {
                nearby.add(new JSONObject()
                        .put("name", place.getString("name"))
                        .put("type", place.getString("type"))
                        .put("categories", new JSONArray().put(place.getJSONObject("category")))
                        .put("distance", new JSONObject().put("line", distance)));
            }
        }
        nearby.sort(Comparator.comparingDouble(n -> n.optJSONObject("distance").optDouble("line")));
        location.put("nearbyPlaces", new JSONArray(nearby));
        if (inside != null) {
            location.put("place", new JSONObject()
                    .put("id", inside.getString("id"))
                    .put("name", inside.getString("name"))
                    .put("type", inside.getString("type"))
                    .put("category", inside.getJSONObject("category"))
                    .putOpt("parent", inside.optJSONObject("parent")));
            location.put("address", inside.getJSONObject("address"));
        }
        return answer;
    }

    /**
     * Adds the known transmitters of the list to sum {weighted lng, weighted lat, weight}; returns
     * how many were known. A stronger signal (smaller magnitude) weighs more.
     */
    private int addTransmitters(JSONArray observations, double[] sum) throws JSONException {
        int known = 0;
        for (int i = 0; observations != null && i < observations.length(); i++) {
            JSONObject observation = observations.getJSONObject(i);
            double[] position = transmitters.get(observation.optString("macAddress").toLowerCase());
            if (position != null) {
                double weight = Math.max(1, 100 - Math.abs(observation.optInt("signalStrength")));
                sum[0] += position[0] * weight;
                sum[1] += position[1] * weight;
                sum[2] += weight;
                known++;
            }
        }
        return known;
    }

    private static String cellKey(JSONObject cell) {
        return cell.optLong("mcc") + "/" + cell.optLong("mnc") + "/" + cell.optLong("lac") + "/" + cell.optLong("cid");
    }

    private static double[] lngLat(JSONObject json) throws JSONException {
        return new double[] {json.getDouble("longitude"), json.getDouble("latitude")};
    }

    /** Great-circle (haversine) distance in metres. */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }

    private static String readBody(byte[] raw, boolean gzip) throws IOException {
        InputStream in = new ByteArrayInputStream(raw);
        if (gzip) {
            in = new GZIPInputStream(in);
        }
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
