/*
 * Holds one app ad notification and tracks its status, which moves from tapped to installed to
 * completed as each server call succeeds. An ad is created in one of three ways: the public
 * constructor records a fresh tap, fromViewResponse builds a prelude ad from a view API reply, and
 * fromStoredJson reloads what toJson wrote. The Notification methods all read the same status
 * field. getApiName picks the endpoint, getParams builds its form fields, canRetry and isFailed
 * decide on resending, and markNotified advances the status after a call goes through.
 */
package com.cyvenor;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Details the information that are used to define an app ad
 */
final class AppAd implements Notification {
	
	/**
	 * These values are written under the status key by toJson and read back by fromStoredJson, so
	 * changing them alters how stored ads are read.
	 */
	protected static final int STATUS_TAPPED = 0;
	protected static final int STATUS_INSTALLED = 10;
	protected static final int STATUS_COMPLETED = 20;
	
	private static final String REQUEST_KEY_APP_ID = "app_id";
	private static final String REQUEST_KEY_CAMPAIGN_ID = "campaign_id";
	private static final String REQUEST_KEY_IMPRESSION_ID = "impression_id";
	private static final String REQUEST_KEY_VIEW_ID = "view_id";
	private static final String REQUEST_KEY_TAPPED_AT = "tapped_at";
	private static final String REQUEST_KEY_PURPOSE = "purpose";
	private static final String REQUEST_KEY_DATA = "data";
	
	private static final String JSON_APP_ID = "app_id";
	private static final String JSON_CAMPAIGN_ID = "campaign_id";
	private static final String JSON_PACKAGE_NAME = "package_name";
	private static final String JSON_DATA = "data";
	private static final String JSON_TAPPED_AT = "tapped_at";
	private static final String JSON_STATUS = "status";
	private static final String JSON_PURPOSE = "purpose";
	private static final String JSON_IMPRESSION_ID = "impression_id";
	private static final String JSON_VIEW_ID = "view_id";
	private static final String JSON_TEST_MODE = "test_mode";
	private static final String JSON_PRELUDE = "prelude";
	private static final String JSON_ICON_IMAGE_URL = "icon_image_url";
	
	private String appId;
	private String campaignId;
	private String packageName;
	private String data;
	private long tappedAt;
	private int status;
	private String impressionId;
	private int viewId;
	private boolean testMode;
	private int purpose;
	/**
	 * Only fromViewResponse and fromStoredJson can set this to true; a prelude ad skips the
	 * installed step in markNotified and never matches in isSameAs.
	 */
	private boolean prelude = false;
	
	/**
	 * The icon URL and bitmap are not written by toJson, so an ad rebuilt by fromStoredJson has
	 * both null.
	 */
	private String iconImageUrl;
	private Bitmap icon;
	
	private AppAd() {
		
	}
	
	/**
	 * Records a fresh tap: tappedAt is the current time, status starts at STATUS_TAPPED and
	 * prelude stays false, so the ad goes through the install step.
	 */
	protected AppAd(String appId, String campaignId, String packageName, String impressionId,
			int purpose, int viewId, String data, boolean testMode) {
		this.appId = appId;
		this.campaignId = campaignId;
		this.packageName = packageName;
		this.tappedAt = System.currentTimeMillis();
		this.status = STATUS_TAPPED;
		this.impressionId = impressionId;
		this.viewId = viewId;
		this.testMode = testMode;
		this.purpose = purpose;
		this.data = data;
	}

