/*
 * Location result that extends android.location.Location and adds address, scene, place, tag and
 * nearby-place data, filled from a LocationRecord, from a Bundle holding serialized record bytes,
 * or from another Location. Address getters fall back to "" when address is null, and each Place
 * getter copies its Place into a new WzPlace on every call. Parcel support writes the base
 * Location data first and then the extra fields in a fixed order, which CREATOR reads back in that
 * same order. Java serialization goes through that parcel form: writeReplace stores the marshalled
 * bytes and SerializedForm.readResolve rebuilds the object through CREATOR.
 */
package com.tallano.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.Address;
import com.tallano.location.toolkit.model.LocationRecord;
import com.tallano.location.toolkit.model.NearbyPlace;
import com.tallano.location.toolkit.model.Place;
import com.tallano.location.toolkit.model.TagInfo;
import com.tallano.location.toolkit.util.SerializationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位结果类，用来做为定位定位结果的封装。 其中的方法主要继承于Android系统中的Location类。
 */
public final class WzLocation extends Location implements Serializable, Cloneable {
    /**
     * Stays 0 unless a record position supplies a value; the LocationRecord constructor skips zero
     * values, so 0 also means "not given".
     */
    private float confidence = 0.0f;
    // 地址信息
    private Address address = new Address();
    private Place subScene;
    private Place mainScene;
    private Place place;

    // 用户场景标签列表
    private List<WzTag> tags;
    /**
     * Null unless the source record has at least one nearby place.
     */
    private List<WzPlace> nearbyPlaces;
    // 结果id
    private String id = "";
    private String source;
    private List<WzPlace> businessAreas;

    public WzLocation() {
        // Every constructor except the Location copy constructor sets "WZ" as the provider, which
        // getProvider returns.
        super("WZ");
    }

    /**
     * These overrides only delegate to Location, so values given through the Location setters come
     * back unchanged.
     */
    @Override
    public double getLatitude() {
        return super.getLatitude();
    }

    @Override
    public double getLongitude() {
        return super.getLongitude();
    }

    @Override
    public double getAltitude() {
        return super.getAltitude();
    }

    /**
     * 可信度
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * 返回定位精度，单位：米
     * @return 米
     */
    @Override
    public float getAccuracy() {
        return super.getAccuracy();
    }

