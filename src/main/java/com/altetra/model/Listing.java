package com.altetra.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.altetra.R;
import com.altetra.annotation.XmlElement;
import com.altetra.overlay.BaseOverlayItem;
import com.altetra.util.LocationUtil;

import java.util.Date;

/**
 * Listing entry with region, rating, map position and promotion data, all filled from XML tags
 * through the annotated setters.
 */
public class Listing extends Item {
	public static final int MAX_LEVEL = 70;
	private static Listing currentListing;
	
	/**
	 * The field name regiondId is used as it stands; its XML tag is regionID.
	 */
	private long regiondId;
	private String regionName;
	private boolean detail;
	private String rawAddress;
	private String category;
	private int reviewAmount;
	private double rateAvg;
	/**
	 * Holds "lat,lng" text. When present, it takes precedence over latitude and longitude for map
	 * placement.
	 */
	private String maptuning;
	private int promotionId;
	private String promotionName;
	private double promotionRealValue;
	private double promotionDealValue;
	private int promotionAmount;
	private String promotionDescription;
	private int promotionVisibilityStart;
	private int promotionVisibilityEnd;
	private Date promotionStart;
	private Date promotionEnd;
	private String promotionConditions;
	private String promotionFriendlyURL;
	private int promotionDeals;
	private String promotionOwnerEmail;

	/**
	 * @param id the id to set
	 */
	@XmlElement(name = "listingID")
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @param title the title to set
	 */
	@XmlElement(name = "listingTitle")
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param description the description to set
	 */
	@XmlElement(name = "description")
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param level the level to set
	 */
	@XmlElement(name = "level")
	public void setLevel(short level) {
		this.level = level;
	}

	public boolean hasDetail() {
		return detail;
	}

	/**
	 * @param detail the detail to set
	 */
	@XmlElement(name = "hasDetail")
	public void setDetail(boolean detail) {
		this.detail = detail;
	}
	
	/**
	 * @return the regiondId
	 */
	public long getRegiondId() {
		return regiondId;
	}

	/**
	 * @param regiondId the regiondId to set
	 */
	@XmlElement(name = "regionID")
	public void setRegiondId(long regiondId) {
		this.regiondId = regiondId;
	}

	/**
	 * @return the regionName
	 */
	public String getRegionName() {
		return regionName;
	}

	/**
	 * @param regionName the regionName to set
	 */
	@XmlElement(name = "regionName")
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	/**
	 * @param address the address to set
	 */
	@XmlElement(name = "address")
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @return the rawAddress
	 */
	public String getRawAddress() {
		return rawAddress;
	}

	/**
	 * @param rawAddress the rawAddress to set
	 */
	@XmlElement(name = "rawAddress")
	public void setRawAddress(String rawAddress) {
		this.rawAddress = rawAddress;
	}

