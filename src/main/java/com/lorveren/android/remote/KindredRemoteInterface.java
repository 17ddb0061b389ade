/*
 * Turns app actions into JSON POST requests to one server and passes each reply back to the
 * caller. Every public method builds a relative path from user, booklet or payment ids and fills a
 * JSONObject with auth_key and action fields. It then hands both to make_restful_post, or to
 * make_restful_post_with_image for uploads; both are inherited from RemoteInterface. Methods that
 * take a callback call it on the calling thread only after the post has returned. The rest either
 * return the reply or drop it. The only shared state is the server root from getBaseServer and the
 * MAX_SIZE bound used when shrinking phone photos.
 */
package com.lorveren.android.remote;

import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lorveren.android.Friend;
import com.lorveren.android.SelectedMetaImage;
import com.lorveren.android.activities.EntranceActivity;
import com.lorveren.android.activities.FinishedActivity;
import com.lorveren.android.activities.LoginRegisterActivity;
import com.lorveren.android.activities.ProductSummaryActivity;
import com.lorveren.android.activities.RearrangeActivity;
import com.lorveren.android.activities.ShippingSelectActivity;
import com.lorveren.android.activities.SplashActivity;
import com.lorveren.android.adapters.ShippingAdapter;
import com.lorveren.android.customviews.PaymentEntryDialog;
import com.lorveren.android.fragments.AccountFragment;
import com.lorveren.android.fragments.PricingFragment;
import com.lorveren.android.helpers.ExistingBookletImporter;
import com.lorveren.android.helpers.ImageFormatting;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state, so calls are independent of each other. Ids used in paths, such as
 * user_id and booklet_id, must already be known to the caller, because nothing here creates,
 * stores or looks them up.
 */
public class KindredRemoteInterface extends RemoteInterface {
    private static final String BASE_URL = "https://www.photobook.example/";
    private static final String TEST_URL = "https://dev.photobook.example/";
    /**
     * With TEST false, getBaseServer never returns TEST_URL. Changing this flag changes the root
     * for every request below, unless the system property is set.
     */
    private static final boolean TEST = false;

    /**
     * Pixel bound passed as both the requested width and the requested height to
     * ImageFormatting.calculateInSampleSize when phone photos are shrunk before upload.
     */
    private static int MAX_SIZE = 1024;

    /**
     * The root is chosen in this order: the "lorveren.server" system property, then TEST_URL when
     * TEST is true, else BASE_URL. Callers append paths such as "api/prices/" with no separator,
     * so an override must end with "/". Without the trailing slash, the host and "api" would run
     * together into one segment.
     */
    public static String getBaseServer() {
        String server = System.getProperty("lorveren.server");
        if (server != null) return server;
        if (TEST) {
            return TEST_URL;
        }
        return BASE_URL;
    }

