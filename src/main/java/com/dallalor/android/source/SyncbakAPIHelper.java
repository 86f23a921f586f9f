/*
 * Fetches a live stream URL from a remote GraphQL endpoint, then reports ad context for the chosen
 * channel, and feeds both results back to a ViewVideoPlayer activity. The constructor loads the
 * key, secret, app name, device type and version into static fields, and keeps a per-install
 * device ID in shared preferences; every request reads these fields. Each request carries two
 * HS256 JWTs signed with the same secret: a day-long API token, and a five-minute token that holds
 * the MD5 of the exact POST body. startGetStreamURLForNetwork runs GetStreamURLForNetwork, whose
 * onPostExecute builds the player when flagged and then starts SendAdContext. SendAdContext's
 * onPostExecute hands the timing of the next ad-context call back to the activity, while lookup
 * failures show a retry dialog on the main thread.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is static, so keys, device ID, network, channel ID and stream URL set through one instance
 * are seen by every other instance and by the static SendAdContext task.
 */
class SyncbakAPIHelper {
    private static String apiKey, base64Secret, appName, deviceType;
    /**
     * mNetwork starts empty and only a non-empty network name replaces it; with an empty value
     * String.contains("") is true, so the first channel in the response is taken.
     */
    private static String mDeviceID, mNetwork = "";
    /**
     * Must be a ViewVideoPlayer for the start methods, which cast it; any other Context fails
     * there with ClassCastException.
     */
    private Context mContext;
    private static JSONArray mLivestreamSchedule;
    private static SharedPreferences mSharedPrefs;
    private static String mVersion, mLiveChannelID, advertisingIdClient;
    /**
     * mBuildPlayerFlag tells GetStreamURLForNetwork.onPostExecute to build the player once; it is
     * cleared after that build and by startSendAdContext.
     */
    private static boolean mBuildPlayerFlag, mSendAdContextFlag, isDevicePrivate;
    private static long mDeviceTimeOffset;
    /**
     * Holds the stream URL of the matched channel, or an empty string when the last lookup matched
     * nothing or failed before a match.
     */
    private static String mVidUrlHD;

    /**
     * A null context skips all resource loading and leaves static fields from any earlier
     * construction in place; the device ID is then read only if shared preferences were loaded
     * before.
     */
    SyncbakAPIHelper(final Context mContext, String networkName){
        if(networkName != null && !networkName.isEmpty()) {
            mNetwork = networkName;
        }
        if(mContext != null){
            this.mContext = mContext;
            apiKey = this.mContext.getResources().getString(R.string.syncBakApiKey);
            base64Secret = this.mContext.getResources().getString(R.string.syncBakBase64Secret);
            appName = this.mContext.getResources().getString(R.string.appStoreName);
            deviceType = this.mContext.getResources().getString(R.string.device_type);
            // The same "GDM" preferences file holds the "uuid" entry read below.
            mSharedPrefs = this.mContext.getSharedPreferences("GDM", Context.MODE_PRIVATE);

            PackageManager pm = this.mContext.getPackageManager();
            try{
                PackageInfo pi = pm.getPackageInfo(this.mContext.getPackageName(), 0);
                // mVersion keeps its previous value (null on first use) if the package lookup
                // fails; it goes into the appVersion claim and the ad-context body.
                mVersion = pi.versionName;

            }
            catch(PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }
        }

        if(mSharedPrefs != null){
            // A random UUID is made once per install and stored, so later launches send the same
            // deviceId claim in both tokens.
            if(!mSharedPrefs.contains("uuid")){
                mDeviceID = UUID.randomUUID().toString();
                mSharedPrefs.edit().putString("uuid", mDeviceID).apply();
            }else{
                mDeviceID = mSharedPrefs.getString("uuid", "");
            }
        }
    }

    //*****************************************************************************************
    // entry point from eternal to reload player, flags build player when finished
    //*****************************************************************************************
    void startGetStreamURLForNetwork(){
        if(mContext != null){
            // The flags are set before execute() because onPostExecute reads mBuildPlayerFlag on
            // the main thread after the background lookup.
            mSendAdContextFlag = false;
            mBuildPlayerFlag = true;
            new GetStreamURLForNetwork((ViewVideoPlayer) mContext).execute();
        }else{
            Log.e("GDM", "SyncbakAPIHelper - mContext was null. Cannot continue with the Syncbak live URL retrieval.");
        }

    }

