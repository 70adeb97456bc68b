/*
 * Holds the HTTP status code for an unavailable service as a constant.
 */
package com.renvato.liga1.connectivity;

/** Error codes the lists show. */
public class BEResponseCode {
    public static final int SERVICE_NOT_AVAILABLE = 503;
}
