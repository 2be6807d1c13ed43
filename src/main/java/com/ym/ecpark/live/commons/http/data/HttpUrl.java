/*
 * Relative endpoint paths for authentication, verification, cipher consult and encipher.
 */
package com.ym.ecpark.live.commons.http.data;

public interface HttpUrl {

    String AUTH_URL = "authentication/authenticate";

    String ENCIPHER_URL = "cipher/encipher";

    String AUTH_VERIFY_URL = "authentication/verify";

    String CIPHER_URL = "cipher/consult";
}
