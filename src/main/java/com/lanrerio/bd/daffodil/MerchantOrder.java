/*
 * Plain holder: the constructor stores six strings and each getter returns one unchanged; no value
 * is parsed, checked or changed after construction.
 */
package com.lanrerio.bd.daffodil;

/**
 * One product line of a merchant order; all values are kept as text.
 */
public class MerchantOrder {
    private String productId;
    private String productTitle;
    private String productVariation;
    /**
     * The cost is text; code doing arithmetic on it must parse it first, e.g. "120" to 120.
     */
    private String productCost;
    private String productDetails;
    /**
     * The count is text as well, so "2" and "02" are different values here.
     */
    private String productCount;

    /**
     * All six parameters are strings, so swapping two arguments still compiles; the order is id,
     * title, variation, cost, details, count.
     */
    public MerchantOrder(String productId, String productTitle, String productVariation,
                         String productCost, String productDetails, String productCount) {
        this.productId = productId;
        this.productTitle = productTitle;
        this.productVariation = productVariation;
        this.productCost = productCost;
        this.productDetails = productDetails;
        this.productCount = productCount;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getProductVariation() {
        return productVariation;
    }

    public String getProductCost() {
        return productCost;
    }

    public String getProductDetails() {
        return productDetails;
    }

    public String getProductCount() {
        return productCount;
    }

    /** The row's image: a shop product's variation is its photo (ProductAdapter). */
    public String getImageUrl() {
        return productVariation;
    }
}
