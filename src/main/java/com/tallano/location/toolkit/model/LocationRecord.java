package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.tallano.location.toolkit.util.JsonUtils;
import com.tallano.location.toolkit.util.LocationOptionHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location record read from a server reply; source is taken from the nested position object.
 */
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
    public LocationRecord(JSONObject jSONObject, String id) {
        this.id = id;
        if (jSONObject != null) {
            this.id = jSONObject.optString("id", id);
            JSONObject optJSONObject = jSONObject.optJSONObject("location");
            if (optJSONObject != null) {
                this.location = new LocationResult();
                JSONObject optJSONObject2 = optJSONObject.optJSONObject("address");
                if (optJSONObject2 != null) {
                    this.location.address = new Address(optJSONObject2);
                }
                this.location.timestamp = optJSONObject.optLong("timestamp");
                JSONObject optJSONObject3 = optJSONObject.optJSONObject("position");
                if (optJSONObject3 != null) {
                    this.location.position = new LocationEstimate(optJSONObject3);
                    // source comes from location.position.source.
                    this.source = optJSONObject3.optString("source");
                }
                JSONObject optJSONObject4 = optJSONObject.optJSONObject("place");
                if (optJSONObject4 != null) {
                    Place place = new Place(optJSONObject4);
                    // In service mode 1 a place with a parent becomes sub under that parent as
                    // main; a place without one is main with sub null. In other modes the whole
                    // place goes into place.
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
                JSONArray optJSONArray = optJSONObject.optJSONArray("nearbyPlaces");
                // nearbyPlaces stays null, never an empty list, when the array is missing or
                // empty.
                if (optJSONArray != null && optJSONArray.length() > 0) {
                    this.location.nearbyPlaces = new ArrayList();
                    int i2 = 0;
                    while (i2 < optJSONArray.length()) {
                        // Each entry has its own try, so one malformed entry, for example a
                        // non-object element that fails the cast, is dropped and the rest are
                        // kept.
                        try {
                            JSONObject jSONObject2 = (JSONObject) optJSONArray.opt(i2);
                            if (jSONObject2 != null) {
                                NearbyPlace nearbyPlace = new NearbyPlace();
                                nearbyPlace.name = jSONObject2.optString("name");
                                nearbyPlace.type = jSONObject2.optString("type");
                                JSONArray optJSONArray2 = jSONObject2.optJSONArray("categories");
                                if (optJSONArray2 != null && optJSONArray2.length() > 0) {
                                    nearbyPlace.categories = new ArrayList();
                                    for (int i3 = 0; i3 < optJSONArray2.length(); i3++) {
                                        // A bad category element throws into the entry's catch, so
                                        // the whole nearby place is dropped, not only that
                                        // category.
                                        JSONObject jSONObject3 = (JSONObject) optJSONArray2.opt(i3);
                                        if (jSONObject3 != null) {
                                            Category category = new Category();
                                            category.id = jSONObject3.optInt("id", 0);
                                            category.name = jSONObject3.optString("name");
                                            nearbyPlace.categories.add(category);
                                        }
                                    }
                                }
                                JSONObject optJSONObject5 = jSONObject2.optJSONObject("distance");
                                if (optJSONObject5 != null) {
                                    // Only the straight-line distance is kept.
                                    nearbyPlace.distance = optJSONObject5.optDouble("line");
                                }
                                this.location.nearbyPlaces.add(nearbyPlace);
                            }
                        } catch (Exception e) {
                        }
                        i2++;
                    }
                }
            }
            JSONArray optJSONArray3 = jSONObject.optJSONArray("tags");
            if (optJSONArray3 != null && optJSONArray3.length() > 0) {
                this.tags = new ArrayList();
                for (int i4 = 0; i4 < optJSONArray3.length(); i4++) {
                    // Unlike nearby places, no try guards these casts, so a non-object tag or
                    // event element throws out of the constructor.
                    JSONObject jSONObject4 = (JSONObject) optJSONArray3.opt(i4);
                    if (jSONObject4 != null) {
                        TagInfo tagInfo = new TagInfo(jSONObject4.optString("id"), jSONObject4.optString("name"));
                        this.tags.add(tagInfo);
                    }
                }
            }
            JSONArray optJSONArray4 = jSONObject.optJSONArray("events");
            if (optJSONArray4 != null && optJSONArray4.length() > 0) {
                this.events = new ArrayList();
                for (int i5 = 0; i5 < optJSONArray4.length(); i5++) {
                    JSONObject jSONObject5 = (JSONObject) optJSONArray4.opt(i5);
                    if (jSONObject5 != null) {
                        EventInfo eventInfo = new EventInfo();
                        eventInfo.id = jSONObject5.optString("id");
                        eventInfo.name = jSONObject5.optString("name");
                        eventInfo.type = jSONObject5.optString("type");
                        eventInfo.timestamp = jSONObject5.optLong("timestamp");
                        eventInfo.startTime = jSONObject5.optLong("startTime");
                        eventInfo.endTime = jSONObject5.optLong("endTime");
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
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.putOpt("id", this.id);
            jSONObject.putOpt("source", this.source);
            jSONObject.putOpt("tags", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.tags));
            jSONObject.putOpt("events", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.events));
            jSONObject.putOpt("location", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.location));
        } catch (JSONException e) {
        }
        return jSONObject;
    }
}