    //*****************************************************************************************
    // entry point from eternal to just send ad context
    //*****************************************************************************************
    void startSendAdContext(){
        if(mContext != null){
            // With mBuildPlayerFlag cleared here, a GetStreamURLForNetwork still pending will not
            // build the player when it finishes.
            mSendAdContextFlag = true;
            mBuildPlayerFlag = false;
            new SendAdContext((ViewVideoPlayer) mContext).execute();
        }else{
            Log.e("GDM", "SyncbakAPIHelper - mContext was null. Cannot continue with the Syncbak live URL retrieval.");
        }

    }



    /**
     * Returns a connection to the GraphQL endpoint with both auth headers set; for a non-null body
     * it has already sent it as a UTF-8 JSON POST. The caller reads the response and must
     * disconnect. On IOException it logs, shows the error dialog and returns null.
     */
    private static HttpURLConnection generateSyncbakRequest(String postBody, final WeakReference<ViewVideoPlayer> activityReference) {

        try {
            URL url = new URL("https://graphql-api.aws.syncbak.com/graphql");
            String api_token = getAPIToken();
            // The signature token hashes this exact postBody, so the body written below must be
            // the same string that was hashed.
            String query_signature_token = getQuerySignatureToken(postBody);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", System.getProperty("http.agent"));
            urlConnection.setRequestProperty("api-token", api_token);
            urlConnection.setRequestProperty("query-signature-token", query_signature_token);
            urlConnection.setUseCaches(false);

            // the request is a POST
            if (postBody != null) {
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // Writing the body sends the request; reading getResponseCode or the input stream
                // afterwards gets the reply.
                urlConnection.getOutputStream().write(postBody.getBytes(StandardCharsets.UTF_8));
                urlConnection.getOutputStream().close();
            }

            return urlConnection;

        } catch (IOException e) {

            Log.e("GDM", "There was an error in generateSyncbakRequest. Error: " + e.getMessage());
            showErrorDialog(activityReference, "generateSyncbakRequest - Error: " +e.getMessage());
            return null;

        }

    }


    /**
     * Builds the long-lived API token: its claims identify the device, app name and version, with
     * exp one day after iat, signed HS256 under key ID apiKey.
     */
    private static String getAPIToken() {
        JwtBuilder authBuilder = Jwts.builder();
        Map<String, Object> authHeaders = new HashMap<>();
        Map<String, Object> authClaims = new HashMap<>();
        int deviceTypeId = 4;

        String aud = "https://syncbak-api.aws.syncbak.com";
        String appPlatform = "roku";

        // Only "phone" maps to type 2; "tablet" and any other value give 4. deviceType must be
        // non-null, or the switch throws NullPointerException.
        switch(deviceType){
            case "phone":
                deviceTypeId = 2;
                break;
            default: // tablet
                deviceTypeId = 4;
                break;
        }
        // JWT time claims are in seconds, so the current milliseconds are converted; e.g. t = 1000
        // with the 86400-second ttl gives exp = 87400.
        long t = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        int ttl = 86400;

        authClaims.put("deviceId", mDeviceID);
        authClaims.put("iat", t);
        authClaims.put("exp", t + ttl);
        authClaims.put("aud", aud);
        authClaims.put("deviceType", deviceTypeId);
        authClaims.put("appPlatform", appPlatform);
        authClaims.put("appName", appName);
        authClaims.put("appVersion", mVersion);

        authHeaders.put("alg", "HS256");
        authHeaders.put("kid", apiKey);
        authHeaders.put("typ", "JWT");

        // The UTF-8 bytes of the secret string are the HMAC key as they are, with no Base64
        // decoding; Keys.hmacShaKeyFor rejects keys shorter than 256 bits (32 bytes) with a
        // WeakKeyException.
        SecretKey key = Keys.hmacShaKeyFor(base64Secret.getBytes(StandardCharsets.UTF_8));

        return authBuilder
                .setHeader(authHeaders)
                .setClaims(authClaims)
                .signWith(key)
                .compact();

    }

    /**
     * Builds the per-request token: same device ID, audience, key and key ID as the API token, but
     * it lasts 300 seconds and carries the MD5 hex of the request body as its hash claim.
     */
    private static String getQuerySignatureToken(String body) {

        JwtBuilder authBuilder = Jwts.builder();
        Map<String, Object> authHeaders = new HashMap<>();
        Map<String, Object> authClaims = new HashMap<>();
        String aud = "https://syncbak-api.aws.syncbak.com";
        long t = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()); // seconds since epoch
        int ttl = 300;
        String hash = md5HexDigest(body);

