package com.lanrerio.bd.daffodil.network;

/**
 * Turns the code's hidden API tokens into request addresses. The token is not decoded: it is kept
 * as it is, as an opaque key under the API host, which answers each token by name.
 */
public class StringDecoder {

    /**
     * The token is appended unchanged and unescaped.
     */
    public static String decode(String token) {
        return "https://api.service.example/" + token;
    }
}
