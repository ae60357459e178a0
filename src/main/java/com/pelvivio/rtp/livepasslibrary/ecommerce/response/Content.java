package com.pelvivio.rtp.livepasslibrary.ecommerce.response;

/**
 * Interface with definition of processing response's functionality.
 */
public interface Content {
    /**
     * Lets callers tell a Fault, which returns -1, from a normal response.
     */
    int getStatusCode();
}
