/*
 * Checks that a new ProductBundle is empty and that setting only its platform part makes it
 * non-empty.
 */
package com.tallano.location.toolkit.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProductBundleTest {

    @Test
    public void isEmptyOnlyWithoutAnyPart() {
        ProductBundle bundle = new ProductBundle();
        assertTrue(bundle.isEmpty());
        bundle.platform = new PlatformInfo();
        assertFalse(bundle.isEmpty());
    }
}
