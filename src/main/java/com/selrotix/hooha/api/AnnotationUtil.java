/*
 * Derives embed fields on a post or message model from its annotations and links, writing straight
 * onto the model it is given. Annotations are handled first: an oembed photo sets the embed image
 * URL and size, and a geolocation sets latitude, longitude and a place name looked up with
 * Android's Geocoder. The link step runs afterwards and fills the embed image only when it is
 * still empty, so an annotation image takes precedence over a link.
 */
package com.selrotix.hooha.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import com.selrotix.hooha.model.AnnotationModel;
import com.selrotix.hooha.model.AnnotationValueModel;
import com.selrotix.hooha.model.CoreDataModel;
import com.selrotix.hooha.model.LinkModel;
import com.selrotix.hooha.model.MessageModel;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.lib.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AnnotationUtil {
    private static final String TAG = Logger.makeTag("AnnotationUtil");

    public static void processPost(Context context, PostModel m) {
        // For a repost, annotations come from the reposted post, and the results go to it too,
        // since the stored row is the reposted post's.
        PostModel postModel = m.getRepostOf() == null ? m : m.getRepostOf();
        ArrayList<AnnotationModel> anns = postModel.getAnnotations();
        Logger.debug(TAG, "processData post id %s", postModel.getId());
        processAnnotations(context, postModel, anns);
        processInstagramLink(postModel);
    }

    public static void processMessage(Context context, MessageModel m) {
        ArrayList<AnnotationModel> anns = m.getAnnotations();
        Logger.debug(TAG, "processData msg id %s", m.getId());
        processAnnotations(context, m, anns);
        processInstagramLink(m);
    }

    /**
     * Annotations are handled in list order, and each match overwrites the same model fields, so
     * of two photo annotations the later one wins. Type matching ignores case, and a null or empty
     * type, or any other type, is skipped.
     */
    private static void processAnnotations(Context context, CoreDataModel m, ArrayList<AnnotationModel> anns) {
        if (anns != null) {
            for (AnnotationModel a : anns) {
                String type = a.getType();
                if (!TextUtils.isEmpty(type)) {
                    Logger.debug(TAG, "processAnnotations type %s", type);
                    if (type.equalsIgnoreCase("net.app.core.oembed")) {
                        processOembedAnnotation(m, a.getValue());
                    }
                    else if (type.equalsIgnoreCase("net.app.core.geolocation")) {
                        processLocationAnnotation(context, m, a.getValue());
                    }
                }
            }
        }
    }

    /**
     * Uses the first link with one of the two accepted photo-page prefixes, matched
     * case-sensitively. The size is fixed at 612 by 612, and the suffix is appended directly, so a
     * link ending /p/abc/ gives an embed URL ending /p/abc/media/?size=l.
     */
    private static void processInstagramLink(CoreDataModel m) {
        if (TextUtils.isEmpty(m.getEmbedImageUrl()) && m.getEntities() != null) {
            ArrayList<LinkModel> linkList = m.getEntities().getLinks();
            if (linkList != null && linkList.size() > 0) {
                for (LinkModel lk : linkList) {
                    String url = lk.getUrl();
                    if (url.startsWith("http://instagr.am/p/") || url.startsWith("http://instagram.com/p/")) {
                        final int size = 612;
                        String embedUrl = url + "media/?size=l";

                        m.setEmbedImageHeight(size);
                        m.setEmbedImageWidth(size);
                        m.setEmbedImageUrl(embedUrl);
                        break;
                    }
                }
            }
        }
    }

    private static void processOembedAnnotation(CoreDataModel m, AnnotationValueModel oembed) {
        if (oembed != null && oembed.getValues() != null) {
            Map<String,Object> values = oembed.getValues();
            Object typeObj = values.get("type");
            if (typeObj != null) {
                String type = typeObj.toString();
                Logger.debug(TAG, "processOembedAnnotation type %s", type);
                if (type.equalsIgnoreCase("photo")) {
                    processOembedPhoto(m, values);
                }
            }
        }
    }

    /**
     * Width and height fall back to 0 when absent or not Integers, so a url with no size still
     * sets an embed image of 0 by 0.
     */
    private static void processOembedPhoto(CoreDataModel m, Map<String,Object> values) {
        if (values.get("url") != null) {
            int width = safeToInt(values.get("width"), 0);
            int height = safeToInt(values.get("height"), 0);
            String url = values.get("url").toString();
            Logger.debug(TAG, "processOembedAnnotation url %s", url);
            m.setEmbedImageUrl(url);
            m.setEmbedImageWidth(width);
            m.setEmbedImageHeight(height);
        }
    }

    /**
     * Both keys must be present, but a null or non-Double value, such as an Integer 0, reads as 0.
     * The coordinates are stored before the lookup, so they are kept if the Geocoder fails.
     */
    private static void processLocationAnnotation(Context context, CoreDataModel m, AnnotationValueModel loc){
        if(loc != null && loc.getValues() != null){
            Map<String,Object> values = loc.getValues();
            Logger.info(TAG, "processLocationAnnotation");
            if(values.containsKey("latitude") && values.containsKey("longitude")){
                double lat = safeToDouble(values.get("latitude"), 0);
                double lng = safeToDouble(values.get("longitude"), 0);
                Logger.info(TAG, "processLocationAnnotation lat %f long %f", lat, lng);
                // Fallback built from the raw numbers, so 51.5 and -0.12 give "51.5, -0.12". It is
                // kept when the lookup throws IOException or finds no address.
                String locationName = "" + lat + ", " + lng;
                m.setEmbedLocationLat(lat);
                m.setEmbedLocationLon(lng);

                try {
                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    // Asks for a single address, and the call blocks until the lookup returns.
                    List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                    if (addresses != null && addresses.size() > 0) {
                        final Address a = addresses.get(0);
                        // Takes the most specific name present: locality, then sub-locality, then
                        // admin area, each followed by the country, and with none of them the
                        // country alone.
                        if(a.getLocality() != null){
                            locationName = a.getLocality() + ", " + a.getCountryName();
                        }else if(a.getSubLocality() != null){
                            locationName = a.getSubLocality() + ", " + a.getCountryName();
                        }else if(a.getAdminArea() != null){
                            locationName = a.getAdminArea() + ", " + a.getCountryName();
                        }else{
                            locationName = a.getCountryName();
                        }

                        Logger.info(TAG, "processLocationAnnotation name %s", locationName);
                    }
                }
                catch (IOException e) {
                    Logger.debug(TAG, "processLocationAnnotation error", e);
                }
                // Sits outside the try, so a name is written on every path, including after an
                // IOException.
                m.setEmbedLocationName(locationName);
            }
        }
    }

    /**
     * Only a real Integer passes the cast; a Long or a numeric String is logged and yields
     * defaultVal, and null yields it without logging.
     */
    private static int safeToInt(Object valObj, int defaultVal) {
        int retVal = defaultVal;
        if (valObj != null) {
            try {
                retVal = (Integer)valObj;
            }
            catch (Exception ex) {
                Log.d(TAG, "safeToInt error", ex);
            }
        }
        return retVal;
    }

    private static double safeToDouble(Object valObj, double defaultVal) {
        double retVal = defaultVal;
        if (valObj != null) {
            try {
                retVal = (Double)valObj;
            }
            catch (Exception ex) {
                Log.d(TAG, "safeToDouble error", ex);
            }
        }
        return retVal;
    }
}
