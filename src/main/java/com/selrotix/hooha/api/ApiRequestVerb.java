/*
 * HTTP methods ApiAsyncTask can send; each has its own case there.
 */
package com.selrotix.hooha.api;

public enum ApiRequestVerb {
    GET, POST
}
