/*
 * Holds one virtual card's image URL, the one value the card list reads.
 */
package com.lanrerio.bd.daffodil.virtualcard;

public class VirtualCard {
    private String imageUrl;

    public VirtualCard(String name, String imageUrl, String color) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
