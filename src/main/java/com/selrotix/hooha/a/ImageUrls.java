/*
 * Builds image URLs: one appends square width and height query parameters, and the other routes an
 * encoded source URL through a resizing proxy with height 0.
 */
package com.selrotix.hooha.a;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ImageUrls {
  public static String withSizeParams(String url, int size) {
    // For example, size 64 gives url?w=64&h=64, while a size of 0 or less returns url unchanged.
    return (size <= 0) ? url : url + "?w=" + size + "&h=" + size;
  }

  public static String getProxiedUrl(String sourceUrl, int size) {
    try {
      sourceUrl = URLEncoder.encode(sourceUrl, "UTF-8");
    }
    catch (UnsupportedEncodingException e) {
    }
    return "https://img-proxy.example/img/resize?img=" + sourceUrl + "&w=" + size + "&h=0";
  }
}
