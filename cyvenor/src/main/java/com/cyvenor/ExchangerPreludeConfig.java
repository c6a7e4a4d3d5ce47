/*
 * Holds the prelude layout settings: icon size, icon count, orientation and screen position. Each
 * has a default and a setter that logs an error and keeps the current value when given something
 * out of range. buildFromJSONString fills a config from a JSON string, passing each present key
 * through the same setters, so both paths follow the same limits.
 */
package com.cyvenor;

import android.view.Gravity;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to customize the prelude.
 * You should left empty all the config values that are you don't want to override
 */
public class ExchangerPreludeConfig {
	
	protected static final String KEY_ORIENTATION = "orientation";
	protected static final String KEY_POSITION = "position";
	protected static final String KEY_SIZE = "size";
	protected static final String KEY_NUMBER = "number";
	
	protected static final String VALUE_HORIZONTAL = "horizontal";
	protected static final String VALUE_VERTICAL = "vertical";
	protected static final String VALUE_TOP = "top";
	protected static final String VALUE_BOTTOM = "bottom";
	protected static final String VALUE_RIGHT = "right";
	protected static final String VALUE_LEFT = "left";
	
	/**
	 * These defaults remain whenever a setter rejects a value or a key is absent: size 50, one
	 * icon, horizontal and top right.
	 */
	private int iconSize = 50;
	private int iconNumber = 1;
	private int orientation = LinearLayout.HORIZONTAL;
	private int position = Gravity.TOP | Gravity.RIGHT;
	
	protected int getIconSize() {
		return iconSize;
	}
	/**
	 * Accepts 50 to 124 inclusive; a value of 49 or 125 leaves the previous size.
	 */
	public void setIconSize(int iconSize) {
		if (iconSize < 50) {
			Logger.error("You should set an iconSize value between 50 and 124");
		} else if (iconSize > 124) {
			Logger.error("You should set an iconSize value between 50 and 124");
		} else this.iconSize = iconSize;
	}
	
	protected int getIconNumber() {
		return iconNumber;
	}
	/**
	 * Accepts 1 to 5 inclusive; a value of 0 or 6 leaves the previous count.
	 */
	public void setIconNumber(int iconNumber) {
		if (iconNumber < 1) {
			Logger.error("You should set an iconNumber value between 1 and 5");
		} else if (iconNumber > 5) {
			Logger.error("You should set an iconNumber value between 1 and 5");
		} else this.iconNumber = iconNumber;
	}
	
	protected int getOrientation() {
		return orientation;
	}
	public void setOrientation(int orientation) {
		if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
			Logger.error("You should set an orientation value equals to LinearLayout.HORIZONTAL or LinearLayout.VERTICAL");
		} else this.orientation = orientation;
	}
	
	protected int getPosition() {
		return position;
	}
	/**
	 * As gravity value you can use one of the following constants or a combination of the following (should be a combination of horizontal and vertical)
	 * Gravity.TOP
	 * Gravity.BOTTOM
	 * Gravity.LEFT
	 * Gravity.RIGHT
	 * 
	 * @param position
	 */
	public void setPosition(int position) {
		// Only the four single edges and the four corner pairs pass; 0, a center gravity or
		// TOP|BOTTOM are rejected and the old position is kept.
		if (position != Gravity.TOP &&
				position != Gravity.BOTTOM && 
				position != Gravity.LEFT &&
				position != Gravity.RIGHT &&
				position != (Gravity.TOP | Gravity.LEFT) &&
				position != (Gravity.TOP | Gravity.RIGHT) &&
				position != (Gravity.BOTTOM | Gravity.LEFT) &&
				position != (Gravity.BOTTOM | Gravity.RIGHT)) {
			Logger.error("You should set a position value as a combination of Gravity.TOP, Gravity.BOTTOM, Gravity.LEFT or Gravity.RIGHT constants");
		} else this.position = position;
	}
	
	protected static ExchangerPreludeConfig buildFromJSONString(String configString) {
		ExchangerPreludeConfig config = new ExchangerPreludeConfig();
		
		Logger.info(ExchangerPreludeConfig.class.toString(), "Build config from json string : "+configString);
		
		// Null or empty input returns the defaults unchanged.
		if (configString != null && configString.length() > 0) {
			try {
				JSONObject configObject = new JSONObject(configString);
				if (configObject.has(KEY_ORIENTATION)) {
					// Only the exact text vertical selects vertical; any other orientation value
					// gives horizontal.
					if (configObject.getString(KEY_ORIENTATION).equals(VALUE_VERTICAL)) {
						config.setOrientation(LinearLayout.VERTICAL);
					} else {
						config.setOrientation(LinearLayout.HORIZONTAL);
					}
				}
				if (configObject.has(KEY_POSITION)) {
					// Words are matched by substring, so top-left yields TOP|LEFT. Top wins over
					// bottom and left over right when both appear. Text with none of the words
					// yields 0, which setPosition rejects, leaving top right.
					int position = 0;
					if (configObject.getString(KEY_POSITION).contains(VALUE_TOP)) {
						position = position | Gravity.TOP;
					} else if (configObject.getString(KEY_POSITION).contains(VALUE_BOTTOM)) {
						position = position | Gravity.BOTTOM;
					}
					if (configObject.getString(KEY_POSITION).contains(VALUE_LEFT)) {
						position = position | Gravity.LEFT;
					} else if (configObject.getString(KEY_POSITION).contains(VALUE_RIGHT)) {
						position = position | Gravity.RIGHT;
					}
					config.setPosition(position);
				}
				if (configObject.has(KEY_SIZE)) {
					config.setIconSize(configObject.getInt(KEY_SIZE));
				}
				if (configObject.has(KEY_NUMBER)) {
					config.setIconNumber(configObject.getInt(KEY_NUMBER));
				}
			} catch (JSONException e) {
				Logger.exception(ExchangerPreludeConfig.class.toString(), "Error when decoding the json config String", e);
			}
		}
		return config;
	}
	
}
