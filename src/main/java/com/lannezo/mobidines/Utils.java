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
		if(amount == null) return null;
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
        
		ArrayList<StoreLocationVo> locations = new ArrayList<StoreLocationVo>();
        // parse json array
        try {
        	JSONObject response = new JSONObject(rawLocations);
        	if (response.getString(STATUS).contains("OK")) {
				JSONArray data = response.getJSONArray(DATA);
				for (int i = 0; i < data.length(); i++) {
					StoreLocationVo location = new StoreLocationVo();
					JSONObject oneLoc = data.getJSONObject(i);
					// id json parse
					if(oneLoc.has(ID)){
						if(oneLoc.getString(ID)!=null){
							String garbageString = oneLoc.getString(ID);
							location.setId(garbageString);
						}
					}
					// name json parse
					if(oneLoc.has(NAME)){
						if(oneLoc.getString(NAME)!=null){
							String garbageString = oneLoc.getString(NAME);
							location.setName(garbageString);
						}
					}
					// address json parse
					if(oneLoc.has(ADDRESS)){
						if(oneLoc.getString(ADDRESS)!=null){
							String garbageString = oneLoc.getString(ADDRESS);
							location.setFullAddress(garbageString);
						}
					}
					// latitude json parse
					if(oneLoc.has(LATITUDE)){
						if(oneLoc.getString(LATITUDE)!=null){
							String garbageString = oneLoc.getString(LATITUDE);
							location.setLatitude(garbageString);
						}
					}
					// longitude json parse
					if(oneLoc.has(LONGITUDE)){
						if(oneLoc.getString(LONGITUDE)!=null){
							String garbageString = oneLoc.getString(LONGITUDE);
							location.setLongitude(garbageString);
						}
					}
					// serviceChargeType json parse
					if(oneLoc.has(SERVICE_CHARGE_TYPE)){
						if(oneLoc.getString(SERVICE_CHARGE_TYPE)!=null){
							String garbageString = oneLoc.getString(SERVICE_CHARGE_TYPE);
							location.setType(garbageString);
						}
					}
					// openHours json parse
					if(oneLoc.has(OPEN_HOURS)){
						if(oneLoc.getString(OPEN_HOURS)!=null){
							String garbageString = oneLoc.getString(OPEN_HOURS);
							location.setOpenHours(garbageString);
						}
					}
					// isOpen json parse
					if(oneLoc.has(IS_OPENED)){
						if(oneLoc.getString(IS_OPENED)!=null){
							String garbageString = oneLoc.getString(IS_OPENED);
							if (garbageString==null || garbageString.equals("1"))
								location.setOpen(true);
							else
								location.setOpen(false);
						}
					}
					// taxRate json parse
					if(oneLoc.has(TAX_RATE)){
						if(oneLoc.getString(TAX_RATE)!=null){
							String garbageString = oneLoc.getString(TAX_RATE);
							location.setTaxRate(garbageString);
						}
					}
					// message json parse
					if(oneLoc.has(MESSAGE)){
						if(oneLoc.getString(MESSAGE)!=null){
							String garbageString = oneLoc.getString(MESSAGE);
							location.setMessage(garbageString);
						}
					}
					// directions json parse
					if(oneLoc.has(DIRECTIONS)){
						if(oneLoc.getString(DIRECTIONS)!=null){
							String garbageString = oneLoc.getString(DIRECTIONS);
							location.setDirections(garbageString);
						}
					}
					// allow delivery json parse
					if(oneLoc.has(ALLOW_DELIVERY)){
						if(oneLoc.getString(ALLOW_DELIVERY)!=null){
							String garbageString = oneLoc.getString(ALLOW_DELIVERY);
							if(garbageString!=null && !garbageString.equals(""))
								location.setAllowDvry(Integer.parseInt(garbageString));
						}
					}
					// phone number json parse
					if(oneLoc.has(PHONE_NUMBER)){
						if(oneLoc.getString(PHONE_NUMBER)!=null){
							String garbageString = oneLoc.getString(PHONE_NUMBER);
							location.setPhoneNumber(garbageString);
						}
					}
					
					locations.add(location);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        return locations;
	}
}
