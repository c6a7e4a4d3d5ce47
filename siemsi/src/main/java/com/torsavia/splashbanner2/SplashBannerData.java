/*
 * Holds one banner's six string fields, filled by SplashBanner's ProgressTask, with each TAG_
 * constant naming the JSON key it is read from.
 */
package com.torsavia.splashbanner2;

public class SplashBannerData {

	
	public static final String
	
    TAG_ID = "id",
    TAG_IMAGE_PATH = "image_path",
    TAG_URL = "url",
    TAG_STAT = "stat",
    TAG_DOWNLOAD_URL = "download_url",
    TAG_DOWNLOAD_STAT = "download_stat";
	
	String id;
	String image_path;
	String url;
	String stat;
	String download_url;
	String download_stat;
	
	public SplashBannerData()
	{}
}
