/*
 * Holds one resolved location record: an id, a LocationResult with address, position, place and
 * nearby places, plus tags, events and the position's source. The JSON constructor fills it from a
 * response body and reads the global service mode to decide how a place is stored. makeJSONObject
 * writes each part back through its own serializer.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.tallano.location.toolkit.util.JsonUtils;
import com.tallano.location.toolkit.util.LocationOptionHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationRecord implements MakeJSONObject, Serializable {
    public String id;
    public LocationResult location;
    public List<EventInfo> events;
    public List<TagInfo> tags;
    public String source;

    public LocationRecord(String id) {
        this.id = id;
    }

    /**
     * id is the body's, else the given one; a null object leaves every other field null.
     */
    public LocationRecord(JSONObject json, String id) {
        this.id = id;
        if (json != null) {
            // An id present in the body, even an empty one, takes the place of the argument.
            this.id = json.optString("id", id);
            JSONObject locationJson = json.optJSONObject("location");
            if (locationJson != null) {
                this.location = new LocationResult();
                JSONObject addressJson = locationJson.optJSONObject("address");
                if (addressJson != null) {
                    this.location.address = new Address(addressJson);
                }
                // A missing timestamp reads as 0.
                this.location.timestamp = locationJson.optLong("timestamp");
                JSONObject positionJson = locationJson.optJSONObject("position");
                if (positionJson != null) {
                    // Parsing of the position is handed to LocationEstimate; a position without a
                    // point keeps that class's defaults, but source is still read from the same
                    // object here.
                    this.location.position = new LocationEstimate(positionJson);
                    // source comes from location.position.source.
                    this.source = positionJson.optString("source");
                }
                JSONObject placeJson = locationJson.optJSONObject("place");
                if (placeJson != null) {
                    Place place = new Place(placeJson);
                    // The mode is read from the LocationOptionHolder singleton at parse time. With
                    // serviceMode 1, a place that has a parent is split, so the parent becomes
                    // main and the place itself becomes sub; a place with no parent becomes main
                    // with sub null. Any other mode stores the place whole in place and leaves
                    // main and sub unset.
                    if (LocationOptionHolder.getInstance().getOption().serviceMode == 1) {
                        if (place.parent != null) {
                            this.location.main = place.parent;
                            this.location.sub = place;
                        } else {
                            this.location.main = place;
                            this.location.sub = null;
                        }
                    } else {
                        this.location.place = place;
                    }
                }
                JSONArray nearbyPlacesJson = locationJson.optJSONArray("nearbyPlaces");
                if (nearbyPlacesJson != null && nearbyPlacesJson.length() > 0) {
                    this.location.nearbyPlaces = new ArrayList<>();
                    int i = 0;
                    while (i < nearbyPlacesJson.length()) {
                        // Each entry has its own try, so a non-object entry or a failing category
                        // drops only that entry; the loop still moves on because i++ sits after
                        // the catch.
                        try {
                            JSONObject nearbyPlaceJson = (JSONObject) nearbyPlacesJson.opt(i);
                            if (nearbyPlaceJson != null) {
                                NearbyPlace nearbyPlace = new NearbyPlace();
                                nearbyPlace.name = nearbyPlaceJson.optString("name");
                                nearbyPlace.type = nearbyPlaceJson.optString("type");
                                JSONArray categoriesJson = nearbyPlaceJson.optJSONArray("categories");
                                if (categoriesJson != null && categoriesJson.length() > 0) {
                                    nearbyPlace.categories = new ArrayList<>();
                                    // A category entry that is not an object throws inside the
                                    // entry's try and drops the whole nearby place, not just that
                                    // category.
                                    for (int j = 0; j < categoriesJson.length(); j++) {
                                        JSONObject categoryJson = (JSONObject) categoriesJson.opt(j);
                                        if (categoryJson != null) {
                                            Category category = new Category();
                                            category.id = categoryJson.optInt("id", 0);
                                            category.name = categoryJson.optString("name");
                                            nearbyPlace.categories.add(category);
                                        }
                                    }
                                }
                                JSONObject distanceJson = nearbyPlaceJson.optJSONObject("distance");
                                if (distanceJson != null) {
                                    // Only the straight-line distance is taken; optDouble gives
                                    // NaN when line is missing.
                                    nearbyPlace.distance = distanceJson.optDouble("line");
                                }
                                this.location.nearbyPlaces.add(nearbyPlace);
                            }
                        } catch (Exception e) {
                        }
                        i++;
                    }
                }
            }
            // Tags and events stay null, not empty lists, when their arrays are missing or empty.
            JSONArray tagsJson = json.optJSONArray("tags");
            if (tagsJson != null && tagsJson.length() > 0) {
                this.tags = new ArrayList<>();
                for (int i = 0; i < tagsJson.length(); i++) {
                    JSONObject tagJson = (JSONObject) tagsJson.opt(i);
                    if (tagJson != null) {
                        TagInfo tagInfo = new TagInfo(tagJson.optString("id"), tagJson.optString("name"));
                        this.tags.add(tagInfo);
                    }
                }
            }
            JSONArray eventsJson = json.optJSONArray("events");
            if (eventsJson != null && eventsJson.length() > 0) {
                this.events = new ArrayList<>();
                for (int i = 0; i < eventsJson.length(); i++) {
                    JSONObject eventJson = (JSONObject) eventsJson.opt(i);
                    if (eventJson != null) {
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.id = eventJson.optString("id");
                        eventInfo.name = eventJson.optString("name");
                        eventInfo.type = eventJson.optString("type");
                        eventInfo.timestamp = eventJson.optLong("timestamp");
                        eventInfo.startTime = eventJson.optLong("startTime");
                        eventInfo.endTime = eventJson.optLong("endTime");
                        this.events.add(eventInfo);
                    }
                }
            }
        }
    }

    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        // putOpt leaves out a null id or source, so a record built from a null body with a null id
        // writes neither.
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", this.id);
            json.putOpt("source", this.source);
            json.putOpt("tags", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.tags));
            json.putOpt("events", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.events));
            json.putOpt("location", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.location));
        } catch (JSONException e) {
        }
        return json;
    }
}
