// Written for this project as part of the MongoDB Stitch stand-in (no outside library behind it):
// runs, in this process, the three Stitch server functions the app calls, over the data file
// location_countdowns.json next to this class (on the class path). Each entry of that file is one
// proximity count index shaped like the app's LocationMainModel: _id, count, countdown{…, _id},
// proximity{…, _id, geometry: GeoJSON Polygon}, customLocation. Counts start from the file and are
// kept in memory.
//   GetLiveCountdowns([longitude, latitude])          -> array of the entries whose proximity
//       polygon centre lies within RADIUS_KM of the point, nearest first, with current counts
//   UpdateProximityCountIndexForCountdown([countdownId, proximityId]) -> {_id, count} after adding
//       one to the matching entry (fails when none matches)
//   GetCountsForIndexIds([[indexId, …]])              -> array of {_id, count} for the known ids
package com.mongodb.stitch.stub;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class LocationFunctions {

    static final double RADIUS_KM = 50.0;
    private static final double EARTH_RADIUS_KM = 6371.0;

    private static List<BsonDocument> entries;
    private static final Map<String, Integer> counts = new HashMap<>();

    private LocationFunctions() {
    }

    public static synchronized BsonValue call(String name, List<?> args) {
        load();
        switch (name) {
            case "GetLiveCountdowns":
                return getLiveCountdowns(((Number) args.get(0)).doubleValue(),
                        ((Number) args.get(1)).doubleValue());
            case "UpdateProximityCountIndexForCountdown":
                return updateProximityCountIndex((String) args.get(0), (String) args.get(1));
            case "GetCountsForIndexIds":
                return getCountsForIndexIds((List<?>) args.get(0));
            default:
                throw new IllegalArgumentException("function not found: '" + name + "'");
        }
    }

    private static BsonArray getLiveCountdowns(double longitude, double latitude) {
        final Map<BsonDocument, Double> distances = new IdentityHashMap<>();
        List<BsonDocument> near = new ArrayList<>();
        for (BsonDocument entry : entries) {
            double[] centre = centre(entry.getDocument("proximity").getDocument("geometry"));
            double distance = distanceKm(latitude, longitude, centre[1], centre[0]);
            if (distance <= RADIUS_KM) {
                distances.put(entry, distance);
                near.add(entry);
            }
        }
        near.sort(Comparator.comparingDouble(distances::get));
        BsonArray result = new BsonArray();
        for (BsonDocument entry : near) {
            BsonDocument copy = entry.clone();
            copy.put("count", new BsonInt32(counts.get(indexId(entry))));
            result.add(copy);
        }
        return result;
    }

    private static BsonDocument updateProximityCountIndex(String countdownId, String proximityId) {
        for (BsonDocument entry : entries) {
            if (countdownId.equals(entry.getDocument("countdown").getObjectId("_id").getValue().toHexString())
                    && proximityId.equals(entry.getDocument("proximity").getObjectId("_id").getValue().toHexString())) {
                String id = indexId(entry);
                counts.put(id, counts.get(id) + 1);
                return countDocument(entry);
            }
        }
        throw new IllegalArgumentException("no proximity count index for countdown " + countdownId
                + " at proximity " + proximityId);
    }

    private static BsonArray getCountsForIndexIds(List<?> ids) {
        BsonArray result = new BsonArray();
        for (Object id : ids) {
            for (BsonDocument entry : entries) {
                if (indexId(entry).equals(id)) {
                    result.add(countDocument(entry));
                }
            }
        }
        return result;
    }

    private static BsonDocument countDocument(BsonDocument entry) {
        return new BsonDocument("_id", entry.get("_id"))
                .append("count", new BsonInt32(counts.get(indexId(entry))));
    }

    private static String indexId(BsonDocument entry) {
        return entry.getObjectId("_id").getValue().toHexString();
    }

    /** Mean of the outer ring's corners (the closing point, equal to the first, left out). */
    private static double[] centre(BsonDocument polygon) {
        BsonArray ring = polygon.getArray("coordinates").get(0).asArray();
        int corners = ring.size() - 1;
        double longitude = 0;
        double latitude = 0;
        for (int i = 0; i < corners; i++) {
            BsonArray point = ring.get(i).asArray();
            longitude += point.get(0).asNumber().doubleValue();
            latitude += point.get(1).asNumber().doubleValue();
        }
        return new double[] {longitude / corners, latitude / corners};
    }

    /** Great-circle (haversine) distance. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static void load() {
        if (entries != null) {
            return;
        }
        String json;
        try (InputStream in = LocationFunctions.class.getResourceAsStream("location_countdowns.json")) {
            if (in == null) {
                throw new IllegalStateException("location_countdowns.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            json = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read location_countdowns.json", e);
        }
        List<BsonDocument> loaded = new ArrayList<>();
        for (BsonValue value : BsonArray.parse(json)) {
            BsonDocument entry = value.asDocument();
            loaded.add(entry);
            counts.put(indexId(entry), entry.getNumber("count").intValue());
        }
        entries = loaded;
    }
}