        authClaims.put("deviceId", mDeviceID);
        authClaims.put("iat", t);
        authClaims.put("exp", t + ttl);
        authClaims.put("aud", aud);
        authClaims.put("hash", hash);
        authHeaders.put("alg", "HS256");
        authHeaders.put("kid", apiKey);
        authHeaders.put("typ", "JWT");

        SecretKey key = Keys.hmacShaKeyFor(base64Secret.getBytes(StandardCharsets.UTF_8));

        return authBuilder
                .setHeader(authHeaders)
                .setClaims(authClaims)
                .signWith(key)
                .compact();

    }

    /**
     * Returns the MD5 of the string's bytes, encoded in the platform default charset, as 32
     * lowercase hex digits.
     */
    public static String md5HexDigest(String s) {
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(s.getBytes());
            byte[] digest = m.digest();

            // Signum 1 makes the digest read as a positive number, so toString(16) prints no minus
            // sign even when the first byte is 0x80 or above.
            BigInteger digest_big_int = new BigInteger(1, digest);
            String hash = digest_big_int.toString(16);

            //correct any lost leading zeroes
            while (hash.length() < 32) {
                // BigInteger drops leading zeros: a digest starting with byte 0x0a prints as 31
                // digits and gets one "0" prepended, while one starting 0x00 0x5f prints 30 digits
                // and gets two.
                hash = "0" + hash;
            }

            return hash;

        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this only turns the checked exception
            // into an unchecked one.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the stream line by line in the platform default charset, ends every line (the last
     * too) with '\n', and closes the stream in all cases; an IOException mid-read is logged and
     * the text read so far is returned.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        }

        catch (IOException e) {
            e.printStackTrace();
        }

        finally {
            try {
                is.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();

    }

    private static final char[] hexArray = "0123456789abcdef".toCharArray();


    //*********************************************************************************************
    //
    // an Async call to retrieve the streamUrl of the selected station.
    //
    //*********************************************************************************************
    public class GetStreamURLForNetwork extends AsyncTask<Void, Void, Boolean> {
        /**
         * Kept as a field so the finally block can disconnect it whatever path doInBackground
         * took. The task is an inner class so onPostExecute can call the outer instance's
         * startSendAdContext.
         */
        HttpURLConnection channelsRequest;
        /**
         * A weak reference lets the task check whether the player activity still exists before
         * touching it.
         */
        private WeakReference<ViewVideoPlayer> activityReference;

        GetStreamURLForNetwork(ViewVideoPlayer context) {
            activityReference = new WeakReference<>(context);
        }


        @Override
        protected Boolean doInBackground(Void... Params) {

            mVidUrlHD = ""; // no stream (the player shows its error) until a channel matches
            try {
                // The GraphQL query is sent as the "query" string of a JSON object. It asks every
                // live channel for metadata plus networkAffiliation, id and a streamUrl with an
                // expiresIn argument of 300; only those three fields are read below.
                String postBody = "{\"query\": \"query { liveChannels { id title description callsign listImages { type url size } posterImages { type url size } isNew type status onNow { id title description episodeTitle tvRating startTime endTime duration isLooped isOffAir airDate } onNext { id title description episodeTitle tvRating startTime endTime duration isLooped isOffAir airDate } isNielsenEnabled isClosedCaptionEnabled location networkAffiliation streamUrl(expiresIn:300)} }\",\"variables\":{}}";

                channelsRequest = generateSyncbakRequest(postBody, activityReference);

                if (channelsRequest != null) {
                    // Any status other than 200 logs and shows the dialog with code 125, leaving
                    // mVidUrlHD empty.
                    if (channelsRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {

                        InputStream responseInStream = new BufferedInputStream(channelsRequest.getInputStream());

                        BufferedReader responseReader = new BufferedReader(new InputStreamReader(responseInStream, StandardCharsets.UTF_8));

                        String line;
                        StringBuilder stringBuilder = new StringBuilder();

                        while ((line = responseReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        responseInStream.close();

                        String response = stringBuilder.toString();
                        response = response.trim();

                        // A missing "data" object or "liveChannels" array throws JSONException,
                        // which is handled below with error code 135.
                        JSONObject jsonObj = new JSONObject(response);
                        JSONObject dataJSON = jsonObj.getJSONObject("data");
                        JSONArray apiV3Playlist = dataJSON.getJSONArray("liveChannels");

                        for (int p = 0; p < apiV3Playlist.length(); p++) {
                            JSONObject eachPlaylist = apiV3Playlist.getJSONObject(p);
                            // getString throws if a channel lacks networkAffiliation, which ends
                            // the whole loop through the catch.
                            String playlistNetworkName = eachPlaylist.getString("networkAffiliation");

                            // take the first channel whose affiliation matches the requested network
                            if(playlistNetworkName.contains(mNetwork)) {
                                // E.g. with mNetwork "News", a channel affiliated "News 4"
                                // matches: its streamUrl and id are kept and later channels are
                                // ignored. The id is what SendAdContext needs.
                                mVidUrlHD = eachPlaylist.getString("streamUrl");
                                mLiveChannelID = eachPlaylist.getString("id");
                                break;
                            }

                        }

                    } else {

                        Log.e("GDM", "There was an error in getStreamURLForNetwork. channelsRequest Return code: " + channelsRequest.getResponseCode() + " Response message: " + channelsRequest.getResponseMessage());
                        showErrorDialog(activityReference,  "getStreamURLForNetwork - channelsRequest - Error Code: 125 - Response Code: "
                                +channelsRequest.getResponseCode() +" Response message: "+channelsRequest.getResponseMessage());

                    }

                } else {

                    Log.e("GDM", "There was an error in getStreamURLForNetwork channelsRequest was null. Cannot continue.");
                    showErrorDialog(activityReference, "getStreamURLForNetwork - Error Code: 130 - channelsRequest was null.");

                }

            } catch (IOException | JSONException e) {

                // Logs the cause and each stack frame on its own line, then shows the dialog with
                // code 135; onPostExecute still runs with whatever mVidUrlHD holds.
                Log.e("GDM", "There was an error in getStreamURLForNetwork. Error: " + String.valueOf(e.getCause()) + " - " + e.getLocalizedMessage() + "\n\nStack Trace: ");

                for(int s = 0; s < e.getStackTrace().length; s++){
                    Log.e("Stack "+s, e.getStackTrace()[s].toString());
                }
                showErrorDialog(activityReference, "getStreamURLForNetwork - Error Code: 135 - Error: " +e.getMessage());

            } finally {
                if (channelsRequest != null) {
                    channelsRequest.disconnect();
                }
            }

            return true;
        }


        /**
         * Runs on the main thread after the lookup; if the activity is gone it returns at once, so
         * no ad context is started either.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityReference.get() == null || activityReference.get().isDestroyed()) return;

            if(mBuildPlayerFlag){
                mBuildPlayerFlag = false;
                // Gets an empty string when no channel matched or the lookup failed. Ad context is
                // started afterwards in either case; SendAdContext skips the request itself when
                // no channel ID is set.
                activityReference.get().buildLivePlayer(mVidUrlHD);
            }

            // start sending ad context calls
            startSendAdContext();
        }
    }


    //*********************************************************************************************
    //
    // an Async call to send the ad context update.
    // this is called once when the player starts, and then it's then called internally to
    // the method based on the updated next ad context time
    //
    //*********************************************************************************************
    public static class SendAdContext extends AsyncTask<Void, Void, Boolean>{
        /**
         * Static, so it reads channel, app and privacy values from the helper's static fields and
         * needs no helper instance.
         */
        HttpURLConnection adCtxRequest;
        float nextAdCtxCall = 600; // just an initializing value, this will not have to be used
        /**
         * Captured in seconds when the task object is built, not when it runs; onPostExecute
         * measures the next call from this time.
         */
        long time = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        private WeakReference<ViewVideoPlayer> activityReference;
        String jObject, data;

        public SendAdContext(ViewVideoPlayer context){
            activityReference = new WeakReference<>(context);
        }


        @Override
        protected Boolean doInBackground(Void... Params) {
            // Returns false without sending when the activity has been collected.
            if (activityReference.get() == null) return false;
            Log.e("Info 6", "SENDING AD CONTEXT");

            // Without a channel ID from a lookup nothing is sent, though onPostExecute still
            // resets the timers.
            if(mLiveChannelID != null && !mLiveChannelID.isEmpty()) {
                try {

                    // The advertising ID is read from secure settings on every run, but sent only
                    // when isDevicePrivate is false; otherwise an empty ID and isPrivate:true go
                    // out.
                    advertisingIdClient = Settings.Secure.getString(activityReference.get().getContentResolver(),"advertising_id");
                    String privacyString = "";
                    if(!isDevicePrivate){
                        // \\\" in source becomes \" in the JSON text, which JSON parsing turns
                        // into a plain quote inside the GraphQL mutation, so the IDs arrive as
                        // GraphQL string literals.
                        privacyString = "advertiserId:\\\""+  advertisingIdClient + "\\\", isPrivate:false";
                    }else{
                        privacyString = "advertiserId:\\\"\\\", isPrivate:true";
                    }

                    // Sends the channel ID, app name and version, an empty referrer, the fixed
                    // usPrivacyString "1---" and the privacy fields to updateLiveChannelAdContext,
                    // asking for code, success and message back.
                    String postBody = "{\"query\": \"mutation { updateLiveChannelAdContext(liveChannelId:\\\"" + mLiveChannelID + "\\\", appPlatform:FIRETV, appName:\\\"" + appName + "\\\", referrer:\\\"\\\", appVersion:\\\"" + mVersion + "\\\", usPrivacyString:\\\"1---\\\", " + privacyString + ") { code success message }}\", \"variables\":{}}";

                    Log.e("Info 6", "SENDING AD CONTEXT POST BODY: " +" "+postBody);
                    adCtxRequest = generateSyncbakRequest(postBody, activityReference);
                    InputStream in = new BufferedInputStream(adCtxRequest.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    StringBuilder result1 = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result1.append(line);
                    }
                    in.close();

                    jObject = result1.toString().trim();

                    data = convertStreamToString(adCtxRequest.getInputStream());
                    // A non-200 status is only logged; unlike the stream lookup, a failed
                    // ad-context reply shows no dialog.
                    if (Objects.requireNonNull(adCtxRequest).getResponseCode() != 200) {
                        Log.e("GDM", "There was an error in SendAdContext. Status Code: " +adCtxRequest.getResponseCode() +" Response Message: " +adCtxRequest.getResponseMessage()+ " postBody: " +postBody);
                    }

                } catch (IOException e) {
                    Log.e("GDM", "There was an error in SendAdContext. IO: " + e.getMessage());

                } catch (Exception e) {
                    Log.e("GDM", "There was an error in SendAdContext. Error: " + e.getMessage());
                } finally {
                    if (adCtxRequest != null) {
                        adCtxRequest.disconnect();
                    }
                }
                return true;
            }

            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityReference.get() == null || activityReference.get().isDestroyed()) return;

            long refresh_at = 1548967032L; // hard coded refresh time
            // Seconds until the refresh time, measured from the task's creation time. E.g. a
            // difference of 120 schedules a manual call in 120 seconds, while 0, a negative value,
            // or 600 and above fall back to the regular timer.
            float nextCall = refresh_at - time;

            ViewVideoPlayer mainActivity = activityReference.get();
            // Existing timers are stopped before either branch below schedules the next call.
            mainActivity.stopAdContextTimers(); // stops the adcontext timer and runnable

            // call the internal ad context update if less than 10 minutes away and not 0 or negative
            if(nextCall < 600 && nextCall > 0) {
                nextAdCtxCall =  nextCall;
                Log.e("HERE", "SyncbakAPIHelper - Manually Schedule: call ad ctx in " + nextCall + " seconds");
                mainActivity.manualAdContextCall(nextAdCtxCall);

            }else{
                Log.e("HERE", "SyncbakAPIHelper - NOT Manuallly Schedule: ad ctx in " + nextCall + " seconds DO NOT CALL manual timer method");
                mainActivity.startAdContextTimer();
            }
        }
    }


    /**
     * Posts to the main looper because callers run on AsyncTask worker threads and dialogs need
     * the UI thread; the activity is checked again when the post runs, since it may have closed
     * meanwhile.
     */
    private static void showErrorDialog(final WeakReference<ViewVideoPlayer> activityReference, String errorDetailMessage){
        // post on the UI thread to show an error dialog offering retry or going back
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if ((activityReference.get() != null) && !activityReference.get().isFinishing() && !activityReference.get().isDestroyed()) {

                    new AlertDialog.Builder(activityReference.get())
                            .setMessage("There was a problem showing the live video. Please check your network connection and try again. If problem continues please contact the station's help desk.\n\nError message: "+errorDetailMessage)
                            .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry relaunches ViewVideoPlayer with the current intent's
                                    // extras and finishes this one; requireNonNull throws if the
                                    // intent had no extras.
                                    Bundle extras = activityReference.get().getIntent().getExtras();
                                    Intent intent = new Intent(activityReference.get(), ViewVideoPlayer.class);
                                    intent.putExtras(Objects.requireNonNull(extras));
                                    activityReference.get().startActivity(intent);
                                    activityReference.get().finish();

                                }
                            })
                            .setNegativeButton("Go Back", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Go Back only finishes the player activity.
                                    activityReference.get().finish();
                                }
                            })
                            .setTitle("Issue with Live Video").show();

                }
            }
        });

    }

}
