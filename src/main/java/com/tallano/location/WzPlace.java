/*
 * Immutable place value from a location result: every field is final and set once by the
 * constructor. Each getter returns its field exactly as given, including any null. Serializable
 * lets an instance be stored or passed in serialized form.
 */
package com.tallano.location;

import java.io.Serializable;

/**
 * 地点信息：场景、附近地点等定位结果中的地点，含id、名称、类别和类型。
 */
public class WzPlace implements Serializable {
    private final String id;
    private final String name;
    private final int categoryId;
    private final String categoryName;
    private final String type;

    public WzPlace(String id, String name, int categoryId, String categoryName, String type) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getType() {
        return type;
    }
}
