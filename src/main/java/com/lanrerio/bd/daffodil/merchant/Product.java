/*
 * Holds one stock entry's id, name, image address, stock, price and their update values, all as
 * strings set once by the constructor.
 */
package com.lanrerio.bd.daffodil.merchant;

/**
 * A product of the merchant's stock list; every value is kept as text.
 */
public class Product {
    private String id;
    private String name;
    private String imageUrl;
    private String stock;
    private String stockUpdate;
    private String price;
    private String priceUpdate;

    /**
     * All seven parameters are Strings, so swapping stock with stockUpdate or price with
     * priceUpdate still compiles. Callers parse a price such as "120" themselves before any
     * arithmetic.
     */
    public Product(String id, String name, String imageUrl, String stock, String stockUpdate,
                   String price, String priceUpdate) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
        this.stock = stock;
        this.stockUpdate = stockUpdate;
        this.price = price;
        this.priceUpdate = priceUpdate;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStock() {
        return stock;
    }

    public String getStockUpdate() {
        return stockUpdate;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceUpdate() {
        return priceUpdate;
    }
}
