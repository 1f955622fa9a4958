/*
 * Chooses whether a PostTask goes to the posts endpoint or to a channel's messages endpoint.
 */
package com.selrotix.hooha.service;

public enum PostType {
    POST,
    MESSAGE
}