	protected static AppAd fromViewResponse(JSONObject result, String impressionId, 
			int viewId, boolean testMode) {
		long startTime = System.currentTimeMillis();
		AppAd app = new AppAd();
		
		try {
			// An empty object means the server had no ad for this view, and null tells the caller
			// there is nothing to show.
			if (result.length() == 0) {
				Logger.info(Impression.class.toString(), "No content for this type of view");
				return null;
			}
			
			// app_id, package_name, purpose and icon_image_url are required, so a missing one
			// throws JSONException and the method returns null; campaign_id and data fall back to
			// an empty string when absent or JSON null.
			app.appId = result.getString(REQUEST_KEY_APP_ID);
			if (result.has(REQUEST_KEY_CAMPAIGN_ID) && !result.isNull(REQUEST_KEY_CAMPAIGN_ID)) {
				app.campaignId = result.getString(REQUEST_KEY_CAMPAIGN_ID);
			} else {
				app.campaignId = "";
			}
			app.packageName = result.getString(JSON_PACKAGE_NAME);
			if (result.has(JSON_DATA) && !result.isNull(JSON_DATA)) {
				app.data = result.getString(JSON_DATA);
			} else {
				app.data = "";
			}
			app.purpose = result.getInt(JSON_PURPOSE);
			app.iconImageUrl = result.getString(JSON_ICON_IMAGE_URL);
			
		} catch (JSONException e) {
			Logger.exception(AppAd.class.toString(), "Error with the response from view API", e);
			Logger.error("Error in view content");
			return null;
		}
		// tappedAt is not set here, so it stays 0 and status stays STATUS_TAPPED (0) until
		// resetTapState is called.
		app.prelude = true;
		app.impressionId = impressionId;
		app.viewId = viewId;
		app.testMode = testMode;
		
		Logger.timing(AppAd.class.toString(), "build app from JSON", startTime);
		
		return app;
	}

	
	
	
	/* *********************************
	 * 	GETTERS AND SETTERS
	 * *********************************
	 */
	
	protected void resetTapState() {
		// Restarts the lifecycle with the current time, so the next send goes to the tap API again
		// and isSameAs compares against the new time.
		this.tappedAt = System.currentTimeMillis();
		this.status = STATUS_TAPPED;
	}
	
	protected String getAppId() {
		return appId;
	}
	
	protected int getStatus() {
		return status;
	}
	
	protected String getIconImageUrl() {
		return iconImageUrl;
	}
	
	protected Bitmap getIcon() {
		return icon;
	}
	
	protected void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	protected void clearIcon() {
		if (icon != null) {
			icon = null;
		}
	}
	
	private void setStatus(int status) {
		if (this.status != status) {
			this.status = status;
		}
	}
	
	/* *********************************
	 * 	JSON PARSING
	 * *********************************
	 */
	
	@Override
	public JSONObject toJson() {
		// Writes the fields fromStoredJson reads back, under the same keys; fromStoredJson returns
		// null when any key is missing, so the two methods must change together. On a
		// JSONException the error is logged and null is returned.
		try {
			JSONObject entries = new JSONObject();
			// Campaign specific parameters
			entries.put(JSON_APP_ID, this.appId);
			entries.put(JSON_CAMPAIGN_ID, this.campaignId);
			entries.put(JSON_PACKAGE_NAME, this.packageName);
			entries.put(JSON_DATA, this.data);
			entries.put(JSON_TAPPED_AT, this.tappedAt);
			entries.put(JSON_STATUS, this.status);
			// Impression specific parameters
			entries.put(JSON_IMPRESSION_ID, this.impressionId);
			entries.put(JSON_VIEW_ID, this.viewId);
			entries.put(JSON_PURPOSE, this.purpose);
			// Generic parameters
			entries.put(JSON_TEST_MODE, this.testMode);
			entries.put(JSON_PRELUDE, prelude);
			
			return entries;
		} catch (JSONException e) {
			Logger.exception(this.getClass().toString(), "Failed to convert to JSON Object", e);
		}
		return null;
	}

	
	/* *********************************
	 * 	REQUESTS HANDLING
	 * *********************************
	 */
	
	@Override
	public List<NameValuePair> getParams() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Campaign specific parameters
		params.add(new BasicNameValuePair(REQUEST_KEY_APP_ID, appId));
		params.add(new BasicNameValuePair(REQUEST_KEY_CAMPAIGN_ID, campaignId));
		
		// Impression specific parameters
		params.add(new BasicNameValuePair(REQUEST_KEY_IMPRESSION_ID, impressionId));
		params.add(new BasicNameValuePair(REQUEST_KEY_DATA, data));
		params.add(new BasicNameValuePair(REQUEST_KEY_VIEW_ID, String.valueOf(viewId)));
		params.add(new BasicNameValuePair(REQUEST_KEY_PURPOSE, String.valueOf(purpose)));

