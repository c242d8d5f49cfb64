// Stands in for the app's web API: the stations, towns and stored state (favorites, reported
// prices, short URLs) of BackendServer, and the JSON answers computed from them.
package com.pelnonix.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StationData {
    static final double REACH_MILES = 25;
    // Grade names of the data file and of the app's JSON keys (final_<grade>_fuel_price).
    static final String[] GRADES = {"regular", "mid", "premium", "diesel"};

    record Price(double value, long time, String source) {}

    final JSONObject data;
    final List<JSONObject> stations = new ArrayList<>();
    final Map<String, Map<String, Price>> reports = new HashMap<>();
    final Map<String, Map<String, String>> favorites = new HashMap<>();
    final Map<String, String> shortUrls = new HashMap<>();
    final long loadedAt = System.currentTimeMillis();

    StationData(String json) throws JSONException {
        data = new JSONObject(json);
        JSONArray a = data.getJSONArray("stations");
        for (int i = 0; i < a.length(); i++) {
            stations.add(a.getJSONObject(i));
        }
    }

    JSONObject station(String ypid) {
        for (JSONObject st : stations) {
            if (st.optString("ypid").equals(ypid)) return st;
        }
        return null;
    }

    /** The town whose name or zip code the place text holds, or null. */
    JSONObject town(String place) {
        JSONArray towns = data.optJSONArray("towns");
        String p = place.toLowerCase(Locale.US);
        for (int i = 0; i < towns.length(); i++) {
            JSONObject t = towns.optJSONObject(i);
            if (p.contains(t.optString("name").toLowerCase(Locale.US))) return t;
            JSONArray zips = t.optJSONArray("zip");
            for (int j = 0; j < zips.length(); j++) {
                if (p.contains(zips.optString(j))) return t;
            }
        }
        return null;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    static double miles(double[] c, JSONObject st) {
        return miles(c[0], c[1], st.optDouble("latitude"), st.optDouble("longitude"));
    }

    /** Current prices of a station: the data file's, each replaced by a later user report. */
    Map<String, Price> prices(JSONObject st) {
        Map<String, Price> m = new LinkedHashMap<>();
        JSONObject p = st.optJSONObject("prices");
        long time = loadedAt - st.optLong("updated_minutes_ago") * 60000L;
        for (String g : GRADES) {
            if (p.optDouble(g, 0) > 0) m.put(g, new Price(p.optDouble(g), time, "OPIS"));
        }
        m.putAll(reports.getOrDefault(st.optString("ypid"), Map.of()));
        return m;
    }

    /** Whether the station fits the brand query q, the f[] filters and the fq grade filter. */
    boolean matches(JSONObject st, String q, List<String> filters, String fq) {
        if (q != null && !q.isEmpty() && !q.equalsIgnoreCase("gas station")) {
            String ql = q.toLowerCase(Locale.US);
            if (!ql.contains(st.optString("brand").toLowerCase(Locale.US))
                    && !st.optString("name").toLowerCase(Locale.US).contains(ql)) return false;
        }
        for (String f : filters) {
            if (f.startsWith("uber_service:") && !has(st.optJSONArray("services"), f.substring(13))) return false;
            if (f.equals("24_hours:1") && !st.optString("hours").equals("24 Hours")) return false;
        }
        if (fq != null) {
            String g = fq.startsWith("MID_GRADE") ? "mid" : fq.substring(0, Math.max(0, fq.indexOf('_'))).toLowerCase(Locale.US);
            if (!prices(st).containsKey(g)) return false;
        }
        return true;
    }

    /**
     * Listing objects in the shape GasStation.parse reads; center may be null (no distance). Each
     * price's indicator (Best..Worst) is its rank among the same grade's prices in peers.
     */
    JSONArray listings(List<JSONObject> sts, List<JSONObject> peers, double[] center, String requestId) throws JSONException {
        Map<String, List<Double>> byGrade = new HashMap<>();
        for (JSONObject st : peers) {
            prices(st).forEach((g, p) -> byGrade.computeIfAbsent(g, k -> new ArrayList<>()).add(p.value()));
        }
        byGrade.values().forEach(l -> l.sort(null));
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray out = new JSONArray();
        for (JSONObject st : sts) {
            String hours = st.optString("hours");
            JSONObject features = new JSONObject().put("uber_service", st.optJSONArray("services"));
            JSONObject o = new JSONObject()
                    .put("ypid", st.optString("ypid")).put("listing_id", st.optString("ypid"))
                    .put("impression_id", requestId + "-" + out.length()).put("request_id", requestId)
                    .put("srid", requestId).put("name", st.optString("name")).put("address", st.optString("address"))
                    .put("city", st.optString("city")).put("state", st.optString("state")).put("zip", st.optString("zip"))
                    .put("phone", st.optString("phone")).put("latitude", st.optDouble("latitude"))
                    .put("longitude", st.optDouble("longitude")).put("mappable", true)
                    .put("heading_text", "Gas Stations").put("display_categories", new JSONArray().put("Gas Stations"))
                    .put("is_paid", st.optBoolean("sponsored")).put("open24_hours", hours.equals("24 Hours"))
                    .put("hours", new JSONObject()
                            .put("today", new JSONObject().put("hours", new JSONArray().put(new JSONArray().put("Today").put(hours))))
                            .put("details", new JSONArray().put(new JSONObject().put("label", "Mon - Sun")
                                    .put("hours", new JSONArray().put(new JSONArray().put("Mon - Sun").put(hours))))))
                    .put("features", features);
            if (hours.equals("24 Hours")) o.put("open_now", "true");
            if (center != null) o.put("distance", Math.round(miles(center, st) * 100) / 100.0);
            for (Map.Entry<String, Price> e : prices(st).entrySet()) {
                String k = "final_" + e.getKey() + "_fuel_";
                Price p = e.getValue();
                features.put(k + "price", new JSONArray().put(String.valueOf(p.value())))
                        .put(k + "price_time", new JSONArray().put(fmt.format(new Date(p.time()))))
                        .put(k + "price_source", new JSONArray().put(p.source()));
                List<Double> all = byGrade.get(e.getKey());
                int rank = all.size() < 2 ? 2 : Math.min(4, all.indexOf(p.value()) * 5 / all.size());
                o.put(k + "indicator", new String[] {"Best", "Great", "Good", "Bad", "Worst"}[rank]);
            }
            out.put(o);
        }
        return out;
    }

    /** v2/consumer/search (and /voice): stations within reach of lat/lon or of the town in g. */
    JSONObject search(Map<String, List<String>> p, boolean voice) throws JSONException {
        String requestId = UUID.randomUUID().toString();
        double[] center = point(p);
        JSONObject town = null;
        if (center == null && p.containsKey("g") && (town = town(first(p, "g"))) != null) {
            center = new double[] {town.optDouble("latitude"), town.optDouble("longitude")};
        }
        String q = first(p, "q");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject st : stations) {
            if (center != null && miles(center, st) <= REACH_MILES
                    && matches(st, q, p.getOrDefault("f[]", List.of()), first(p, "fq"))) hits.add(st);
        }
        final double[] c = center;
        hits.sort(Comparator.comparingDouble(st -> miles(c, st)));
        int total = hits.size();
        List<JSONObject> page = hits.subList(0, Math.min(total, Integer.parseInt(first(p, "h", "10"))));
        List<JSONObject> sponsored = new ArrayList<>();
        for (JSONObject st : hits) {
            if (st.optBoolean("sponsored")) sponsored.add(st);
        }
        JSONObject out = new JSONObject()
                .put("request_id", requestId).put("search_type", "CATEGORY_SEARCH")
                .put("search_result", new JSONObject().put("business_listings", listings(page, hits, center, requestId)))
                .put("iyp_business_listings", listings(sponsored, hits, center, requestId))
                .put("search_metadata", new JSONObject().put("relevant_count", total).put("searched_term", q)
                        .put("search_radius", String.valueOf(REACH_MILES))
                        .put("original_request", new JSONObject().put("q", q)));
        if (voice && town != null) {
            out.put("geo_location", new JSONObject().put("latitude", center[0]).put("longitude", center[1])
                    .put("city", town.optString("name")).put("state", town.optString("state"))
                    .put("zip", town.optJSONArray("zip"))
                    .put("canonical_description", town.optString("name") + ", " + town.optString("state")));
        }
        return out;
    }

    /** v2/hypersuggest/locations: towns whose name starts with q or has a word starting with q. */
    JSONObject suggestions(String q) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray towns = data.optJSONArray("towns");
        String ql = q == null ? "" : q.toLowerCase(Locale.US).trim();
        for (int i = 0; i < towns.length(); i++) {
            JSONObject t = towns.optJSONObject(i);
            String name = t.optString("name").toLowerCase(Locale.US);
            if (!ql.isEmpty() && (name.startsWith(ql) || name.contains(" " + ql))) {
                // "City,ST" without a space: SearchActivity splits it on the comma, untrimmed.
                out.put(new JSONObject().put("suggestion", t.optString("name") + "," + t.optString("state"))
                        .put("centroid", t.optDouble("latitude") + "," + t.optDouble("longitude")));
            }
        }
        return new JSONObject().put("suggestions", out);
    }

    /** v2/my_book/collections/<c>: the vrid's favorites ("all", or those added to c). */
    JSONObject collection(String c, Map<String, List<String>> p) throws JSONException {
        List<JSONObject> sts = new ArrayList<>();
        favorites.getOrDefault(first(p, "vrid"), Map.of()).forEach((ypid, coll) -> {
            if (c.equals("all") || c.equals(coll)) sts.add(station(ypid));
        });
        double[] center = point(p);
        if (center != null && "distance".equals(first(p, "s"))) sts.sort(Comparator.comparingDouble(st -> miles(center, st)));
        List<JSONObject> page = sts.subList(0, Math.min(Integer.parseInt(first(p, "h", "100")), sts.size()));
        return new JSONObject().put("collection", c).put("businesses", listings(page, sts, center, UUID.randomUUID().toString()));
    }

    /** POST v2/fuel/prices: stores prices[regular|mid_grade|premium|diesel] for ypid, now. */
    JSONObject report(Map<String, List<String>> p) throws JSONException {
        String ypid = first(p, "ypid");
        Map<String, Price> m = reports.computeIfAbsent(ypid, k -> new HashMap<>());
        JSONObject stored = new JSONObject();
        String[] keys = {"regular", "mid_grade", "premium", "diesel"};
        for (int i = 0; i < keys.length; i++) {
            String v = first(p, "prices[" + keys[i] + "]");
            if (v != null) {
                double price = Double.parseDouble(v.replace(',', '.'));
                m.put(GRADES[i], new Price(price, System.currentTimeMillis(), "user"));
                stored.put(GRADES[i], price);
            }
        }
        return new JSONObject().put("ypid", ypid).put("type", first(p, "prices[type]")).put("prices", stored);
    }

    static boolean has(JSONArray a, String value) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optString(i).equalsIgnoreCase(value)) return true;
        }
        return false;
    }

    /** The lat/lon parameters, or null when either is missing or empty. */
    static double[] point(Map<String, List<String>> p) {
        String lat = first(p, "lat", ""), lon = first(p, "lon", "");
        return lat.isEmpty() || lon.isEmpty() ? null : new double[] {Double.parseDouble(lat), Double.parseDouble(lon)};
    }

    static String first(Map<String, List<String>> p, String key) {
        return first(p, key, null);
    }

    static String first(Map<String, List<String>> p, String key, String dflt) {
        List<String> v = p.get(key);
        return v == null || v.isEmpty() ? dflt : v.get(0);
    }
}
