/*
 * Describes an item NotificationSender persists and posts: request parameters and endpoint name,
 * JSON for storage, and hooks for expiry, retry, duplicate detection and success tracking.
 */
package com.cyvenor;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Internal class not to use by inheritance or composition
 */
interface Notification {
    public long getTimestamp();

    public List<NameValuePair> getParams();

    public String getApiName();

    public boolean canRetry();

    public boolean canExpire();

    public void markNotified();

    public JSONObject toJson();

    public boolean isSameAs(Notification other);

    public String describe();

    public boolean isFailed();
}
