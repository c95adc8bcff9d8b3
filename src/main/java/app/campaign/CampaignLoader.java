/*
 * Finds a campaign to show in the main menu and fills in its views. doInBackground chooses between
 * a network fetch and the JSON cached in the CampaignPrefs preferences. parseCampaign turns that
 * JSON into a Campaign, and filterCampaign drops it when it is expired, needs more engagement than
 * given, or was dismissed. onPostExecute then shows or hides the campaign button, sets texts and
 * tags, and starts a BitmapLoader for the icon.
 */
package app.campaign;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaria.drop.R;
import com.cytaria.drop.activities.MainMenuActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignLoader extends AsyncTask {

    public static final int UNSET_FLAG = 0;

    public final MainMenuActivity menuActivity;

    /**
     * Holds lastFetchTime, jsonCache and the dismiss_id_ keys that filterCampaign checks.
     */
    public final SharedPreferences prefs;

    /**
     * Minimum gap between network fetches; inside it only the cached JSON is used.
     */
    public final long cacheDuration = DateUtils.DAY_IN_MILLIS;

    public CampaignLoader(MainMenuActivity menuActivity, MainMenuActivity context) {

        this.menuActivity = context;

        this.prefs = menuActivity.getSharedPreferences("CampaignPrefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns the body without line breaks, since readLine strips terminators and lines are
     * appended directly; an error status makes getInputStream throw to the caller.
     */
    public static String fetchUrl(String urlString) throws IOException {

        URL url = new URL(urlString);

        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setRequestMethod("GET");

        BufferedReader stream = new BufferedReader(new InputStreamReader(con.getInputStream()));

        StringBuilder response = new StringBuilder();
        String line;

        while ((line = stream.readLine()) != null) {
            response.append(line);
        }

        stream.close();
        con.disconnect();

        return response.toString();
    }

    @Override
    public final Object doInBackground(Object[] cookie) {
        // input[0] is the campaign JSON URL and input[1] the caller's engagement level as decimal
        // text; a non-numeric value throws here, outside any catch.
        String[] input = (String[]) cookie;
        int engagementMin = Integer.parseInt(input[1]);

        long lastFetchTime = this.prefs.getLong("lastFetchTime", 0L);
        Campaign campaign = null;
        // A stored time of 0 means never fetched, so the first run always fetches. Example: last
        // fetch at 10:00 and now 09:00 the next day is 23 hours, so the cache branch runs.
        if (System.currentTimeMillis() - lastFetchTime > this.cacheDuration) {

            //only try fetching once a day
            SharedPreferences.Editor lastFetchTimeUpdate = this.prefs.edit();
            // Stamped before the request, so a failed fetch also waits a full day before the next
            // try.
            lastFetchTimeUpdate.putLong("lastFetchTime", System.currentTimeMillis());
            lastFetchTimeUpdate.apply();

            try {

                // parseCampaign runs before the save below, so a body that is not valid campaign
                // JSON never replaces the cached copy.
                String jsonString = fetchUrl(input[0]);
                Campaign fetchedCampaign = parseCampaign(jsonString);

                //we got a new campaign successfully!
                //save the newly fetched json string
                SharedPreferences.Editor jsonCacheUpd = this.prefs.edit();
                // Saved before filtering, so an expired or dismissed campaign still becomes the
                // cached copy.
                jsonCacheUpd.putString("jsonCache", jsonString);
                jsonCacheUpd.apply();

                return filterCampaign(fetchedCampaign, engagementMin);
            } catch (FileNotFoundException fileNotFound) {
                //remove campaign from cache
                SharedPreferences.Editor jsonCacheRemove = this.prefs.edit();
                // HttpURLConnection throws FileNotFoundException for a not-found status such as
                // 404, so this clears the cache and the result stays null.
                jsonCacheRemove.putString("jsonCache", null);
                jsonCacheRemove.apply();
            } catch (Exception exception) {
                //network or connection error, or some other issue... try cached
                String cachedJsonString = this.prefs.getString("jsonCache", null);
                // Any other failure, including a ParseException from filterCampaign after the save
                // above, falls back to the cached JSON; if that also fails the result stays null.
                if (null != cachedJsonString) {
                    try {
                        campaign = filterCampaign(parseCampaign(cachedJsonString), engagementMin);
                    } catch (Exception e) {
                    }
                }
            }

        } else {
            //if fetched too early, load cached
            String cachedJsonString = this.prefs.getString("jsonCache", null);
            if (null != cachedJsonString) {
                try {
                    return filterCampaign(parseCampaign(cachedJsonString), engagementMin);
                } catch (Exception e) {
                }
            }
        }

        return campaign;

    }

    /**
     * id and sub_title are optional and become null when absent; every other field must be present
     * or a JSONException is thrown.
     */
    public static Campaign parseCampaign(String jsonObjectString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonObjectString);

        String id = jsonObject.optString("id", null);
        String imageUrl = jsonObject.getString("image_url");
        String title = jsonObject.getString("title");
        String subTitle = jsonObject.optString("sub_title", null);
        String link = jsonObject.getString("link");
        String endDate = jsonObject.getString("end_date");
        int engagementMin = jsonObject.getInt("engagement_min");

        return new Campaign(id, imageUrl, title, subTitle, link, endDate, engagementMin);
    }

    public final Campaign filterCampaign(Campaign campaign, int engagementMin) throws ParseException {

        // end_date is read as local midnight of that day, so a campaign ending today is already
        // before now and is skipped; another format throws ParseException.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String endDate = campaign.endDate;
        Date date = dateFormat.parse(endDate);
        if (date.before(new Date())) {
            //skip old campaigns
            return null;
        }

        // Example: a campaign needing 5 is skipped for a caller at 3 and shown for one at 5 or
        // more.
        if (campaign.engagementMin > engagementMin) {
            //skip campaigns that need more engagement
            return null;
        }

        // Dismissal is keyed by id, so a campaign without one is shown once it passes the checks
        // above.
        if (campaign.id == null) {
            //campaign has no id and can't be hidden
            return campaign;
        }

        String prefKey = "dismiss_id_" + campaign.id;

        // Only the key's presence matters; its stored value is not read.
        if (this.prefs.contains(prefKey)) {
            //user has dismissed the ad
            return null;
        }

        //no known reason to skip the ad
        return campaign;
    }

    @Override
    public final void onPostExecute(Object data) {

        Campaign campaign = (Campaign) data;

        MainMenuActivity menuActivity = this.menuActivity;
        if (menuActivity != null) {
            if (campaign == null) {
                menuActivity.findViewById(R.id.moreGamesButton).setVisibility(View.INVISIBLE);
            } else {
                String subTitle = campaign.subTitle;

                //set visible
                menuActivity.findViewById(R.id.moreGamesButton).setVisibility(View.VISIBLE);

                // Both buttons carry the campaign as their tag, so it travels with the views.
                menuActivity.findViewById(R.id.moreGamesButton).setTag(campaign);
                menuActivity.findViewById(R.id.closeCampaignButton).setTag(campaign);
                // The close button appears only with an id, matching filterCampaign, which can
                // hide campaigns only by id.
                if (campaign.id != null) {
                    //set close button visible
                    menuActivity.findViewById(R.id.closeCampaignButton).setVisibility(View.VISIBLE);

                    //let the text content fill the width
                    menuActivity.findViewById(R.id.textContent).setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    //set close button gone
                    menuActivity.findViewById(R.id.closeCampaignButton).setVisibility(View.GONE);

                    //let the text content wrap its width
                    menuActivity.findViewById(R.id.textContent).setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                }

                ((TextView) menuActivity.findViewById(R.id.moreGamesInfo)).setText(campaign.title);

                if (subTitle != null) {
                    //show the subtitle
                    menuActivity.findViewById(R.id.subTitle).setVisibility(View.VISIBLE);
                    menuActivity.findViewById(R.id.subTitlePadding).setVisibility(View.VISIBLE);
                    ((TextView) menuActivity.findViewById(R.id.subTitle)).setText(subTitle);
                } else {
                    //hide the subtitle
                    menuActivity.findViewById(R.id.subTitle).setVisibility(View.GONE);
                    menuActivity.findViewById(R.id.subTitlePadding).setVisibility(View.GONE);
                }

                ImageViewHolder ivHolder = new ImageViewHolder((ImageView) menuActivity.findViewById(R.id.moreGamesIcon));

                String url = campaign.imageUrl;
                // The URL's hash, which may be negative, names the cache file; BitmapLoader
                // deletes the other cached files on a miss, so a new URL replaces the old image.
                String cacheFilename = String.valueOf(url.hashCode());

                // The holder keeps only a weak reference, so the load is skipped once the icon
                // view is gone.
                if (ivHolder.view.get() != null) {
                    new BitmapLoader(ivHolder).execute(new String[] {url, cacheFilename});
                }
            }

            //finished the campaign loader task - null it
            menuActivity.campaignTask = null;
        }
    }
}