    @Override
    public float getBearing() {
        return super.getBearing();
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    @Override
    public String getProvider() {
        return super.getProvider();
    }

    /**
     * 获取地址详细描述
     * @return 地址详细描述
     */
    public String getAddress() {
        // Returns "" only when address is null; otherwise it returns address.name, which may
        // itself be null.
        return address != null ? address.name : "";
    }

    /**
     * 获取地址详细描述信息
     */
    public String getAddressDescription() {
        return address != null ? address.description : "";
    }

    /**
     * 获取国家
     */
    public String getCountry() {
        return address != null ? address.country : "";
    }

    public String getCountryCode() {
        return address != null ? address.countryCode : "";
    }

    /**
     * 获取省份code
     */
    public String getProvinceCode() {
        return address != null ? address.provinceCode : "";
    }

    /**
     * 获取省份
     */
    public String getProvince() {
        return address != null ? address.province : "";
    }

    /**
     * 获取城市名字
     */
    public String getCity() {
        return address != null ? address.city : "";
    }

    /**
     * 获取城市code
     */
    public String getCityCode() {
        return address != null ? address.cityCode : "";
    }

    /**
     * 获取区县
     */
    public String getDistrict() {
        return address != null ? address.district : "";
    }

    /**
     * 获取区县code
     */
    public String getDistrictCode() {
        return address != null ? address.districtCode : "";
    }

    /**
     * 获取乡镇
     */
    public String getTownship() {
        return address != null ? address.township : "";
    }

    /**
     * 获取街道
     */
    public String getStreet() {
        return address != null ? address.street : "";
    }

    /**
     * 获取门牌
     */
    public String getHouseNumber() {
        return address != null ? address.houseNumber : "";
    }

    /**
     * 获取当前位置所在的边界区域
     */
    public WzPlace getBoundingArea(){
       try{
           // A null address throws inside the try and ends in the null return, as does any other
           // failure while building the WzPlace.
           if(address.boundingArea==null)return null;
           // A bounding area without a category gets category id 0 and name "".
           return  new WzPlace(address.boundingArea.id,
                   address.boundingArea.name,
                   address.boundingArea.category != null ? address.boundingArea.category.id : 0,
                   address.boundingArea.category != null ? address.boundingArea.category.name : "",
                   address.boundingArea.type);
       }catch (Throwable e){

       }
       return null;
    }

    public String getRoom() {
        return address != null ? address.room : "";
    }

    /**
     * 获取楼层
     */
    public String getFloor() {
        return address != null ? address.floor : "";
    }

    /**
     * 获取楼宇id
     */
    public String getBuildingId() {
        // Both address and building must be present; otherwise "" is returned.
        return address != null && address.building != null ? address.building.id : "";
    }

    /**
     *  获取楼宇名称
     */
    public String getBuildingName() {
        return address != null && address.building != null ? address.building.name : "";
    }

    /**
     * 商圈信息
     */
    public List<WzPlace> getBusinessAreas() {
        return businessAreas;
    }

    /**
     * 标签
     */
    public List<WzTag> getTags() {
        return tags;
    }

    public List<WzPlace> getNearbyPlaces() {
        return nearbyPlaces;
    }

    /**
     * 获取定位结果id
     */
    public String getId() {
        // Null and "" both come back as "".
        return TextUtils.isEmpty(id) ? "" : id;
    }

    /**
     * 邮编
     */
    public String getPostCode() {
        return address != null ? address.postCode : "";
    }

    /**
     * 已废弃，与getSubScene相同
     */
    @Deprecated
    public WzPlace getScenario() {
        // Same body as getSubScene; each call builds a new WzPlace from subScene.
        try {
            return subScene != null ?
                    new WzPlace(subScene.id,
                            subScene.name,
                            subScene.category == null ? 0 : subScene.category.id,
                            subScene.category == null ? "" : subScene.category.name,
                            subScene.type) : null;
        }catch (Throwable e) {

        }
        return null;
    }
    /**
     * 获取地点的信息，包含id、名称、类别等信息
     * @return 地点
     */
    public WzPlace getPlace() {
        try {
            // A missing category gives id 0 and name ""; callers get null both when place is unset
            // and when copying it fails.
            return place != null ?
                    new WzPlace(place.id,
                            place.name,
                            place.category == null ? 0 : place.category.id,
                            place.category == null ? "" : place.category.name,
                            place.type) : null;
        }catch (Throwable e) {
            return null;
        }
    }
    /**
     * 获取子场景
     */
    public WzPlace getSubScene() {
        try {
            // Each call builds a new WzPlace, so changing the returned object does not touch the
            // stored Place.
            return subScene != null ?
                    new WzPlace(subScene.id,
                            subScene.name,
                            subScene.category == null ? 0 : subScene.category.id,
                            subScene.category == null ? "" : subScene.category.name,
                            subScene.type) : null;
        }catch (Throwable e) {

        }
        return null;
    }


    /**
     * 获取主场景
     */
    public WzPlace getMainScene() {
        try {
            return mainScene != null ?
                    new WzPlace(mainScene.id,
                            mainScene.name,
                            mainScene.category == null ? 0 : mainScene.category.id,
                            mainScene.category == null ? "" : mainScene.category.name,
                            mainScene.type) : null;
        }catch (Throwable e) {

        }
        return null;
    }


    /**
     * 获取定位来源
     */
    public String getSource() {
        return source;
    }

    void setSource(String source) {
        this.source = source;
    }

    /**
     * Reads a parcel written by writeToParcel; the reads must follow the writes one for one in
     * type and position, or every later field is read from the wrong bytes.
     */
    public static final Parcelable.Creator<WzLocation> CREATOR = new Parcelable.Creator<WzLocation>() {
        @Override
        @SuppressWarnings("unchecked")
        public WzLocation createFromParcel(Parcel in) {
            // Base Location data first, then the fields in the order writeToParcel adds them.
            Location location = Location.CREATOR.createFromParcel(in);
            // The Location copy constructor carries over the base fields, including the provider
            // written in the parcel.
            WzLocation wzLocation = new WzLocation(location);
            // Adding a field means adding a read here and a write in writeToParcel at the same
            // position.
            wzLocation.confidence = in.readFloat();
            wzLocation.address = (Address) in.readSerializable();
            wzLocation.subScene = (Place) in.readSerializable();
            wzLocation.mainScene = (Place) in.readSerializable();
            wzLocation.place = (Place) in.readSerializable();
            // The casts are unchecked, so list element types are not verified at this point.
            wzLocation.tags = (List<WzTag>) in.readSerializable();
            wzLocation.nearbyPlaces = (List<WzPlace>) in.readSerializable();
            // readString can return null; getId maps that to "".
            wzLocation.id = in.readString();
            wzLocation.source = in.readString();
            return wzLocation;
        }

        @Override
        public WzLocation[] newArray(int size) {
            // Required by Parcelable.Creator for typed arrays; the slots start as null.
            return new WzLocation[size];
        }
    };

    @Override
    public WzLocation clone() {
        // super.clone copies all fields; set then gives the clone its own copy of the base
        // Location data, as the Location copy constructor does.
        WzLocation wzLocation = null;
        try{
            // Any exception here leaves wzLocation null, and null is what the caller receives.
            wzLocation = (WzLocation) super.clone();
            wzLocation.set(this);
        }catch (Throwable e){}

        return wzLocation;
    }

    /**
     * Location is not Serializable and has no no-argument constructor, so a WzLocation is written
     * to object streams as its parcel and read back through CREATOR.
     */
    private Object writeReplace() {
        // Parcel.obtain takes a parcel from the shared pool, so it is recycled after use.
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // The marshalled bytes are the only data the serialized form keeps.
        SerializedForm form = new SerializedForm(parcel.marshall());
        // marshall has already returned the byte array, so the parcel can go back to the pool.
        parcel.recycle();
        return form;
    }

    /**
     * Stands in for WzLocation in object streams and turns back into one in readResolve.
     */
    private static final class SerializedForm implements Serializable {
        private final byte[] parcel;

        SerializedForm(byte[] parcel) {
            this.parcel = parcel;
        }

        private Object readResolve() {
            Parcel in = Parcel.obtain();
            in.unmarshall(parcel, 0, parcel.length);
            // unmarshall leaves the read position after the data, so it is reset to 0 before
            // CREATOR reads.
            in.setDataPosition(0);
            WzLocation wzLocation = CREATOR.createFromParcel(in);
            // Recycled only after CREATOR has read every field.
            in.recycle();
            return wzLocation;
        }
    }

    /**
     * Copies only the base Location data; the added fields keep their defaults.
     */
    public WzLocation(Location source) {
        super(source);
    }

    /**
     * Builds from a LocationRecord. The whole body sits in a try that swallows every Throwable, so
     * a failure part way leaves the fields set up to that point.
     */
    public WzLocation(LocationRecord source) {
        super("WZ");
        try{
            // A null record or a record without location leaves a bare result with provider "WZ".
            if(source == null)return;

            if (source.location == null) return;

            if (source.location.address != null) {
                address = source.location.address;
            }

            if (source.location.main != null) {
                mainScene = source.location.main;
            }
            if (source.location.sub != null) {
                subScene = source.location.sub;
            }
            if (source.location.place != null) {
                place = source.location.place;
            }

            if (source.location.position != null) {
                // Zero confidence or accuracy is taken as absent and left at its default.
                if (source.location.position.confidence != 0) {
                    confidence = (float) source.location.position.confidence;
                }
                if (source.location.position.accuracy != 0) {

                    setAccuracy((float) source.location.position.accuracy);
                }
                if (source.location.position.point != null) {
                    // Latitude, longitude and altitude are set together only when a point exists.
                    setLongitude(source.location.position.point.longitude);
                    setLatitude(source.location.position.point.latitude);
                    setAltitude(source.location.position.point.altitude);
                }
                // A position timestamp of 0 falls back to the location timestamp: position 0 and
                // location 1000 give time 1000, while position 500 gives 500.
                setTime(source.location.position.timestamp == 0 ? source.location.timestamp : source.location.position.timestamp);
              
            }
            // An empty record id keeps the default "".
            if(!TextUtils.isEmpty(source.id)){
                id = source.id;
            }

            if(source.location.nearbyPlaces!=null&&source.location.nearbyPlaces.size()>0){
                nearbyPlaces = new ArrayList<>();
                for(int index =0;index<source.location.nearbyPlaces.size();index++){
                    NearbyPlace np = source.location.nearbyPlaces.get(index);
                    // A nearby place gets an empty id and only its first category; with no
                    // categories it gets id 0 and name "".
                    WzPlace place = new WzPlace("",np.name,
                            np.categories != null && np.categories.size() > 0 ? np.categories.get(0).id : 0,
                            np.categories != null && np.categories.size() > 0 ? np.categories.get(0).name : "",
                            np.type);
                    nearbyPlaces.add(place);
                }
            }

            // Copied even when null, so getSource can return null.
            this.source = source.source;

        } catch (Throwable e) {

        }

    }

    /**
     * Sets only the id; the location and address fields keep their defaults.
     */
    public WzLocation(String id){
        super("WZ");
        this.id = id;
    }

    /**
     * WzLocation 通过跟踪获得 bundle传参
     */
    public WzLocation(Bundle bundle) {
        super("WZ");
        // Unlike the LocationRecord constructor there is no try/catch here, so a null bundle or an
        // exception from reading the record reaches the caller.
        LocationRecord record = SerializationUtil.getFromSerializableBytes(bundle.getByteArray("BUNDLE_TRACK_BYTE_ARRAY"), LocationRecord.class);
        if (record != null) {
            // Assigned even when null; getId then returns "".
            this.id = record.id;
            if (record.location != null) {
                if (record.location.position != null) {
                    // Heading, speed, time, accuracy and confidence are set only when a point
                    // exists, and zero values are stored as given rather than skipped.
                    if (record.location.position.point != null) {
                        setLatitude(record.location.position.point.latitude);
                        setLongitude(record.location.position.point.longitude);
                        setAltitude(record.location.position.point.altitude);
                        setBearing((float) record.location.position.heading);
                        setSpeed((float) record.location.position.velocity);
                        setTime(record.location.position.timestamp == 0 ? record.location.timestamp : record.location.position.timestamp);
                        setAccuracy((float) record.location.position.accuracy);
                        confidence = (float) record.location.position.confidence;
                    }
                }

                if (record.location.address != null) {
                    address = record.location.address;
                }

                if (record.location.main != null) {
                    mainScene = record.location.main;
                }
                if (record.location.sub != null) {
                    subScene = record.location.sub;
                }
                if(record.location.place != null){
                    place = record.location.place;
                }

                // Tags are filled only here; the LocationRecord constructor does not set them.
                if(record.tags!=null&&record.tags.size()>0){
                    tags = new ArrayList<>();
                    for(TagInfo tagInfo : record.tags){
                        tags.add(new WzTag(tagInfo.id,tagInfo.name));
                    }
                }

                if(record.location.nearbyPlaces!=null&&record.location.nearbyPlaces.size()>0){
                    nearbyPlaces = new ArrayList<>();
                    for(NearbyPlace np : record.location.nearbyPlaces){
                        WzPlace place = new WzPlace("",np.name,
                                np.categories != null && np.categories.size() > 0 ? np.categories.get(0).id : 0,
                                np.categories != null && np.categories.size() > 0 ? np.categories.get(0).name : "",
                                np.type);
                        nearbyPlaces.add(place);
                    }
                }

                // Set only when record.location is present; otherwise source stays null.
                source = record.source;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base Location data goes first because CREATOR reads it with Location.CREATOR before
        // the added fields.
        super.writeToParcel(dest, flags);
        dest.writeFloat(confidence);
        dest.writeSerializable(address);
        dest.writeSerializable(subScene);
        dest.writeSerializable(mainScene);
        dest.writeSerializable(place);
        // The casts throw ClassCastException if a list is of a type that is not Serializable; the
        // ArrayLists built by the constructors are Serializable.
        dest.writeSerializable((Serializable) tags);
        dest.writeSerializable((Serializable) nearbyPlaces);
        // Written last, in the same order CREATOR reads them: id, then source.
        dest.writeString(id);
        dest.writeString(source);
    }

}
