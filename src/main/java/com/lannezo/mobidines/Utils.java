package com.lannezo.mobidines;

import com.lannezo.mobidines.components.vo.StoreLocationVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** General utility methods */
public class Utils {
	
	/*
	 * encodes raw xml since some characters cannot be put in xml strings
	 */
	public static final String encodeXmlString(String rawXml){
		// '&' must be replaced first, or the '&' in entities added later would be escaped again.
		// Example: "a<b" becomes "a&lt;b".
		return rawXml
				// encode '&' as '&amp;'
				.replaceAll("&", "&amp;")
				// encode '<' as '&lt;'
				.replaceAll("<", "&lt;")
				// encode '>' as '&gt;'
				.replaceAll(">", "&gt;")
				// encode '\"' as '&quot;'
				.replaceAll("\"", "&quot;")
				// encode '\'' as '&apos;'
				.replaceAll("'", "&apos;");
	}
	
	/**
	 * round BigDecimal to scale of 2 digits
	 * @param amount BigDecimal to be rounded
	 * @return rounded value to be used
	 */
	public static BigDecimal  round(BigDecimal amount){
		// A null amount passes through as null instead of throwing.
		if(amount == null) return null;
		// HALF_UP rounding: 2.345 becomes 2.35 and 2.344 becomes 2.34.
		return amount.setScale(2, RoundingMode.HALF_UP);
	}
	
	/** 
	 * parse Locations json array string response to create a list of {@link StoreLocationVo}
	 * @param rawLocations raw json response
	 * @return json parsed {@link StoreLocationVo} list
	 */
	public static ArrayList<StoreLocationVo> parseLocationsJson(String rawLocations){
		// json fields names
		final String STATUS = "status";
		final String DATA = "data";
		final String ID = "id";
        final String NAME = "name";
        final String ADDRESS = "address";
        final String LATITUDE = "latitude";
        final String LONGITUDE = "longitude";
        final String SERVICE_CHARGE_TYPE = "serviceChargeType";
        final String OPEN_HOURS = "OpenHours";
        final String IS_OPENED = "isOpen";
        final String TAX_RATE = "taxRate";
        final String MESSAGE = "message";
        final String DIRECTIONS = "directions";
        final String ALLOW_DELIVERY = "AllowDvry";
        final String PHONE_NUMBER = "PhoneNumber";
        
		// The caller always gets a list. It is empty when the status does not match or the
		// response cannot be parsed.
		ArrayList<StoreLocationVo> locations = new ArrayList<StoreLocationVo>();
        // parse json array
        try {
        	JSONObject response = new JSONObject(rawLocations);
        	// Any status that contains "OK" as a substring is accepted.
        	if (response.getString(STATUS).contains("OK")) {
				JSONArray data = response.getJSONArray(DATA);
				for (int i = 0; i < data.length(); i++) {
					StoreLocationVo location = new StoreLocationVo();
					JSONObject oneLoc = data.getJSONObject(i);
					// id json parse
					if(oneLoc.has(ID)){
						if(oneLoc.getString(ID)!=null){
							String value = oneLoc.getString(ID);
							location.setId(value);
						}
					}
					// name json parse
					if(oneLoc.has(NAME)){
						if(oneLoc.getString(NAME)!=null){
							String value = oneLoc.getString(NAME);
							location.setName(value);
						}
					}
					// address json parse
					if(oneLoc.has(ADDRESS)){
						if(oneLoc.getString(ADDRESS)!=null){
							String value = oneLoc.getString(ADDRESS);
							location.setFullAddress(value);
						}
					}
					// latitude json parse
					if(oneLoc.has(LATITUDE)){
						if(oneLoc.getString(LATITUDE)!=null){
							String value = oneLoc.getString(LATITUDE);
							location.setLatitude(value);
						}
					}
					// longitude json parse
					if(oneLoc.has(LONGITUDE)){
						if(oneLoc.getString(LONGITUDE)!=null){
							String value = oneLoc.getString(LONGITUDE);
							location.setLongitude(value);
						}
					}
					// serviceChargeType json parse
					if(oneLoc.has(SERVICE_CHARGE_TYPE)){
						if(oneLoc.getString(SERVICE_CHARGE_TYPE)!=null){
							String value = oneLoc.getString(SERVICE_CHARGE_TYPE);
							location.setType(value);
						}
					}
					// openHours json parse
					if(oneLoc.has(OPEN_HOURS)){
						if(oneLoc.getString(OPEN_HOURS)!=null){
							String value = oneLoc.getString(OPEN_HOURS);
							location.setOpenHours(value);
						}
					}
					// isOpen json parse
					if(oneLoc.has(IS_OPENED)){
						if(oneLoc.getString(IS_OPENED)!=null){
							String value = oneLoc.getString(IS_OPENED);
							// Only the exact string "1" marks a location as open. Every other
							// value marks it closed.
							if (value==null || value.equals("1"))
								location.setOpen(true);
							else
								location.setOpen(false);
						}
					}
					// taxRate json parse
					if(oneLoc.has(TAX_RATE)){
						if(oneLoc.getString(TAX_RATE)!=null){
							String value = oneLoc.getString(TAX_RATE);
							location.setTaxRate(value);
						}
					}
					// message json parse
					if(oneLoc.has(MESSAGE)){
						if(oneLoc.getString(MESSAGE)!=null){
							String value = oneLoc.getString(MESSAGE);
							location.setMessage(value);
						}
					}
					// directions json parse
					if(oneLoc.has(DIRECTIONS)){
						if(oneLoc.getString(DIRECTIONS)!=null){
							String value = oneLoc.getString(DIRECTIONS);
							location.setDirections(value);
						}
					}
					// allow delivery json parse
					if(oneLoc.has(ALLOW_DELIVERY)){
						if(oneLoc.getString(ALLOW_DELIVERY)!=null){
							String value = oneLoc.getString(ALLOW_DELIVERY);
							// An empty value leaves the field unset. A non-numeric value throws
							// NumberFormatException, which is not a JSONException and so reaches
							// the caller.
							if(value!=null && !value.equals(""))
								location.setAllowDvry(Integer.parseInt(value));
						}
					}
					// phone number json parse
					if(oneLoc.has(PHONE_NUMBER)){
						if(oneLoc.getString(PHONE_NUMBER)!=null){
							String value = oneLoc.getString(PHONE_NUMBER);
							location.setPhoneNumber(value);
						}
					}
					
					// Every entry is added even if it is missing fields. Fields that are absent
					// keep the defaults from StoreLocationVo.
					locations.add(location);
				}
			}
		} catch (JSONException e) {
			// A bad entry stops the loop. Entries parsed before it stay in the returned list.
			e.printStackTrace();
		}
        
        return locations;
	}
}
