/*
 * Immutable tag value: id and name are final, set once by the constructor and returned as given.
 */
package com.tallano.location;

import java.io.Serializable;

/**
 * 用户场景标签，定位结果中的一个标签。
 */
public class WzTag implements Serializable {
    private final String id;
    private final String name;

    public WzTag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
