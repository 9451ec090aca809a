/*
 * Holds one ad product's values as plain mutable properties: each setter stores its argument
 * exactly as given and each getter hands the field straight back, with no checks, copies or
 * conversion. A null String or any int passes through unchanged.
 */
package com.bridalio.ads;

/**
 * One advertised app as the ads server lists it (get_ads_config.php "Products").
 */
public class MDCProduct {

	/**
	 * Every field keeps Java's default (null for the Strings, 0 for the ints) until its setter
	 * runs, so reading an unfilled product gives those values rather than an error.
	 */
	private String applicationId;

	private int platform;

	private String name;

	private String versionName;

	private String slogan;

	private String sloganImageURL;

	private String marketURL;

	private String directURL;

	private String mdcStoreURL;

	/**
	 * Kept as a bare int: setMarketing stores any value, negative included, with no range check.
	 */
	private int marketing;

	private int clickCount;

	private String publishDate;

	private String textButton;

	private String posterImageURL;

	/**
	 * getAdsPosition returns 0 both when the setter never ran and when it was given 0, so those
	 * two cases cannot be told apart from this class.
	 */
	private int adsPosition;

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getSloganImageURL() {
		return sloganImageURL;
	}

	public void setSloganImageURL(String sloganImageURL) {
		this.sloganImageURL = sloganImageURL;
	}

	public String getMarketURL() {
		return marketURL;
	}

	public void setMarketURL(String marketURL) {
		this.marketURL = marketURL;
	}

	public void setDirectURL(String directURL) {
		this.directURL = directURL;
	}

	public void setMdcStoreURL(String mdcStoreURL) {
		this.mdcStoreURL = mdcStoreURL;
	}

	public void setMarketing(int marketing) {
		this.marketing = marketing;
	}

	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getTextButton() {
		return textButton;
	}

	public void setTextButton(String textButton) {
		this.textButton = textButton;
	}

	public String getPosterImageURL() {
		return posterImageURL;
	}

	public void setPosterImageURL(String posterImageURL) {
		this.posterImageURL = posterImageURL;
	}

	public int getAdsPosition() {
		return adsPosition;
	}

	public void setAdsPosition(int adsPosition) {
		this.adsPosition = adsPosition;
	}
}