    /**
     * Sends no auth_key and no ids. The empty body is posted as is, and the reply goes to the
     * callback unchanged, so reading it is left to RearrangeActivity.
     */
    public void get_current_decorations(RearrangeActivity.GetDecorationsCallDone callback) {
        String baseUrl = getBaseServer();
        String urlExtend = "api/special/decorations/status/";
        JSONObject obj = new JSONObject();
        callback.finished(this.make_restful_post(obj, baseUrl + urlExtend));
    }
    /**
     * version is sent under "app_version". The reply reaches SplashActivity.VersionCheck
     * unchanged, so any comparison of versions happens in the callback.
     */
    public void download_version(String version, SplashActivity.VersionCheck callback) {
        String baseUrl = getBaseServer();
        String urlExtend = "api/android/version/";
        JSONObject obj = new JSONObject();
        // org.json put can throw JSONException, for example for a null key. Here, and in every
        // method below, the exception is only printed, and the request is still sent with whatever
        // fields were added before the failure.
        try {
            obj.put("app_version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseUrl + urlExtend));
    }

    /**
     * "os" is always "android", so every registration reports the platform. The password is put
     * into the body exactly as given; this method does not transform it.
     */
    public void create_user(String email, String password, String name, LoginRegisterActivity.ServerCallDone callback) {
        String baseUrl = getBaseServer();
        String urlExtend = "api/users/create/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("email", email);
            obj.put("password", password);
            obj.put("name", name);
            obj.put("os", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseUrl + urlExtend));
    }

    /**
     * fbid is sent twice, as both "password" and "facebook_id". The reply is tagged with "is_fb":
     * true before it reaches the callback. This lets a ServerCallDone shared with create_user and
     * login_user tell that the reply came from this path.
     */
    public void create_facebook_user(String email, String fbid, String name, String gender, String birthday, LoginRegisterActivity.ServerCallDone callback) {
        String baseUrl = getBaseServer();
        String urlExtend = "api/users/create/facebook/";
        JSONObject returnObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("email", email);
            obj.put("password", fbid);
            obj.put("facebook_id", fbid);
            obj.put("gender", gender);
            obj.put("birthday", birthday);
            obj.put("name", name);
            obj.put("os", "android");
            // The post sits inside the try. If building the body throws, the request is skipped
            // and the callback gets the empty returnObj created above, with no "is_fb" key.
            returnObj = this.make_restful_post(obj, baseUrl + urlExtend);
            returnObj.put("is_fb", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(returnObj);
    }

    /**
     * Uses the same ServerCallDone type as create_user and create_facebook_user, so one callback
     * can receive replies from all three sign-in paths. Only create_facebook_user adds "is_fb".
     */
    public void login_user(String email, String password, LoginRegisterActivity.ServerCallDone callback) {
        String baseUrl = getBaseServer();
        String urlExtend = "api/users/login/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("email", email);
            obj.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseUrl + urlExtend));
    }