		// tapped_at is sent only on the tap call and is formatted in GMT; for example, a tappedAt
		// of 0 becomes 1970/01/01 00:00:00.
		if (status == STATUS_TAPPED) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			params.add(new BasicNameValuePair(REQUEST_KEY_TAPPED_AT, dateFormat.format(new Date(tappedAt))));
		}
		// The test flag is added only when the ad was made in test mode and SdkSettings is not
		// currently in test mode.
		if (testMode && !SdkSettings.isTestMode()) {
			params.add(new BasicNameValuePair("test", String.valueOf(1)));
		}
		return params;
	}


	@Override
	public long getTimestamp() {
		return tappedAt;
	}

	@Override
	public String getApiName() {
		// STATUS_COMPLETED and any unknown status map to null, since no further call exists for
		// them.
		switch (status) {
		case STATUS_TAPPED:
			return "tap";
		case STATUS_INSTALLED:
			return "install";
		default:
			return null;
		}
	}

	@Override
	public boolean canRetry() {
		boolean result = false;
		
		// A tapped ad can always be sent again, an installed ad only once its package is present
		// on the device, and a completed or unknown status cannot.
		switch (status) {
		case STATUS_TAPPED:
			result = true;
			break;
		case STATUS_INSTALLED:
			result = Exchanger.getInstance().isPackageInstalled(packageName);
			if (!result) {
				Logger.info(AppAd.class.toString(), "This app is not yet installed "+describe());
			}
			break;
		case STATUS_COMPLETED:
		default:
			break;
		}
		return result;
	}

	@Override
	public boolean canExpire() {
		return true;
	}

	@Override
	public void markNotified() {
		// Advances one step per successful send: a prelude ad goes from tapped straight to
		// completed, while others go from tapped to installed and then to completed.
		switch (status) {
		case STATUS_TAPPED:
			if (prelude) {
				setStatus(STATUS_COMPLETED);
			} else {
				setStatus(STATUS_INSTALLED);
			}
			break;
		case STATUS_INSTALLED:
			setStatus(STATUS_COMPLETED);
			break;
		case STATUS_COMPLETED:
		default:
			break;
		}
	}

	@Override
	public boolean isSameAs(Notification another) {
		boolean result = false;
		if (another instanceof AppAd) {
			// Matches only two non-prelude ads with equal appId, campaignId and testMode where
			// this one was tapped strictly later: a tap at 2000 against 1000 matches, the reverse
			// does not, and equal times never do.
			result = appId.equals(((AppAd)another).appId) && 
					campaignId.equals(((AppAd)another).campaignId)
					&& testMode == ((AppAd)another).testMode
					&& tappedAt > ((AppAd)another).tappedAt
					&& !prelude && !((AppAd)another).prelude;
		}
		return result;
	}
	
	/**
	 * Rebuilds an ad from toJson output; any missing or mistyped key logs the JSON and yields
	 * null.
	 */
	protected static AppAd fromStoredJson(JSONObject json) {
		if (json != null) {
			try {
				AppAd app = new AppAd();
				// Campaign specific parameters
				app.appId = json.getString(JSON_APP_ID);
				app.campaignId = json.getString(JSON_CAMPAIGN_ID);
				app.packageName = json.getString(JSON_PACKAGE_NAME);
				app.data = json.getString(JSON_DATA);
				app.tappedAt = json.getLong(JSON_TAPPED_AT);
				app.status = json.getInt(JSON_STATUS);
				// Impression specific parameters
				app.impressionId = json.getString(JSON_IMPRESSION_ID);
				app.viewId = json.getInt(JSON_VIEW_ID);
				app.purpose = json.getInt(JSON_PURPOSE);
				app.testMode = json.getBoolean(JSON_TEST_MODE);
				// Generic parameters
				app.prelude = json.getBoolean(JSON_PRELUDE);
				
				return app;
			} catch (JSONException e) {
				Logger.info(AppAd.class.toString(), "Not possible to instantiate an App from this JSONObject instance "+json.toString());
			}
		} else {
			Logger.error(AppAd.class.toString(), "JSONObject cannot be null to instantiate an App");
		}
		return null;
	}

	@Override
	public boolean isFailed() {
		// Any status short of STATUS_COMPLETED counts as failed, including an ad that has only
		// reached the installed step.
		return status != STATUS_COMPLETED;
	}
	
	@Override
	public String describe() {
		return AppAd.class.toString()+" packageName=["+packageName+"] appId=["+appId+"] campaignId=["+campaignId+
				"] impression_id=["+impressionId+"] prelude=["+prelude+"]";
	}

	

}