	/**
	 * @param zipCode the zipCode to set
	 */
	@XmlElement(name = "zipCode")
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	/**
	 * @param phone the phone to set
	 */
	@XmlElement(name = "phone")
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @param email the email to set
	 */
	@XmlElement(name = "email")
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param webSite the webSite to set
	 */
	@XmlElement(name = "url")
	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}
	
	@XmlElement(name = "latitude")
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	@XmlElement(name = "longitude")
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the reviewAmount
	 */
	public int getReviewAmount() {
		return reviewAmount;
	}

	/**
	 * @param reviewAmount the reviewAmount to set
	 */
	@XmlElement(name = "reviewAmount")
	public void setReviewAmount(int reviewAmount) {
		this.reviewAmount = reviewAmount;
	}

	/**
	 * @return the rateAvg
	 */
	public double getRateAvg() {
		return rateAvg;
	}

	/**
	 * @param rateAvg the rateAvg to set
	 */
	@XmlElement(name = "rateAvg")
	public void setRateAvg(double rateAvg) {
		this.rateAvg = rateAvg;
	}

	/**
	 * @param maptuning the maptuning to set
	 */
	@XmlElement(name = "mapTunning")
	public void setMaptuning(String maptuning) {
		this.maptuning = maptuning;
	}

	/**
	 * @return the maptuning
	 */
	public String getMaptuning() {
		return maptuning;
	}

	/**
	 * @param category the category to set
	 */
	@XmlElement(name = "category")
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param imageUrl the image url to set
	 */
	@XmlElement(name = "imageURLString")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/**
	 * Draws the average rating as a cropped star strip, with rateAvg on a 0 to 5 scale. With a 100
	 * px background and rateAvg 3.5, wRate is 70 and the first 70 px of the foreground are kept;
	 * the cast truncates, so 3.49 gives 69. The foreground must be at least wRate wide. Both
	 * images are decoded on every call.
	 */
	public Bitmap getRateAvgImage(Resources res) {
		Bitmap bmpBackgound = BitmapFactory.decodeResource(res,	R.drawable.stars_background);
		Bitmap bmpTmp = BitmapFactory.decodeResource(res, R.drawable.stars_foreground);
		int wRate = (int) (rateAvg / 5 * bmpBackgound.getWidth());
		// Below 1 px, for example rateAvg under 0.05 on a 100 px strip, the empty background is
		// returned, because a cropped bitmap needs a width of at least 1.
		if (wRate < 1)
			bmpTmp = bmpBackgound;
		else {
			bmpTmp = Bitmap.createBitmap(bmpTmp, 0, 0, wRate,
					bmpTmp.getHeight());
		}
		return bmpTmp;
	}
	
	/**
	 * Returns null when there is neither maptuning nor a coordinate. The item keeps a link back to
	 * this listing.
	 */
	public BaseOverlayItem getOverlayItem() {
		BaseOverlayItem oItem = null;
		//if MapTuning its not null, then use this.
		if (maptuning != null && maptuning.length() > 0) {
			// Expects at least two comma-separated parts: " 40.1, -75.2 " gives 40.1 and -75.2
			// after trimming.
			String[] location = maptuning.split(",");

			double lat = Double.parseDouble(location[0].trim());
			double lng = Double.parseDouble(location[1].trim());
			oItem = new BaseOverlayItem(LocationUtil.getPoint(lat, lng), title, description);
			oItem.setItem(this);
		} else if (latitude != 0 || longitude != 0) {
			oItem = new BaseOverlayItem(LocationUtil.getPoint(latitude, longitude), title, description);
			oItem.setItem(this);
		}
		return oItem;
	}
	
	/**
	 * Returns the trimmed text before the first comma, unparsed, or an empty string when maptuning
	 * is absent.
	 */
	public String getMapTuningLatitude() {
		return (maptuning != null && maptuning.length() > 0) ? maptuning.split(",")[0].trim() : "";
	}
	
	/**
	 * Returns the trimmed text after the first comma, so a non-empty maptuning must contain a
	 * comma.
	 */
	public String getMapTuningLongitude() {
		return (maptuning != null && maptuning.length() > 0) ? maptuning.split(",")[1].trim() : "";
	}
	
	/**
	 * @return the currentListing
	 */
	public static Listing getCurrentListing() {
		return currentListing;
	}

	/**
	 * @param currentListing the currentListing to set
	 */
	public static void setCurrentListing(Listing currentListing) {
		Listing.currentListing = currentListing;
	}

	/**
	 * @return the promotionId
	 */
	public int getPromotionId() {
		return promotionId;
	}

	/**
	 * @param promotionId the promotionId to set
	 */
	@XmlElement(name = "promotionID")
	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	/**
	 * @return the promotionName
	 */
	public String getPromotionName() {
		return promotionName;
	}

	/**
	 * @param promotionName the promotionName to set
	 */
	@XmlElement(name = "promotionName")
	public void setPromotionName(String promotionName) {
		this.promotionName = promotionName;
	}

	/**
	 * @return the promotionRealValue
	 */
	public double getPromotionRealValue() {
		return promotionRealValue;
	}

	/**
	 * @param promotionRealValue the promotionRealValue to set
	 */
	@XmlElement(name = "promotionRealValue")
	public void setPromotionRealValue(double promotionRealValue) {
		this.promotionRealValue = promotionRealValue;
	}

	/**
	 * @return the promotionDealValue
	 */
	public double getPromotionDealValue() {
		return promotionDealValue;
	}

	/**
	 * @param promotionDealValue the promotionDealValue to set
	 */
	@XmlElement(name = "promotionDealValue")
	public void setPromotionDealValue(double promotionDealValue) {
		this.promotionDealValue = promotionDealValue;
	}

	/**
	 * @return the promotionAmount
	 */
	public int getPromotionAmount() {
		return promotionAmount;
	}

	/**
	 * @param promotionAmount the promotionAmount to set
	 */
	@XmlElement(name = "promotionAmount")
	public void setPromotionAmount(int promotionAmount) {
		this.promotionAmount = promotionAmount;
	}

	/**
	 * @return the promotionDescription
	 */
	public String getPromotionDescription() {
		return promotionDescription;
	}

	/**
	 * @param promotionDescription the promotionDescription to set
	 */
	@XmlElement(name = "promotionDescription")
	public void setPromotionDescription(String promotionDescription) {
		this.promotionDescription = promotionDescription;
	}

	/**
	 * @return the promotionVisibilityStart
	 */
	public int getPromotionVisibilityStart() {
		return promotionVisibilityStart;
	}

	/**
	 * @param promotionVisibilityStart the promotionVisibilityStart to set
	 */
	@XmlElement(name = "promotionVisibilityStart")
	public void setPromotionVisibilityStart(int promotionVisibilityStart) {
		this.promotionVisibilityStart = promotionVisibilityStart;
	}

	/**
	 * @return the promotionVisibilityEnd
	 */
	public int getPromotionVisibilityEnd() {
		return promotionVisibilityEnd;
	}

	/**
	 * @param promotionVisibilityEnd the promotionVisibilityEnd to set
	 */
	@XmlElement(name = "promotionVisibilityEnd")
	public void setPromotionVisibilityEnd(int promotionVisibilityEnd) {
		this.promotionVisibilityEnd = promotionVisibilityEnd;
	}

	/**
	 * @return the promotionStart
	 */
	public Date getPromotionStart() {
		return promotionStart;
	}

	/**
	 * @param promotionStart the promotionStart to set
	 */
	@XmlElement(name = "promotionStart", dateFormat="yyyy-MM-dd")
	public void setPromotionStart(Date promotionStart) {
		this.promotionStart = promotionStart;
	}

	/**
	 * @return the promotionEnd
	 */
	public Date getPromotionEnd() {
		return promotionEnd;
	}

	/**
	 * @param promotionEnd the promotionEnd to set
	 */
	@XmlElement(name = "promotionEnd", dateFormat="yyyy-MM-dd HH:mm:ss")
	public void setPromotionEnd(Date promotionEnd) {
		this.promotionEnd = promotionEnd;
	}

	/**
	 * @return the promotionConditions
	 */
	public String getPromotionConditions() {
		return promotionConditions;
	}

	/**
	 * @param promotionConditions the promotionConditions to set
	 */
	@XmlElement(name = "promotionConditions")
	public void setPromotionConditions(String promotionConditions) {
		this.promotionConditions = promotionConditions;
	}

	/**
	 * @return the promotionFriendlyURL
	 */
	public String getPromotionFriendlyURL() {
		return promotionFriendlyURL;
	}

	/**
	 * @param promotionFriendlyURL the promotionFriendlyURL to set
	 */
	@XmlElement(name = "promotionFriendlyURL")
	public void setPromotionFriendlyURL(String promotionFriendlyURL) {
		this.promotionFriendlyURL = promotionFriendlyURL;
	}

	/**
	 * @return the promotionDeals
	 */
	public int getPromotionDeals() {
		return promotionDeals;
	}

	/**
	 * @param promotionDeals the promotionDeals to set
	 */
	@XmlElement(name = "promotionDeals")
	public void setPromotionDeals(int promotionDeals) {
		this.promotionDeals = promotionDeals;
	}

	/**
	 * @return the promotionOwnerEmail
	 */
	public String getPromotionOwnerEmail() {
		return promotionOwnerEmail;
	}

	/**
	 * @param promotionOwnerEmail the promotionOwnerEmail to set
	 */
	@XmlElement(name = "promotionOwnerEmail")
	public void setPromotionOwnerEmail(String promotionOwnerEmail) {
		this.promotionOwnerEmail = promotionOwnerEmail;
	}

}
