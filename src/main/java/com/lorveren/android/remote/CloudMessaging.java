/*
 * Registers the device for GCM push messages until one success is recorded. register_for_notifs
 * returns early when PrefHelper already holds a true registration status or Google Play services
 * is unavailable. Otherwise a background task gets a token for SENDER_ID and sends it, with the
 * stored user id and auth key, through KindredRemoteInterface. Only a server reply whose httpcode
 * is 200 sets the stored status, so any failure leaves the next call free to try again.
 */
package com.lorveren.android.remote;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorveren.android.helpers.PrefHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudMessaging {
	Context context;
	KindredRemoteInterface kri;
	PrefHelper pHelper;
	/**
	 * Created on the background thread the first time registration runs, then reused by later
	 * calls on this object.
	 */
	GoogleCloudMessaging gcm;

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    //constructor
    public CloudMessaging(Context ctx) {
        context = ctx;
        pHelper = new PrefHelper(context);
        kri = new KindredRemoteInterface();
    }
    //get gcm is supported 
    private boolean gplay_updated() {
        boolean success = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (ConnectionResult.SUCCESS == resultCode ) {
            success = true;
        }
        return success;
    }

	public void register_for_notifs(){
        //if registered, don't reregister
        if(pHelper.get_gcm_reg_status() == true){
            return;
        }
        //check google play compatibility , short circuit as well
        if( !gplay_updated() ){
        	return;
        }

        new AsyncTask<Void, Void, JSONObject>(){
            
            // Stays empty when gcm.register throws, and the check below treats that as a failed
            // registration.
            String push_token = "";

            @Override
            protected JSONObject doInBackground(Void... params) {
                if(gcm==null){
                    gcm = GoogleCloudMessaging.getInstance(context);
                }

                try {
                    push_token = gcm.register(SENDER_ID);
                } catch (IOException e) {
                   e.printStackTrace();
                }

                //no token means registration failed; nothing to send to the server
                if(push_token.equals("")){
                    return null;
                }
                else{
                    return kri.register_for_push(pHelper.get_user_id(), pHelper.get_auth_key(), push_token);
                }       
            }
            protected void onPostExecute(JSONObject serverResponse) {
                 try {
                    // The null check covers the failed-registration path; a reply without an
                    // httpcode throws JSONException, which is only logged, so the status stays
                    // unset.
                    if( (serverResponse != null) && (serverResponse.getInt("httpcode") == 200)){
                        pHelper.set_gcm_reg_status(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute(null, null, null);
	}
}
