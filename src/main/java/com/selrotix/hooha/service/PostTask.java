/*
 * A queued job that builds and sends one post or channel message, with an optional reply target,
 * geolocation and uploaded photo added as annotations. Tape tasks are serializable, so every field
 * except the transient context is stored with the queued task. setContext must be called before
 * execute, because the upload, notifications and database insert need it. execute adds the
 * annotations, lets a photo upload append a link to the text, turns the model into JSON and calls
 * sendPost, which targets either the posts endpoint or a channel's messages endpoint. Photo
 * uploads and sends retry against one shared failure count, and the outcome goes to a
 * PostTaskListener.
 */
package com.selrotix.hooha.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.tape.Task;
import com.selrotix.hooha.AppSettings;
import com.selrotix.hooha.R;
import com.selrotix.hooha.a.ImageUtils;
import com.selrotix.hooha.a.NotificationUtils;
import com.selrotix.hooha.api.AnnotationUtil;
import com.selrotix.hooha.api.HttpRequestExecutor;
import com.selrotix.hooha.api.JsonMapper;
import com.selrotix.hooha.api.JsonResponseParser;
import com.selrotix.hooha.data.ContentDatabaseHelper;
import com.selrotix.hooha.model.AnnotationModel;
import com.selrotix.hooha.model.AnnotationValueModel;
import com.selrotix.hooha.model.FileResultModel;
import com.selrotix.hooha.model.MessageResultModel;
import com.selrotix.hooha.model.PostCreateModel;
import com.selrotix.hooha.model.PostModel;
import com.selrotix.hooha.model.PostResultModel;
import com.selrotix.hooha.model.UserModel;
import com.selrotix.lib.net.HttpStatusException;
import com.selrotix.lib.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PostTask implements Task<PostTaskListener> {

    private static final String TAG = Logger.makeTag("PostTaskService");

    private static final long serialVersionUID = 126122781146165256L;
    /**
     * Transient, so it is null after the task is deserialized until setContext sets it again.
     */
    private transient Context context;

    /**
     * The coordinates are read only while this flag is set.
     */
    private boolean mHasLocation;
    private double mLatitude;
    private double mLongitude;

    private boolean mHasImage;
    /**
     * Holds the Uri's string form, which uploadPhoto parses back.
     */
    private String mImageUri;
	private String mShortCode;

    /**
     * Picks the endpoint in sendPost and the type passed to onFailure, and is fixed at
     * construction.
     */
    private final PostType mPostType;
    private String mPostText;
    private String mReplyToId;
    /**
     * Set only for a private message. execute turns each user into an @-prefixed destination.
     */
    private ArrayList<UserModel> mDestinationUsers;

    /**
     * Channel used in the messages URL. It is CHANNEL_PM when users were given through
     * addMessageUsers.
     */
    private String mChannelId;
    public static final String CHANNEL_PM = "pm";

    /**
     * Shared by photo upload retries and send retries, and never reset after the constructor.
     * Upload failures earlier in the task therefore leave fewer send retries.
     */
    private int mFailureCount;

    public PostTask(String postText, PostType postType) {
        mPostText = postText;
        mPostType = postType;

        mFailureCount = 0;
    }

    public void addMessageChannelId(String channelId) {
        this.mChannelId = channelId;
    }

    /**
     * Marks the task as a private message. The channel id becomes CHANNEL_PM and replaces any id
     * set before.
     */
    public void addMessageUsers(ArrayList<UserModel> users) {
        this.mDestinationUsers = users;
        this.mChannelId = CHANNEL_PM;
    }

    public void addReplyTo(String id) {
        mReplyToId = id;
    }

    public void addLocation(double latitude, double longitude) {
        mHasLocation = true;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public void clearLocation() {
        // Only the flag is cleared. The old coordinates stay but are no longer read.
        mHasLocation = false;
    }

    /**
     * A later call replaces the earlier image. The photo is uploaded only when execute runs.
     */
    public void addImage(Uri imageUri) {
        mHasImage = true;
        mImageUri = imageUri.toString();
	    mShortCode = "";
    }

    public void clearImage() {
        mHasImage = false;
	    mShortCode = "";
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the post JSON and sends it. Checked exceptions end in exactly one listener call:
     * onPostSent, onMessageSent or onFailure. A RuntimeException is logged and rethrown with
     * no listener call.
     */
    @Override
    public void execute(PostTaskListener listener) {
        try {
            PostCreateModel postCreate = new PostCreateModel();

            // A null or empty reply id leaves the post with no reply target.
            if (!TextUtils.isEmpty(mReplyToId))
                postCreate.setReplyTo(mReplyToId);

            ArrayList<AnnotationModel> annotations = new ArrayList<AnnotationModel>();

            // Add optional annotations if required
            if (mHasLocation) {
                AnnotationModel annotationModel = createLocationAnnotation();
                if (annotationModel != null)
                    annotations.add(annotationModel);
            }

            // Add optional annotations if required
            if (mHasImage) {
                // The upload runs before the text is set on the model, because a successful upload
                // appends the photo link to mPostText.
                AnnotationModel annotationModel = uploadPhoto();
                // A null result, from a missing file or a reply without file data, leaves the post
                // with no photo annotation and the text unchanged.
                if (annotationModel != null)
                    annotations.add(annotationModel);
            }

            // An empty list is set when there is neither a location nor a photo.
            postCreate.setAnnotations(annotations);

            // add destination users if message
	            if (mDestinationUsers != null) {
		            // Each user name gets a leading @ and is added as a destination.
		            for (UserModel u : mDestinationUsers) {
			            postCreate.addDestination("@" + u.getUsername());
		            }
	            }

            postCreate.setText(this.mPostText);

            try {
                // Create a JSON representation of the new post message
                JsonMapper jsonMapper = new JsonMapper();
                // An IOException here comes from building the JSON. It ends the task with
                // onFailure and no retry.
                String json = jsonMapper.toJson(postCreate);

                sendPost(json, listener);

            } catch (IOException e) {
                Logger.error(TAG, "PostTask - couldn't parse post - skipping!", e);
                listener.onFailure(mPostType);
            }

        } catch (RuntimeException e) {
            Logger.error(TAG, "PostTask - error", e);
            throw e;
        } catch (Exception e) {
            // Checked errors from the photo upload arrive here once its retries are used up, and
            // they end in onFailure.
            Logger.error(TAG, "PostTask - error - failed", e);
            listener.onFailure(mPostType);
        }
    }

    /**
     * Uploads the photo, retrying by recursion while the shared failure count stays at most 2. On
     * a fresh task the first failure makes the count 1 and retries, the second makes it 2 and
     * retries, and the third makes it 3 and rethrows, so three attempts in all. getPhotoFile is
     * called again on each attempt, but an error from it is outside the try and is not retried.
     */
    private AnnotationModel uploadPhoto() throws HttpStatusException, IOException {
        AnnotationModel annotationModel = null;
        if (mHasImage && mImageUri != null) {
            File photoFile = ImageUtils.getPhotoFile(context, Uri.parse(mImageUri));

            try {
                annotationModel = uploadFile(photoFile);
            } catch (Exception e) {
                Logger.error(TAG, "uploadPhotoForAnnoation error", e);

                mFailureCount++;
                Logger.debug(TAG, "uploadPhotoForAnnoation Fails=%d", mFailureCount);
                if (mFailureCount > 2) {
                    throw e;
                } else {
                    annotationModel = uploadPhoto();
                }

            }
        }
        return annotationModel;
    }

    /**
     * Sends the file as a multipart POST with a type field, then builds an oembed annotation from
     * the file id and token in the reply. Returns null when the reply or its data is missing.
     */
    private AnnotationModel uploadFile(File resizedFile) throws HttpStatusException, IOException {
        String imgUrl = "https://alpha-api.app.net/stream/0/files";
        AnnotationModel annotationModel = null;

        try {
            NotificationUtils.showNotification(context, context.getString(R.string.uploading_photo),
                    context.getString(R.string.via_adn));

            HttpRequestExecutor<FileResultModel> executor = new HttpRequestExecutor<FileResultModel>();

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String type = "com.selrotix.dash";
            nameValuePairs.add(new BasicNameValuePair("type", type));

            JsonResponseParser<FileResultModel> parser = new JsonResponseParser<FileResultModel>(FileResultModel.class);

            // The file goes in the multipart field named content, sent with the token from
            // AppSettings.
            FileResultModel fileResultModel = executor.executeMultipartPost(
                    parser, imgUrl, nameValuePairs, "content", resizedFile
                    , AppSettings.getToken());

            if (fileResultModel != null && fileResultModel.getData() != null) {

                AnnotationValueModel annotationValue = createFileAnnotation(fileResultModel.getData().getId(), fileResultModel.getData().getToken());

                annotationModel = new AnnotationModel();
                annotationModel.setType("net.app.core.oembed");
                annotationModel.setValue(annotationValue);

                // For example, the text Hi becomes Hi photos.app.net/{post_id}/1, with the
                // placeholder kept exactly as written.
                mPostText = mPostText + " photos.app.net/{post_id}/1";

                NotificationUtils.cancelNotification(context);
                return annotationModel;
            }
        } catch (Exception e) {
            Logger.error(TAG, "uploadADNPhotoForAnnoation error", e);
            throw e;
        }

        NotificationUtils.cancelNotification(context);
        return annotationModel;
    }

    /**
     * Returns a value with the single key +net.app.core.file. Its map holds the uploaded file's id
     * and token, plus format oembed, and uploadFile uses it as the value of the oembed annotation.
     */
    private AnnotationValueModel createFileAnnotation(String file_id, String file_token) {
        HashMap<String, String> values = new HashMap<String, String>();

        values.put("file_id", file_id);
        values.put("file_token", file_token);
        values.put("format", "oembed");

        AnnotationValueModel annotationValue = new AnnotationValueModel();
        annotationValue.putValue("+net.app.core.file", values);
        return annotationValue;
    }

    /**
     * Returns null when no location is set. Coordinates are stored as strings from String.valueOf,
     * so a latitude of 51.5 becomes 51.5 as text.
     */
    private AnnotationModel createLocationAnnotation() {

        AnnotationModel annotation = null;
        if (mHasLocation) {
            annotation = new AnnotationModel();
            annotation.setType("net.app.core.geolocation");

            AnnotationValueModel annotationValue = new AnnotationValueModel();
            annotationValue.putValue("latitude", String.valueOf(mLatitude));
            annotationValue.putValue("longitude", String.valueOf(mLongitude));
            annotation.setValue(annotationValue);
        }
        return annotation;
    }

    /**
     * POST ends in onPostSent and MESSAGE in onMessageSent. HTTP and I/O errors go to handleFailure,
     * which may resend the same JSON, so later changes to mPostText are not included.
     */
    private void sendPost(String postdata, PostTaskListener listener) {
        Logger.debug(TAG, "PostTask - execute - sending posts %s", postdata);

        try {
            if (mPostType == PostType.POST) {
                postToApi(postdata);
                // onPostSent runs only after postToApi returns, including its database insert.
                listener.onPostSent();
            } else if (mPostType == PostType.MESSAGE) {
                sendMessage(postdata);
                // The listener gets the channel id, which is CHANNEL_PM for a private message.
                listener.onMessageSent(mChannelId);
            }
        } catch (HttpStatusException e) {
            // Both error types take the same path. handleFailure calls back into sendPost, so the
            // retries nest on the stack.
            Logger.error(TAG, "PostTask - http exception- retry??", e);
            handleFailure(postdata, listener);
        } catch (IOException e) {
            Logger.error(TAG, "PostTask - http exception- retry??", e);
            handleFailure(postdata, listener);
        }
    }

    /**
     * Posts the JSON to the channel's messages endpoint. The parsed reply is not kept, so nothing
     * is written to the database for messages.
     */
    private void sendMessage(String json) throws HttpStatusException, IOException {

        // With channel pm the path becomes channels/pm/messages.
        String postUrl = "https://alpha-api.app.net/stream/0/channels/" + this.mChannelId + "/messages?include_message_annotations=1";

        HttpRequestExecutor<MessageResultModel> executor = new HttpRequestExecutor<MessageResultModel>();
        JsonResponseParser<MessageResultModel> parser = new JsonResponseParser<MessageResultModel>(MessageResultModel.class);
        executor.executePost(parser, postUrl, json, AppSettings.getToken());
    }

    /**
     * Posts the JSON. When the reply holds a post, it runs AnnotationUtil.processPost on it and
     * inserts it into the local database inside a transaction.
     */
    private void postToApi(String json) throws HttpStatusException, IOException {

        String postUrl = "https://alpha-api.app.net/stream/0/posts?include_post_annotations=1";

        HttpRequestExecutor<PostResultModel> executor = new HttpRequestExecutor<PostResultModel>();
        JsonResponseParser<PostResultModel> parser = new JsonResponseParser<PostResultModel>(PostResultModel.class);
        PostResultModel postResultModel = executor.executePost(parser, postUrl, json, AppSettings.getToken());
        if (postResultModel != null && postResultModel.getData() != null) {
            // inserting into database
            PostModel postModel = postResultModel.getData();
            ContentDatabaseHelper helper = ContentDatabaseHelper.getInstance(context);
            SQLiteDatabase db = helper.getWritableDatabase();
            helper.startTransaction(db);
            // If processPost or insertPost throws, setTransactionSuccessful is skipped, and the
            // endTransaction in finally then does not commit.
            try {
                Logger.debug(TAG, "sendPostJson - got post %s - starred %b - repost %b"
                        , postModel.getId(), postModel.isYouStarred(), postModel.getRepostOf() != null);
                AnnotationUtil.processPost(context, postModel);
                // save into DB using the current post/user/annoations
                helper.insertPost(db, postModel);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Counts the failure and resends while the count is at most 2, and otherwise reports
     * onFailure. On a fresh task, two failed sends lead to the count reaching 1 and 2 with a retry
     * each, and a third failure makes it 3 and ends in onFailure, so three sends in all. After one
     * earlier photo upload failure the count starts at 1, so only two sends are made.
     */
    private void handleFailure(String json, PostTaskListener listener) {
        mFailureCount++;
        Logger.debug(TAG, "handleFailure Fails=%d", mFailureCount);
        if (mFailureCount <= 2) {
            Logger.debug(TAG, "handleFailure retrying");
            sendPost(json, listener);
        } else {
            listener.onFailure(mPostType);
        }
    }

}
