package com.zalrodor.components.inappbilling;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the product details, keyed by SKU.
 */
public class Inventory {
    Map<String, SkuDetails> skuMap = new HashMap<>();
    Map<String, Purchase> purchaseMap = new HashMap<>();

    Inventory() {
    }

    /** Null when the SKU was not asked for or the store does not list it. */
    public SkuDetails getSkuDetails(String sku) { return skuMap.get(sku); }

    /** Null when the SKU is not owned. */
    public Purchase getPurchase(String sku) { return purchaseMap.get(sku); }

    void addSkuDetails(SkuDetails d) { skuMap.put(d.sku, d); }

    void addPurchase(Purchase p) { purchaseMap.put(p.getSku(), p); }
}