    /**
     * user_id goes into the path, not the body. Only auth_key and stripe_token are sent as JSON,
     * and the reply goes to PaymentEntryDialog.StripeRegCallback.
     */
    public void register_user_stripe_token(String user_id, String auth_key, String stripe_token, PaymentEntryDialog.StripeRegCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/register/stripe/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("stripe_token", stripe_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL + urlExtend));
    }

    /**
     * Fire-and-forget: the reply from make_restful_post is dropped, so the caller gets no signal
     * of success or failure.
     */
    public void register_user_facebook_id(String user_id, String auth_key, String fbid) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/register/facebook/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("facebook_id", fbid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    /**
     * Each Friend becomes one JSON object, and its rank field is sent under the key "count". The
     * array keeps the list's order. An empty list still posts, with an empty "friends" array.
     */
    public void upload_friends_birthdays(String user_id, String auth_key, ArrayList<Friend> inFriends) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/upload/friends/";
        JSONObject obj = new JSONObject();
        try {
            JSONObject friend;
            JSONArray friends = new JSONArray();
            for (int i = 0; i < inFriends.size(); i++) {
                friend = new JSONObject();
                friend.put("id", inFriends.get(i).id);
                friend.put("name", inFriends.get(i).name);
                friend.put("birthday", inFriends.get(i).birthday);
                friend.put("count", inFriends.get(i).rank);
                friends.put(friend);
            }
            obj.put("auth_key", auth_key);
            obj.put("friends", friends);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    /**
     * This and the four setters below share one shape: auth_key is the only body field, the status
     * is carried by the final path segments, and the reply is dropped.
     */
    public void set_user_status_first_book(String user_id, String auth_key){
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/status/first/start/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    public void set_user_status_need_shipment(String user_id, String auth_key){
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/status/need/shipment/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    public void set_user_status_need_payment(String user_id, String auth_key){
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/status/need/payment/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    /**
     * The path ends in "status/finished/". The booklet-level setter further down uses
     * "status/finish/", so the two paths are not interchangeable.
     */
    public void set_user_status_book_finished(String user_id, String auth_key) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/status/finished/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    public void set_user_status_started_next(String user_id, String auth_key){
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/status/start/next/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    /**
     * Unlike the setters around it, this returns the reply, with no callback. The caller waits
     * until the post returns and handles the result itself. The token is sent under "push_id".
     */
    public JSONObject register_for_push(String user_id, String auth_key, String push_token) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/push/register/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("push_id", push_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.make_restful_post(obj, baseURL + urlExtend);
    }

    /**
     * respond_to_push and respond_to_email post only auth_key. Which event is being acknowledged
     * is carried only by the path.
     */
    public void respond_to_push(String user_id, String auth_key) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/push/respond/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    public void respond_to_email(String user_id, String auth_key) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/email/respond/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL+urlExtend);
    }

    /**
     * The path starts with "api/user/" rather than the "api/users/" used by the other user calls,
     * so a shared prefix helper would change this request. The reply goes to the generic
     * NetworkCallback.
     */
    public void get_referral_id(String user_id, String auth_key, NetworkCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/user/" + user_id + "/get/referral/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * The reply goes to EntranceActivity.BookletCallDone. The booklet calls below need a
     * booklet_id in their paths, and this method does not keep one from the reply.
     */
    public void create_book(String user_id, String auth_key, EntranceActivity.BookletCallDone callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/create/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * The booklet status setters mirror the user ones: both ids go in the path, auth_key is the
     * only body field, and the reply is dropped.
     */
    public void set_booklet_status_select(String user_id, String auth_key, String booklet_id) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/status/select/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL+urlExtend);
    }

    public void set_booklet_status_review(String user_id, String auth_key, String booklet_id) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/status/review/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    public void set_booklet_status_finished(String user_id, String auth_key, String booklet_id) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/status/finish/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL + urlExtend);
    }

    /**
     * pageCount is put as an int, so it reaches the server as a JSON number, while decoration_id
     * stays a string.
     */
    public void set_booklet_page_count(String user_id, String auth_key, String booklet_id, String decoration_id, int pageCount) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/set/page/count/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("page_count", pageCount);
            obj.put("decoration_id", decoration_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL+urlExtend);
    }

    /**
     * Reading status is also a POST. auth_key travels in the JSON body, not in the URL.
     */
    public void get_booklet_status(String user_id, String auth_key, String booklet_id, FinishedActivity.BookletStatusCallback callback){
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/status/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Neither this method nor the two booklet lookups below send auth_key. The data is chosen only
     * by the ids in the path.
     */
    public void get_all_books_for_user(String user_id, ExistingBookletImporter.GetAllBooksCallDone callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/get/";
        JSONObject obj = new JSONObject();
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    public void get_booklet_for_id(String booklet_id, ExistingBookletImporter.GetBookForIDCallDone callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/booklets/" + booklet_id + "/get/";
        JSONObject obj = new JSONObject();
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    public void get_cover_url_for_booklet(String booklet_id, NetworkCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/booklets/" + booklet_id + "/get/cover/url/";
        JSONObject obj = new JSONObject();
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Chooses the endpoint from image.image.source. The three placeholder sources post metadata to
     * "nonimage/add/". "phone" decodes, shrinks and re-encodes the local file, then uploads it.
     * Every other source writes a small local file and uploads that. Decoding, file writes and the
     * network call all run on the calling thread. The Service is used only to find the app's
     * external Pictures directory.
     */
    public JSONObject send_image_to_server(String user_id, String auth_key, String booklet_id, String filename, SelectedMetaImage image, Service service) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/image/add/";
        String nonImageUrlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/nonimage/add/";
        JSONObject obj = new JSONObject();
        // Stays null if any branch fails before its post, so the method can return null and
        // callers must check for it.
        JSONObject returnObj = null;
        try {
            obj.put("auth_key", auth_key);
            obj.put("index", image.orderIndex);
            // "location" starts as "tbd" and is replaced only for the placeholder sources. Blank
            // pages and back covers also have "title" replaced, so userTitle is not sent for them.
            obj.put("location", "tbd");
            obj.put("title", image.userTitle);
            obj.put("taken_date", image.image.taken);
            obj.put("orient", image.image.orient);
            obj.put("mimetype", image.image.mimetype);
            obj.put("source", image.image.source);
            obj.put("square_offset", image.squareOffset);
            // The comparisons are exact and case-sensitive. They call equals on source, so a null
            // source throws NullPointerException, which the JSONException catch does not handle.
            if (image.image.source.equals("kindrednote")) {
                obj.put("location", "kindrednote");
                returnObj = this.make_restful_post(obj, baseURL+nonImageUrlExtend);
            } else if (image.image.source.equals("kindredblank")) {
                obj.put("title", "kindredblank");
                obj.put("location", "kindredblank");
                returnObj = this.make_restful_post(obj, baseURL+nonImageUrlExtend);
            } else if (image.image.source.equals("kindredbackcover")) {
                obj.put("title", "kindredbackcover");
                obj.put("location", "kindredbackcover");
                returnObj = this.make_restful_post(obj, baseURL+nonImageUrlExtend);
            } else if (image.image.source.equals("phone")) {
                // With inJustDecodeBounds set, this first decodeFile fills only outWidth and
                // outHeight and allocates no pixels. The "width" and "height" sent are therefore
                // the original size, before any shrinking.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filename, options);
                obj.put("width", options.outWidth);
                obj.put("height", options.outHeight);
                // inSampleSize makes the decoder skip pixels; a value of 4 turns a 4000x3000 photo
                // into about 1000x750. inJustDecodeBounds must be cleared next, or the second
                // decodeFile would again return no bitmap.
                options.inSampleSize = ImageFormatting.calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
                options.inJustDecodeBounds = false;
                Bitmap bm = BitmapFactory.decodeFile(filename, options);
                try {
                    // decodeFile returns null when it cannot decode the file. Turning that into an
                    // IOException sends it down the same catch path, so the upload is skipped and
                    // the method returns null.
                    if (bm == null) throw new IOException("cannot decode " + filename);
                    String directory = service.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() +"/";
                    // The copy is named from image.image.id plus ".jpg" in the app's Pictures
                    // directory. FileOutputStream truncates any earlier file with the same name,
                    // and the copy is written as JPEG at quality 95.
                    FileOutputStream fOut = new FileOutputStream(directory + image.image.id + ".jpg");
                    bm.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
                    // The stream is closed before the upload, so the whole JPEG is on disk when
                    // make_restful_post_with_image reads the path.
                    fOut.close();
                    returnObj = this.make_restful_post_with_image(obj, directory + image.image.id + ".jpg", baseURL+urlExtend);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // For "kindred", the id is sent as "url", and taken_date is replaced with the
                // current time in whole seconds; for example, 12,345,678 ms becomes 12345. Other
                // sources send largeurl as "url" and keep the original taken_date.
                if (image.image.source.equals("kindred")) {
                    obj.put("url", image.image.id);
                    obj.put("taken_date", Calendar.getInstance().getTimeInMillis() / 1000);
                } else {
                    obj.put("url", image.image.largeurl);
                }
                // The local name is the last "/" segment of largeurl plus ".jpg": "a/b/photo.png"
                // becomes "photo.png.jpg". largeurl must be non-null on this path, including for
                // "kindred", where it is not otherwise sent.
                String filePath = image.image.largeurl;
                String[] strings = filePath.split("/");
                String fName = strings[strings.length - 1];
                // Width and height are fixed at 1 because no pixels are read on this path.
                obj.put("width", 1);
                obj.put("height", 1);
                try {
                    String directory = service.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
                    Log.i("KRI","saving to: " + directory + fName +".jpg");
                    FileOutputStream fOut = new FileOutputStream(directory + fName +".jpg");
                    // The file holds the text of largeurl, not image bytes, and that text file is
                    // what make_restful_post_with_image uploads. Closing printStream also flushes
                    // and closes fOut.
                    PrintStream printStream = new PrintStream(fOut);
                    printStream.print(image.image.largeurl);
                    printStream.close();
                    fOut.close();
                    returnObj = this.make_restful_post_with_image(obj, directory + fName +".jpg", baseURL+urlExtend);
                } catch (FileNotFoundException e) {
                    Log.i("KRI", "FLE NOT FOUND");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i("KRI", "IO EXCEPTION");
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnObj;
    }

    public void download_image_meta_data(String user_id, String auth_key, String booklet_id) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/image/all/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL+urlExtend);
    }

    /**
     * Uses the same "image/all" prefix as download_image_meta_data with "remove/" appended. The
     * reply is dropped, so the caller cannot confirm that the removal happened.
     */
    public void delete_all_images(String user_id, String auth_key, String booklet_id) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/booklets/" + booklet_id + "/image/all/remove/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL+urlExtend);
    }

    /**
     * create_email_address below builds the same body and posts it to the same
     * "addresses/by/email/create/" path. The two differ only in name.
     */
    public void create_new_address_request(String user_id, String auth_key, String name, String email, String number, ShippingAdapter.UploadedShipping callback){
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/email/create/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Sends the same fields to the same path as update_email_address. Here address_id comes after
     * auth_key in the parameter list.
     */
    public void update_address_request(String user_id, String auth_key, String address_id, String name, String email, String number, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/email/update/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Posts to the same "addresses/by/other/create/" path as create_phone_address, but sends no
     * "sent" field. The reply goes to a NetworkCallback, not to ShippingAdapter.UploadedShipping.
     */
    public void create_empty_address_request(String user_id, String auth_key, String name, String email, String number, NetworkCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/other/create/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * sent is put as a JSON boolean. The parameter order is user_id, auth_key, address_id, while
     * update_phone_address takes address_id before auth_key.
     */
    public void update_other_address_request(String user_id, String auth_key, String address_id, String name, String email, String number, boolean sent, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/other/update/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("sent", sent);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * The list reply goes to ShippingSelectActivity.DownloadedShipping unchanged, with no
     * filtering or parsing here.
     */
    public void download_all_addresses(String user_id, String auth_key, ShippingSelectActivity.DownloadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/list/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Every field is put as given. With org.json, a null value such as an empty street2 passed as
     * null removes that key from the body instead of sending an empty string.
     */
    public void create_new_address(String user_id, String auth_key, String name, String street1, String street2, String city, String state, String zip, String country, String email, String number, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/create/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("name", name);
            obj.put("street1", street1);
            obj.put("street2", street2);
            obj.put("city", city);
            obj.put("state", state);
            obj.put("zip", zip);
            obj.put("country", country);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    public void create_email_address(String user_id, String auth_key, String name, String email, String number, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/email/create/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    public void create_phone_address(String user_id, String auth_key, String name, String email, String number, boolean sent, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/other/create/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
            obj.put("sent", sent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Same fields as create_new_address plus address_id. It posts to "addresses/edit/", while the
     * email and other variants use ".../update/".
     */
    public void update_address(String user_id, String auth_key, String address_id, String name, String street1, String street2, String city, String state, String zip, String country, String email, String number, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/edit/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("name", name);
            obj.put("street1", street1);
            obj.put("street2", street2);
            obj.put("city", city);
            obj.put("state", state);
            obj.put("zip", zip);
            obj.put("country", country);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * address_id comes before auth_key here, the reverse of update_address_request. Both are
     * Strings, so swapping them at a call site still compiles but sends each value under the other
     * key.
     */
    public void update_email_address(String user_id, String address_id, String auth_key, String name, String email, String number, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/email/update/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Takes address_id before auth_key, unlike update_other_address_request, which posts to the
     * same path with the same fields. Callers switching between the two must reorder their
     * arguments.
     */
    public void update_phone_address(String user_id, String address_id, String auth_key, String name, String email, String number, boolean sent, ShippingAdapter.UploadedShipping callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/addresses/by/other/update/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("name", name);
            obj.put("email", email);
            obj.put("number", number);
            obj.put("sent", sent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Needs no user or auth_key. The empty body is posted, and the reply goes to the generic
     * NetworkCallback.
     */
    public void download_all_countries(NetworkCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/countries/list/";
        JSONObject obj = new JSONObject();
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * Both get_current_credits overloads differ only in callback type. Each delegates to
     * get_credits, so the request is built in one place.
     */
    public void get_current_credits(String user_id, String auth_key, AccountFragment.AccountStatusCallback callback) {
        callback.finished(this.get_credits(user_id, auth_key));
    }

    public void get_current_credits(String user_id, String auth_key, ProductSummaryActivity.CreditRequestComplete callback) {
        callback.finished(this.get_credits(user_id, auth_key));
    }

    /**
     * Returns the reply directly, so each overload decides which callback receives it.
     */
    private JSONObject get_credits(String user_id, String auth_key) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/credits/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this.make_restful_post(obj, baseURL+urlExtend);
    }

    /**
     * This and the next overload build the same empty request to "api/prices/" and differ only in
     * the callback type that receives the reply.
     */
    public void get_current_prices(PricingFragment.PriceRequestComplete callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/prices/";
        JSONObject obj = new JSONObject();
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    public void get_current_prices(ProductSummaryActivity.PricingRequestComplete callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/prices/";
        JSONObject obj = new JSONObject();
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * index is never sent to the server. It is added to the reply after the post so the
     * ChargeCallback can match the result to the caller's item; index 2 comes back as "index": 2
     * beside the server's fields.
     */
    public void buy_one_time_booklet(String user_id, String auth_key, String booklet_id, String address_id, int index, ProductSummaryActivity.ChargeCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/purchase/one/";
        JSONObject obj = new JSONObject();
        JSONObject returnObj = null;
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("booklet_id", booklet_id);
            // The post and the tagging share one try. If a put before the post throws, no request
            // is sent and the callback receives null.
            returnObj = this.make_restful_post(obj, baseURL+urlExtend);
            returnObj.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(returnObj);
    }

    /**
     * Sends only auth_key and does not tag the reply with "index", although it goes to the same
     * ChargeCallback type as the purchase calls.
     */
    public void subscribe_monthly(String user_id, String auth_key, ProductSummaryActivity.ChargeCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/subscribe/monthly/";
        JSONObject obj = new JSONObject();
        JSONObject returnObj = null;
        try {
            obj.put("auth_key", auth_key);
            returnObj = this.make_restful_post(obj, baseURL+urlExtend);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(returnObj);
    }

    /**
     * Builds the same body and adds the same "index" tag as buy_one_time_booklet, but posts to
     * "fill/credit/order/".
     */
    public void fill_monthly_order(String user_id, String auth_key, String booklet_id, String address_id, int index, ProductSummaryActivity.ChargeCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/fill/credit/order/";
        JSONObject obj = new JSONObject();
        JSONObject returnObj = null;
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("booklet_id", booklet_id);
            returnObj = this.make_restful_post(obj, baseURL+urlExtend);
            returnObj.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(returnObj);
    }

    /**
     * Same body and "index" tagging again, posted to "purchase/extra/".
     */
    public void order_extra(String user_id, String auth_key, String booklet_id, String address_id, int index, ProductSummaryActivity.ChargeCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/purchase/extra/";
        JSONObject obj = new JSONObject();
        JSONObject returnObj = null;
        try {
            obj.put("auth_key", auth_key);
            obj.put("address_id", address_id);
            obj.put("booklet_id", booklet_id);
            returnObj = this.make_restful_post(obj, baseURL+urlExtend);
            returnObj.put("index", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(returnObj);
    }

    /**
     * Payment ids are copied one by one into a JSONArray in list order. An empty list still posts,
     * with an empty "payment_ids" array.
     */
    public void send_confirmation_email(String user_id, String auth_key, ArrayList<String> paymentIds, ProductSummaryActivity.ConfirmationEmail callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/send/purchase/confirmation/";
        JSONObject obj = new JSONObject();
        try {
            JSONArray pIds = new JSONArray();
            for (int i = 0; i < paymentIds.size(); i++) {
                pIds.put(paymentIds.get(i));
            }
            obj.put("auth_key", auth_key);
            obj.put("payment_ids", pIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * payment_id travels only in the path. The reply is dropped, so the caller gets no
     * confirmation of the request.
     */
    public void request_refund(String user_id, String auth_key, String payment_id) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/payment/" + payment_id + "/request/refund/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.make_restful_post(obj, baseURL+urlExtend);
    }

    /**
     * The whole order list comes back in one reply, passed to AccountFragment.OrderHistoryCallback
     * without parsing.
     */
    public void list_all_orders(String user_id, String auth_key, AccountFragment.OrderHistoryCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/payment/list/all/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }

    /**
     * The opposite of subscribe_monthly. Its reply goes to AccountFragment.UnsubCallback rather
     * than to a ChargeCallback.
     */
    public void unsubscribe_monthly(String user_id, String auth_key, AccountFragment.UnsubCallback callback) {
        String baseURL = getBaseServer();
        String urlExtend = "api/users/" + user_id + "/unsubscribe/monthly/";
        JSONObject obj = new JSONObject();
        try {
            obj.put("auth_key", auth_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.finished(this.make_restful_post(obj, baseURL+urlExtend));
    }
}
