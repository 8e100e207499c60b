/*
 * Holds one product as the grid shows it: name, id, photo URL, whole-number price, remaining stock
 * and the count in the cart. The quantity passed to the constructor becomes the stock.
 */
package com.lanrerio.bd.daffodil.merchant_service.products;

public class Product {
    private String name;
    private String id;
    private String photo;
    private int price;
    /**
     * This is the stock left after the cart count is taken. Stock plus cartQuantity is the full
     * amount, which is the most the quantity dialog allows, so stock 8 with 2 in the cart allows
     * up to 10.
     */
    private int stock;
    private int cartQuantity;

    public Product(String name, String id, int price, String category, int quantity, String photo, String details, int cartQuantity){
        this.name=name;
        this.id=id;
        this.price=price;
        this.stock =quantity;
        this.photo=photo;
        this.cartQuantity=cartQuantity;
    }

    public int getCartQuantity() {
        return cartQuantity;
    }

    public void setCartQuantity(int cartQuantity) {
        this.cartQuantity = cartQuantity;
    }

    public String getId() {
        return id;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getPhoto() {
        return photo;
    }

    public int getStock() {
        return stock;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }
}
