/*
 * Stores and loads the app's local data, mostly as gzip-compressed XML files. User preferences
 * live in a fixed internal folder. Channel data lives in one subfolder per lowercased channel code
 * under the channel storage folder named in those preferences: channel info with its media file
 * list, categories with menu items, menu customizations, payment methods and raw media files. Each
 * save method builds its XML by string concatenation, deletes any old file and writes the new one;
 * each load method reads the same file back with KXmlParser, partly by hand and partly through
 * PogoMessageParser, and returns null when the file is missing or can't be read. The hand-written
 * readers walk the tags in exactly the order the savers write them, so the two sides must change
 * together. The favorite location is kept apart, as a Java-serialized object in the context's
 * private files, and callers share one instance obtained from getInstance().
 */
package com.lannezo.mobidines.components.db;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.lannezo.mobidines.BaseActivity;
import com.lannezo.mobidines.MainActivity;
import com.lannezo.mobidines.Utils;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupLineVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationSizeGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.SizeChoiceVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentFieldInfo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.UserPreferencesVo;
import com.lannezo.mobidines.components.xml.PogoMessageParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.kxml2.io.KXmlParser;

public class DBManager {
	/**
	 * Name of the app folder, used both under the internal data directory here and under external
	 * storage by getPrefferedChannelStorageFolder.
	 */
	public static final String pogoDinesMainFolder = "mobidines";
	/**
	 * Computed once when the class loads, from the data directory and the package name of
	 * MainActivity.getInstance(), e.g. /data/data/ + package name + /mobidines/, so the class must
	 * not be touched before that call works; the trailing slash matters because file names are
	 * appended directly.
	 */
	public static final String pogoDinesFolder =
	Environment.getDataDirectory().getAbsolutePath() + "/data/" +
		MainActivity.getInstance().getPackageName() + "/" + pogoDinesMainFolder + "/";
	/**
	 * The channel file names below are resolved inside a channel's subfolder, while the
	 * preferences file sits directly in pogoDinesFolder; every .xml file this class writes is
	 * gzip-compressed despite its extension.
	 */
	public static final String pogoDinesChannelFileName = "channelInfo.xml";
	public static final String pogoDinesChannelMenuCustomizationFileName = "MenuCust.xml";
	public static final String pogoDinesChannelCategoryFileName = "Categories.xml";
	public static final String pogoDinesChannelPaymentMethodsFileName = "PaymentMethods.xml";
	public static final String pogoDinesPrefFileName = "preferences.xml";
	/**
	 * Kept in the context's private file area through Java serialization, not in either data
	 * folder.
	 */
	public static final String pogoDinesFavoriteLocationFileName = "favlocation.ser";
	public static final String pogoDinesOrderHistory = "OrderHistory.xml";
	public static final String pogoDinesOrderHistoryDetail = "OrderHistoryDetail.xml";
	/**
	 * Free-space threshold compared against the MemoryStatus figure in hasMininumDiskSpace; it is
	 * public and non-final, so other code can change it at run time.
	 */
	public static long minimumDiskSpace = 250000;

	public static final String pogoKey = "POGO_KEY_PLACEHOLDER";

	/**
	 * Created on the first getInstance call; the private constructor means instances come only
	 * from there.
	 */
	private static DBManager dbManager = null;
	private static int pwd_retry_counter = 1;
	private static final String FIELD_BLANK_VALUE = "[_BLANK_]";

	// needed to know the channel storage folder
	private BaseActivity config = new BaseActivity();

	private DBManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static DBManager getInstance(){
		

		if (dbManager == null) 
			dbManager = new DBManager();

		return dbManager;
	}

	/**
	 * MODE_PRIVATE replaces any earlier content; StoreLocationVo and everything it references must
	 * be Serializable, otherwise writeObject throws and the failure is only logged as a warning.
	 */
	public void saveFavoriteLocation(StoreLocationVo favoriteLocation, Context ctx){
		try {
			FileOutputStream fos = ctx.openFileOutput(pogoDinesFavoriteLocationFileName, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(favoriteLocation);
			os.close();
			
		}catch (Exception ex){
			Log.w("MobiDines - DBManager", "Error saving favorite location: " + ex.getMessage());
		}
	}

	/**
	 * Returns null when nothing was saved yet, since openFileInput then throws
	 * FileNotFoundException, or when the stored object can't be read back as a StoreLocationVo;
	 * both cases are only logged.
	 */
	public StoreLocationVo getFavoriteLocation(Context ctx){
		StoreLocationVo favLocation = null;
		try {
			FileInputStream fis = ctx.openFileInput(pogoDinesFavoriteLocationFileName);
	        ObjectInputStream is = new ObjectInputStream(fis);
	        favLocation = (StoreLocationVo) is.readObject();
	        is.close();
		}catch (Exception ex){
			Log.w("MobiDines - DBManager", "Error loading favorite location: " + ex.getMessage());
		}
		return favLocation;
	}

	/**
	 * Saves user preferences.
	 *
	 * @param preferences the user preferences object
	 */
	public void saveUserPreferences(UserPreferencesVo preferences) {
		// create prefs string
		StringBuffer xml = new StringBuffer();
		// The XML is written without whitespace or line breaks; getUserPreferences moves with
		// nextTag and nextText and expects exactly these elements under PogoDines/preferences.
		xml.append("<PogoDines><preferences>");
		xml.append("<userName>" + Utils.encodeXmlString(preferences.getName()) + "</userName>");
		xml.append("<phoneNumber>" + Utils.encodeXmlString(preferences.getPhoneNumber()) + "</phoneNumber>");
		xml.append("<emailAddress>" + Utils.encodeXmlString(preferences.getEmailAddress()) + "</emailAddress>");
		// These four values are written without encodeXmlString, so they are expected to hold no
		// XML special characters.
		xml.append("<selectedChannel>" + preferences.getSelectedChannel() + "</selectedChannel>");
		xml.append("<channelStorageFolder>" + preferences.getChannelStorageFolder() + "</channelStorageFolder>");
		xml.append("<deliveryAddress>" + Utils.encodeXmlString(preferences.getDeliveryAddress()) + "</deliveryAddress>");
		// Booleans are written as true or false and read back with equalsIgnoreCase("true");
		// anything else reads as false.
		xml.append("<acceptedTerms>" + preferences.isAcceptedTerms() + "</acceptedTerms>");
		xml.append("<activated>" + preferences.isActivated() + "</activated>");
		xml.append("<lastRecordID>" + preferences.getLastRecordID() + "</lastRecordID>");
		xml.append("<serialNum>" + preferences.getSerialNum() + "</serialNum>");
		xml.append("<savedZipCode>" + preferences.getSavedZipCode() + "</savedZipCode>");
		xml.append("<useGpsForSearch>" + preferences.isUseGpsForSearch() + "</useGpsForSearch>");
		xml.append("</preferences></PogoDines>");
		String prefStr = xml.toString();

		try {
			// Preferences are always written to the fixed pogoDinesFolder, not to the channel
			// storage folder, whose path is itself one of the saved values.
			File prefFile = new File(pogoDinesFolder + pogoDinesPrefFileName);

			// The old file is deleted before the new one is written; any exception from here on is
			// swallowed, so the caller gets no result either way.
			if (prefFile.exists()) {
				prefFile.delete();
			}
			prefFile.createNewFile();

			FileOutputStream fileOutStream = new FileOutputStream(prefFile);
			GZIPOutputStream gzipOut = new GZIPOutputStream(fileOutStream);
			// getBytes uses the platform default charset, the same one the InputStreamReader in
			// getUserPreferences uses when reading back.
			byte [] receivedData = prefStr.getBytes();
			gzipOut.write(receivedData, 0, receivedData.length);
			// Closing the GZIPOutputStream writes the gzip trailer; the file can't be fully
			// decompressed without it.
			gzipOut.close();
			fileOutStream.close();

		} catch (Exception ex) {
		}
	}

	/**
	 * Loads user preferences.
	 *
	 * @return an UserPreferences object populated with loaded data
	 */
	public UserPreferencesVo getUserPreferences() {
		// Returns null when the file is missing, when its root isn't PogoDines/preferences, or
		// when reading fails; otherwise returns a new object filled from the elements found.
		UserPreferencesVo preferences = new UserPreferencesVo();

		File prefFile = null;
		try {
			prefFile = new File(pogoDinesFolder + pogoDinesPrefFileName);
			if (prefFile.exists() == false) return null;

			FileInputStream fileInStream = new FileInputStream(prefFile);
			GZIPInputStream gzipIn = new GZIPInputStream(fileInStream);

			KXmlParser parser = new KXmlParser();
			PogoMessageParser xmlParser = new PogoMessageParser();

			InputStream 		is = gzipIn;
			InputStreamReader 	inputStreamReader= new InputStreamReader(is);

			parser.setInput(inputStreamReader);
			// The first nextTag lands on <PogoDines>, the second on <preferences>.
			parser.nextTag();

			parser.nextTag();
			// setTagPosition receives the expected element and its parent; a false result means
			// this isn't a preferences file, and the streams are closed before returning null.
			if (xmlParser.setTagPosition(parser, "preferences", "PogoDines") == false) {
				is.close();
				fileInStream.close();
				return null;
			}
			// Moves to the first child. Each pass reads one element's text with nextText, which
			// leaves the parser on that element's end tag. The nextTag at the bottom then moves to
			// the next child's start tag, or to </preferences>, whose name ends the loop.
			parser.nextTag();
			while(!parser.getName().equals("preferences")) {
				String elementName = parser.getName();
				String elementValue = parser.nextText();

				// Element names are matched exactly; an unknown element is read and ignored, and
				// an element missing from the file leaves the object's default value.
				if(elementName!=null)
				{
					if(elementName.equals("userName"))
						preferences.setName(elementValue);

					if(elementName.equals("phoneNumber"))
						preferences.setPhoneNumber(elementValue);

					if(elementName.equals("emailAddress"))
						preferences.setEmailAddress(elementValue);

					if(elementName.equals("selectedChannel"))
						preferences.setSelectedChannel(elementValue);

					if(elementName.equals("channelStorageFolder"))
						preferences.setChannelStorageFolder(elementValue);

					if(elementName.equals("deliveryAddress"))
						preferences.setDeliveryAddress(elementValue);

					if(elementName.equals("acceptedTerms"))
						preferences.setAcceptedTerms(elementValue.equalsIgnoreCase("true"));

					if(elementName.equals("activated"))
						preferences.setActivated(elementValue.equalsIgnoreCase("true"));

					// parseInt throws NumberFormatException on an empty or non-numeric value, and
					// the generic catch turns that into a null result.
					if(elementName.equals("lastRecordID"))
						preferences.setLastRecordID(Integer.parseInt(elementValue));

					if(elementName.equals("serialNum"))
						preferences.setSerialNum(elementValue);

					if(elementName.equals("savedZipCode"))
						preferences.setSavedZipCode(elementValue);

					if(elementName.equals("useGpsForSearch"))
						preferences.setUseGpsForSearch(elementValue.equalsIgnoreCase("true"));
				}

				parser.nextTag();
			}

			is.close();
			fileInStream.close();
			return preferences;

		} catch (IOException exi){
			try {
				if (prefFile != null) prefFile.delete();
			} catch (Exception ex) {}
		} catch (Exception ex){
		}

		return null;
	}

	/**
	 * Saves channel categories.
	 *
	 * @param channelCode channel to save categories for
	 * @param categories category list
	 * @return true if the categories were saved successfully; false - otherwise
	 */
	public boolean saveCategories(String channelCode, TreeMap<Integer, CategoryVo> categories) {
		// Lowercasing makes the folder and path match the ones checkChannelStorageFolder and the
		// readers build, whatever case the caller passes.
		channelCode = channelCode.toLowerCase();

		// A channel folder that can't be created is thrown as a RuntimeException, while write
		// errors further down only return false.
		if (checkChannelStorageFolder(channelCode) == false) {
			throw new RuntimeException("Cannot create folder for channel " + channelCode);
		}

		// create categories string
		StringBuffer xml = new StringBuffer();
		xml.append("<PogoDines><Categories>");

		// TreeMap values come out in ascending key order, so categories are written sorted by
		// their Integer key.
		Iterator<CategoryVo> categs = categories.values().iterator();
		while(categs.hasNext()) {
			CategoryVo category = categs.next();

			// lowercase image name
			if (category.getImageFileName() != null) {
				// This also changes the caller's CategoryVo; lowercase names line up with media
				// files, which saveChannelMediaFile stores under lowercased names.
				category.setImageFileName(category.getImageFileName().toLowerCase());
			}

			// add category
			xml.append("<Category>");
			xml.append("<CategoryId>" + category.getCategoryId() + "</CategoryId>");
			xml.append("<CategoryName>" + Utils.encodeXmlString(category.getCategoryName()) +
					"</CategoryName>");
			xml.append("<SortOrder>" + category.getSortOrder() + "</SortOrder>");
			xml.append("<UpSellMessage>" + Utils.encodeXmlString(category.getUpSellMessage()) +
					"</UpSellMessage>");
			xml.append("<UpSellPriority>" + category.getUpSellPriority() + "</UpSellPriority>");
			xml.append("<ImageFileName>" + Utils.encodeXmlString(category.getImageFileName()) +
					"</ImageFileName>");
			xml.append("<CustomizationGroupId>" + category.getCustomizationGroupId() +
					"</CustomizationGroupId>");
			xml.append("<IsCustomizationMandatory>" + category.isCostomizationMandatory() +
					"</IsCustomizationMandatory>");
			xml.append("<IsHidden>" + category.isHidden() +
			"</IsHidden>");

			// Menu items are nested inside their Category element and reuse the SortOrder and
			// CustomizationGroupId tag names, so the reader tells them apart only by nesting.
			ArrayList<MenuItemVo> menuItens = category.getMenuItems();
			for (int idx = 0; idx < menuItens.size(); idx++) {
				MenuItemVo menuItem = menuItens.get(idx);
				xml.append("<MenuItem>");

				xml.append("<MenuItemId>" + menuItem.getMenuItemId() + "</MenuItemId>");
				xml.append("<ItemName>" + Utils.encodeXmlString(menuItem.getItemName())+
						"</ItemName>");
				xml.append("<ItemDescription>" + Utils.encodeXmlString(menuItem.getItemDescription())+
						"</ItemDescription>");
				xml.append("<SortOrder>" + menuItem.getSortOrder() + "</SortOrder>");
				xml.append("<BasePrice>" + menuItem.getBasePrice() + "</BasePrice>");
				xml.append("<CustomizationIsMandatory>" + menuItem.isCustomizationMandatory() +
						"</CustomizationIsMandatory>");
				xml.append("<ExemptDeliveryRate>" + menuItem.isExemptDeliveryRate() +
						"</ExemptDeliveryRate>");
				xml.append("<CustomizationGroupId>" + menuItem.getCustomizationGroupId() +
						"</CustomizationGroupId>");
				xml.append("<CustomizationSizeGroupId>" + menuItem.getCustomizationSizeGroupId() +
						"</CustomizationSizeGroupId>");				
				xml.append("</MenuItem>");
			}

			xml.append("</Category>");
		}
		xml.append("</Categories></PogoDines>");
		String catStr = xml.toString();

		try {
			// The path is the channel storage folder from the user preferences plus the channel
			// code and the categories file name.
			File catFile = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode
					+ "/" + pogoDinesChannelCategoryFileName);

			if (catFile.exists()) {
				catFile.delete();
			}
			catFile.createNewFile();

			FileOutputStream fileOutStream = new FileOutputStream(catFile);
			GZIPOutputStream gzipOut = new GZIPOutputStream(fileOutStream);
			byte [] receivedData = catStr.getBytes();
			gzipOut.write(receivedData, 0, receivedData.length);
			// flush pushes buffered compressed data and close writes the gzip trailer;
			// GZIPOutputStream.close also closes the FileOutputStream underneath.
			gzipOut.flush();
			gzipOut.close();

		} catch (Exception ex) {
			// false covers any failure while creating or writing the file, which may then be left
			// empty or partly written.
			return false;
		}

		return true;
	}

	/**
	 * Load a list of categories for selected channel
	 *
	 * @param channelCode channel to load categories for
	 * @param menuItems menu items hash list to be updated
	 * @return a Treemap of categories
	 */
	public TreeMap<Integer, CategoryVo> getCategories(String channelCode,
			TreeMap<Integer, MenuItemVo> menuItems) {

		// Returns null when the file is missing, when parsing reports failure, or when an
		// exception occurs, so callers can't tell these cases apart.
		channelCode = channelCode.toLowerCase();
		TreeMap<Integer, CategoryVo> categories = new TreeMap<Integer, CategoryVo>();

		File catFile = null;
		try {
			catFile = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode
					+ "/" + pogoDinesChannelCategoryFileName);
			if (catFile.exists() == false) return null;

			FileInputStream fileInStream = new FileInputStream(catFile);
			GZIPInputStream gzipIn = new GZIPInputStream(fileInStream);

			KXmlParser parser = new KXmlParser();
			InputStream 		is = gzipIn;
			InputStreamReader 	inputStreamReader= new InputStreamReader(is);
			parser.setInput(inputStreamReader);

			PogoMessageParser xmlParser = new PogoMessageParser();
			// Both maps are handed to parseChannelCategories; a false result discards the
			// categories and null is returned.
			if (xmlParser.parseChannelCategories(parser, categories, menuItems) == false)
				categories = null;

			// Closing the gzip stream also closes the FileInputStream under it.
			gzipIn.close();
			return categories;

		} catch (IOException exi){
			try {
				if (catFile != null) catFile.delete();
			} catch (Exception ex) {}
		} catch (Exception ex){
		}

		return null;
	}

	/**
	 * Saves a list of menu customizations for selected channel.
	 *
	 * @param channelCode channel to save menu customizations for
	 * @param menuCustomization Menu customization object
	 * @return true if the menu customizations were successfully saved; false otherwise
	 */
	public boolean saveMenuCustomizations(String channelCode, MenuCustomizationVo menuCustomization) {
		channelCode = channelCode.toLowerCase();

		if (checkChannelStorageFolder(channelCode) == false) {
			throw new RuntimeException("Cannot create folder for channel " + channelCode);
		}

		// create menu customizations string
		StringBuffer xml = new StringBuffer();
		// Three optional sections follow in a fixed order: customization groups, customizations,
		// then size groups; a null collection leaves its section out entirely.
		xml.append("<PogoDines><ChannelMenu><MenuCustomization>");

		// customization groups
		if (menuCustomization.getCustomizationGroups() != null) {
			Enumeration<CustomizationGroupVo> custGroups = menuCustomization
			.getCustomizationGroups().elements();
			while(custGroups.hasMoreElements()) {
				CustomizationGroupVo custGroup = custGroups.nextElement();
	
				xml.append("<CustomizationGroup>");
				xml.append("<CustomizationGroupId>" + custGroup.getCustomizationGroupId() +
						"</CustomizationGroupId>");
	
				// Each group lists its lines by customization id, with sort order and flags; the
				// customizations themselves are written once, in the next section.
				ArrayList<CustomizationGroupLineVo> custLines = custGroup.getCustomizationLines();
				for (int idx = 0; idx < custLines.size(); idx++) {
					CustomizationGroupLineVo custGrpLine = custLines.get(idx);
	
					xml.append("<CustomizationLine>");
					xml.append("<CustomizationId>" + custGrpLine.getCustomizationId() +
							"</CustomizationId>");
					xml.append("<SortOrder>" + custGrpLine.getSortOrder() + "</SortOrder>");
					xml.append("<isMandatory>" + custGrpLine.isMandatory() + "</isMandatory>");
					xml.append("<IsBrasilHalfPizzaSchema>" + custGrpLine.isBrasilHalfPizzaSchema() + "</IsBrasilHalfPizzaSchema>");
					xml.append("</CustomizationLine>");
				}
		
				xml.append("</CustomizationGroup>");
			}
		}

		// customizations
		if (menuCustomization.getCustomization() != null) {
			Enumeration<CustomizationVo> cust = menuCustomization.getCustomization().elements();
			while(cust.hasMoreElements()) {
				CustomizationVo custVo = cust.nextElement();
	
				xml.append("<Customization>");
	
				xml.append("<CustomizationId>" + custVo.getCustomizationId() + "</CustomizationId>");
				xml.append("<CustomizationName>" +
						Utils.encodeXmlString(custVo.getCustomizationName()) + "</CustomizationName>");
				xml.append("<AnswerTypeId>" + custVo.getAnswerTypeId() + "</AnswerTypeId>");
				xml.append("<isMultipliedBySize>" + custVo.isMulipliedBySize() + "</isMultipliedBySize>");
				// The option range limits are left out of the XML when null, instead of being
				// written as an empty element.
				if (custVo.getCustomizationOptionRangeMin() != null) {
					xml.append("<CustomizationOptionRangeMin>" +
							custVo.getCustomizationOptionRangeMin() + "</CustomizationOptionRangeMin>");
				}
				if (custVo.getCustomizationOptionRangeMax() != null) {
					xml.append("<CustomizationOptionRangeMax>" +
							custVo.getCustomizationOptionRangeMax() + "</CustomizationOptionRangeMax>");
				}
				// Options are written in list order, together with their price and sort order; the
				// option text is XML-encoded.
				ArrayList<CustomizationOptionVo> custOptions = custVo.getCustomizationOptions();
				for (int idx = 0; idx < custOptions.size(); idx++) {
					CustomizationOptionVo custOpt = custOptions.get(idx);
	
					xml.append("<CustomizationOption>");
					xml.append("<OptionId>" + custOpt.getOptionId() + "</OptionId>");
					xml.append("<OptionText>" + Utils.encodeXmlString(custOpt.getOptionText())
							+ "</OptionText>");
					xml.append("<Price>" + custOpt.getPrice() + "</Price>");
					xml.append("<SortOrder>" + custOpt.getSortOrder() + "</SortOrder>");
					xml.append("</CustomizationOption>");
				}
				xml.append("</Customization>");
			}
		}

		// Size groups hold size choices whose price and multiplier are written as their plain
		// string forms.
		if (menuCustomization.getCustomizationSizeGroup() != null) {
			Enumeration<CustomizationSizeGroupVo> custSizeGroups = menuCustomization.getCustomizationSizeGroup().elements();
			while(custSizeGroups.hasMoreElements()) {
				CustomizationSizeGroupVo custSizeGroup = custSizeGroups.nextElement();
				xml.append("<CustomizationSizeGroup>");
	
				xml.append("<CustomizationSizeGroupId>" + custSizeGroup.getCustomizationSizeGroupId() + 
						"</CustomizationSizeGroupId>");
	
				ArrayList<SizeChoiceVo> sizeChoices = custSizeGroup.getSizeChoices();
	
				for (int idx = 0; idx < sizeChoices.size(); idx++) {
					SizeChoiceVo sizeChoice = sizeChoices.get(idx);
					xml.append("<SizeChoice>");
	
					xml.append("<SizeId>" + sizeChoice.getSizeId() + "</SizeId>");
					xml.append("<SizeName>" + Utils.encodeXmlString(sizeChoice.getSizeName()) + "</SizeName>");
					xml.append("<SizePrice>" + sizeChoice.getSizePrice() + "</SizePrice>");
					xml.append("<SizeMultiplier>" + sizeChoice.getSizeMultiplier() + "</SizeMultiplier>");
	
					xml.append("</SizeChoice>");
				}
				xml.append("</CustomizationSizeGroup>");
			}
		}

		xml.append("</MenuCustomization></ChannelMenu></PogoDines>");

		String catStr = xml.toString();

		try {
			File catFile = new File(
					config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + 
					channelCode + "/" +
					pogoDinesChannelMenuCustomizationFileName);

			if (catFile.exists()) {
				catFile.delete();
			}
			catFile.createNewFile();

			FileOutputStream fileOutStream = new FileOutputStream(catFile);
			GZIPOutputStream gzipOut = new GZIPOutputStream(fileOutStream);
			byte [] receivedData = catStr.getBytes();
			gzipOut.write(receivedData, 0, receivedData.length);
			gzipOut.flush();
			gzipOut.close();

		} catch (Exception ex) {
			return false;
		}

		return true;
	}

	/**
	 * Load menu customizations for selected channel
	 *
	 * @param channelCode channel to load menu customizations for
	 * @return menu customizations object for selected channel
	 */
	public MenuCustomizationVo getMenuCustomization(String channelCode) {
		// Returns null when the file is missing or an exception occurs; otherwise returns a
		// MenuCustomizationVo filled by parseMenuCustomizations.
		channelCode = channelCode.toLowerCase();
		MenuCustomizationVo menuCust = null;

		File catFile = null;
		try {
			catFile = new File(
		config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/" +
		pogoDinesChannelMenuCustomizationFileName);

			if (catFile.exists() == false) return null;

			FileInputStream fileInStream = new FileInputStream(catFile);
			GZIPInputStream gzipIn = new GZIPInputStream(fileInStream);

			KXmlParser parser = new KXmlParser();
			InputStream 		is = gzipIn;
			InputStreamReader 	inputStreamReader= new InputStreamReader(is);
			parser.setInput(inputStreamReader);
			menuCust = new MenuCustomizationVo();

			// Starting from START_DOCUMENT, three next() calls reach <PogoDines>, <ChannelMenu>
			// and then <MenuCustomization>. This works because the saver writes no whitespace,
			// which would otherwise show up as TEXT events in between. Each step is skipped once
			// the document end has been reached.
			if (parser.getEventType() != parser.END_DOCUMENT) {
				parser.next();
			}
			if (parser.getEventType() != parser.END_DOCUMENT) {
				parser.next();
			}
			if (parser.getEventType() != parser.END_DOCUMENT) {
				parser.next();
			}

			PogoMessageParser xmlParser = new PogoMessageParser();
			// The parser's result isn't checked, so an empty or partly filled object can be
			// returned.
			xmlParser.parseMenuCustomizations(parser, menuCust);

			gzipIn.close();
			return menuCust;

		} catch (IOException exi){
			try {
				if (catFile != null) catFile.delete();
			} catch (Exception ex) {}
		} catch (Exception ex){
		}
		return null;
	}

	/**
	 * Deletes the specified channel
	 *
	 * @param channelCode channel to be deleted
	 * @return boolean true if the older channel was removed
	 */
	public boolean deleteChannel(String channelCode, String rootFolder) {
		// rootFolder must end with a separator, because the channel code is appended to it
		// directly; returns false when the channel folder doesn't exist.
		File channelFolder = null;
		try {
			channelFolder = new File(rootFolder + channelCode + "/");
			if (channelFolder.exists() == false) return false;

			// delete all files from channel folder
			String[] filesList = channelFolder.list();
			for(int idx = 0; idx < filesList.length; idx++) {
				try { 
					String fileName = filesList[idx];
					File fileToDelete = new File(rootFolder + channelCode + "/" + fileName);
					try {
						// Each delete is tried on its own, so one file that can't be removed
						// doesn't stop the rest.
						fileToDelete.delete();
					} catch (Exception ex) {}
				} catch (Exception ex) {
				}
			}

		} catch (Exception ex) {
			return false;
		}

		// if there is a problem with one of the channel files
		// we still delete the folder
		try {
			// File.delete removes only an empty directory, so the folder stays if anything in it
			// wasn't removed; true is still returned.
			channelFolder.delete();
		} catch (Exception ex) {
		}

		return true;
	}

	/**
	 * Deletes the specified channel
	 *
	 * @param channelCode channel to be deleted
	 * @return boolean true if the older channel was removed
	 */
	public boolean deleteChannel(String channelCode) {
		// Deletes inside the channel storage folder named in the user preferences.
		return deleteChannel(channelCode, this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder());
	}


	/**
	 * Saves channel properties.
	 *
	 * @param channel the channel object
	 */
	public void saveChannel(MediaChannelVo channel) {
		// The code is lowercased on the caller's object, so the folder name, the stored
		// channelCode and later lookups all agree.
		channel.setChannelCode(channel.getChannelCode().toLowerCase());
		if (checkChannelStorageFolder(channel.getChannelCode()) == false) {
			throw new RuntimeException("Cannot create folder for channel: " +
					channel.getChannelCode()  + "-" + channel.getChannelName());
		}

		// create channel string
		StringBuffer xml = new StringBuffer();
		xml.append("<PogoDines><channelInfo>");
		xml.append("<channelCode>" + channel.getChannelCode()  + "</channelCode>");
		xml.append("<channelName>" + Utils.encodeXmlString(channel.getChannelName()) + "</channelName>");
		xml.append("<channelText>" + Utils.encodeXmlString(channel.getChannelText()) + "</channelText>");
		xml.append("<channelVersion>" + channel.getChannelVersion() + "</channelVersion>");
		xml.append("<channelUserName>" + Utils.encodeXmlString(channel.getChannelUserName()) + "</channelUserName>");
		xml.append("<channelPassword>" + Utils.encodeXmlString(channel.getChannelPassword()) + "</channelPassword>");
		xml.append("<locationCount>" + channel.getLocationCount() + "</locationCount>");
		xml.append("<AboutURL>" + Utils.encodeXmlString(channel.getAboutUsURL()) + "</AboutURL>");
		xml.append("<ServiceCharge>" + channel.getServiceCharge() + "</ServiceCharge>");
		xml.append("<ServiceChargeType>" + channel.getServiceChargeType() + "</ServiceChargeType>");
		xml.append("</channelInfo>");

		// Media files are written after </channelInfo> as sibling channelFile elements, each with
		// url, fileName and creationTimeStamp in that order, which getChannel reads by position.
		Vector mediaFiles = channel.getMediaFiles();
		for(int idx = 0; idx < mediaFiles.size(); idx++) {
			MediaFileVo mediaFile = (MediaFileVo) mediaFiles.elementAt(idx);
			String url = Utils.encodeXmlString(mediaFile.getUrl());
			xml.append("<channelFile>");
			xml.append("<url>" + url + "</url>");
			xml.append("<fileName>" +
					Utils.encodeXmlString(mediaFile.getFileName().toLowerCase()) + "</fileName>");
			xml.append("<creationTimeStamp>" + mediaFile.getCreationTimeStamp()
					+ "</creationTimeStamp>");
			xml.append("</channelFile>");
		}
		xml.append("</PogoDines>");
		String channelStr = xml.toString();

		try {
			File channelFile = new File(config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + 
					channel.getChannelCode() + "/" +
					pogoDinesChannelFileName);

			if (channelFile.exists()) {
				channelFile.delete();
			}
			channelFile.createNewFile();

			FileOutputStream fileOutStream = new FileOutputStream(channelFile);
			GZIPOutputStream gzipOut = new GZIPOutputStream(fileOutStream);
			byte [] receivedData = channelStr.getBytes();
			gzipOut.write(receivedData, 0, receivedData.length);
			gzipOut.flush();
			gzipOut.close();
			fileOutStream.close();

		} catch (Exception ex) {
		}
		// Runs even when the write above failed, creating the .nomedia marker in the channel
		// folder if it's missing.
		hideChannelImages(channel.getChannelCode());
	}

	/**
	 * Loads the specified channel with its media files.
	 *
	 * @return the channel, or null if it cannot be loaded
	 */
	public MediaChannelVo getChannel(String channelCode, String rootFolder) {
		// Reads channelInfo fields by name, then the channelFile list by position; returns null
		// when the file is missing, isn't a channel info file, or fails to parse.
		MediaChannelVo channel = new MediaChannelVo();

		channelCode = channelCode.toLowerCase();

		// try to open the file
		File channelInfoFile = null;
		try {
			channelInfoFile = new File(rootFolder + channelCode + "/" +pogoDinesChannelFileName);
			if (channelInfoFile.exists() == false) return null;

			FileInputStream fileInStream = new FileInputStream(channelInfoFile);
			GZIPInputStream gzipIn = new GZIPInputStream(fileInStream);

			KXmlParser parser = new KXmlParser();
			PogoMessageParser xmlParser = new PogoMessageParser();

			InputStream 		is = gzipIn;
			InputStreamReader 	inputStreamReader= new InputStreamReader(is);

			parser.setInput(inputStreamReader);
			parser.nextTag();

			// After these two calls the parser should be on <channelInfo>, the first child of
			// <PogoDines>.
			parser.nextTag();

			// check that this is a channel info file
			if (xmlParser.setTagPosition(parser, "channelInfo", "PogoDines") == false) {
				is.close();
				fileInStream.close();
				return null;
			}
			parser.nextTag();
			// Same walk as in getUserPreferences: nextText leaves the parser on each end tag, and
			// the loop stops when nextTag reaches </channelInfo>.
			while(!parser.getName().equals("channelInfo")) {
				String elementName = parser.getName();
				String elementValue = parser.nextText();
	
				if(elementName!=null)
				{
					if(elementName.equals("channelCode"))
						channel.setChannelCode(elementValue);
	
					if(elementName.equals("channelName"))
						channel.setChannelName(elementValue);
	
					if(elementName.equals("channelText"))
						channel.setChannelText(elementValue);
	
					if(elementName.equals("channelVersion"))
						channel.setChannelVersion(elementValue);
	
					if(elementName.equals("channelUserName"))
						channel.setChannelUserName(elementValue);
	
					if(elementName.equals("channelPassword"))
						channel.setChannelPassword(elementValue);
	
					if(elementName.equals("ServiceCharge"))
						channel.setServiceCharge(elementValue);
	
					// This check guards Integer.valueOf for ServiceChargeType: nextText returns an
					// empty string for an empty element, and valueOf("") would throw. The check
					// runs before the name test, for every element.
					if(elementValue.trim().length() > 0)
						if(elementName.equals("ServiceChargeType"))
							channel.setServiceChargeType(Integer.valueOf(elementValue));
	
					if(elementName.equals("AboutURL"))
						channel.setAboutUsURL(elementValue);
	
					// An empty locationCount is skipped, so the channel keeps its default count.
					if(elementName.equals("locationCount"))
						if (elementValue!=null && !elementValue.equals(""))
							channel.setLocationCount(Integer.parseInt(elementValue));
				}
				parser.nextTag();
			}

			// read all the media file children
			parser.nextTag();
			while(parser.getName().equals("channelFile")) {
				MediaFileVo mediaFile = new MediaFileVo();

				// The three children are read by position, not by name, so their order must match
				// the one saveChannel writes.
				parser.nextTag();
				String url = parser.nextText();
				mediaFile.setUrl(url);

				parser.nextTag();
				mediaFile.setFileName(parser.nextText());

				parser.nextTag();
				mediaFile.setCreationTimeStamp(parser.nextText());

				// The first nextTag reaches </channelFile> and the second reaches the next
				// <channelFile> or </PogoDines>.
				parser.nextTag();
				parser.nextTag();

				channel.addMediaFile(mediaFile);
			}

			is.close();
			fileInStream.close();

		} catch (IOException exi){
			// A corrupt gzip or other I/O failure deletes the channel info file before null is
			// returned.
			try {
				if (channelInfoFile != null) {
					channelInfoFile.delete();
				}
			} catch (Exception ex) {}
			return null;
		} catch (Exception ex){
			return null;
		}
		// Only a successfully loaded channel gets the .nomedia marker; the code comes from the
		// file and was lowercased when it was saved.
		hideChannelImages(channel.getChannelCode());
		return channel;
	}

	/**
	 * Loads the specified channel from the channel storage folder.
	 *
	 * @return the channel, or null if it cannot be loaded
	 */
	public MediaChannelVo getChannel(String channelCode) {
		// Reads from the channel storage folder named in the user preferences.
		return getChannel(channelCode, this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder());
	}

	/**
	 * Saves channel payment options.
	 *
	 * @param channelCode channel code
	 * @return true if payment methods were successfully saved, false otherwise
	 */
	public boolean saveChannelPaymentOptions(String channelCode, ArrayList<PaymentMethod> paymentMethods) {
		channelCode = channelCode.toLowerCase();

		if (checkChannelStorageFolder(channelCode) == false) {
			throw new RuntimeException("Cannot create folder for channel " + channelCode);
		}

		// create payment methods string
		StringBuffer xml = new StringBuffer();
		xml.append("<PogoDines><PaymentMethods>");

		// Methods and their field definitions are written in list order, each FieldInfo nested in
		// its PaymentMethod.
		for (int idx = 0; idx < paymentMethods.size(); idx++) {
			PaymentMethod payMethod = paymentMethods.get(idx);

			xml.append("<PaymentMethod>");

			xml.append("<PaymentMethodID>" + payMethod.getPaymentMethodId() + "</PaymentMethodID>");
			xml.append("<Description>" + Utils.encodeXmlString(payMethod.getDescription()) + "</Description>");

			for (int idx2 = 0; idx2 < payMethod.getPaymentInfoFields().size(); idx2++) {
				PaymentFieldInfo fieldInfo = payMethod.getPaymentInfoFields().get(idx2);
				xml.append("<FieldInfo>");
				xml.append("<ID>" + fieldInfo.getId() + "</ID>");
				xml.append("<Type>" + fieldInfo.getType() + "</Type>");
				xml.append("<Label>" + Utils.encodeXmlString(fieldInfo.getLabel()) + "</Label>");
				// Required is stored as 1 or 0, unlike the true/false used for the other booleans
				// in this class.
				xml.append("<Required>" + (fieldInfo.isRequired()?1:0) + "</Required>");
				xml.append("<MaxSize>" + fieldInfo.getMaxSize() + "</MaxSize>");
				xml.append("<MinSize>" + fieldInfo.getMinSize() + "</MinSize>");
				xml.append("</FieldInfo>");
			}
			xml.append("</PaymentMethod>");
		}
		xml.append("</PaymentMethods></PogoDines>");
		String catStr = xml.toString();

		try {
			File paymentMethodsFile = new File(this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode
					+ "/" + pogoDinesChannelPaymentMethodsFileName);
			if (paymentMethodsFile.exists()) {
				paymentMethodsFile.delete();
			}
			paymentMethodsFile.createNewFile();

			FileOutputStream fileOutStream = new FileOutputStream(paymentMethodsFile);
			GZIPOutputStream gzipOut = new GZIPOutputStream(fileOutStream);
			byte [] receivedData = catStr.getBytes();
			gzipOut.write(receivedData, 0, receivedData.length);
			gzipOut.flush();
			gzipOut.close();
			fileOutStream.close();

		} catch (Exception ex) {
			return false;
		}

		return true;
	}

	/**
	 * Load channel payment methods.
	 *
	 * @param channelCode the channel code
	 * @return payment methods for this channel
	 */
	public ArrayList<PaymentMethod> getChannelPaymentOptions(String channelCode) {
		// Returns null when the file is missing or reading fails; otherwise returns the list
		// filled by parsePaymentMethods.
		channelCode = channelCode.toLowerCase();
		File catFile = null;

		try {
			// try to open the file
			catFile = new File(this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode
					+ "/" + pogoDinesChannelPaymentMethodsFileName);
			if (catFile.exists() == false) return null;

			FileInputStream fileInStream = new FileInputStream(catFile);
			GZIPInputStream gzipIn = new GZIPInputStream(fileInStream);

			KXmlParser parser = new KXmlParser();
			PogoMessageParser xmlParser = new PogoMessageParser();

			InputStream 		is = gzipIn;
			InputStreamReader 	inputStreamReader= new InputStreamReader(is);

			parser.setInput(inputStreamReader);

			// get payment methods from file
			ArrayList<PaymentMethod> paymentMethods = new ArrayList<PaymentMethod>();
			// The parser's result isn't checked, so an empty list can be returned for a file with
			// no readable methods.
			xmlParser.parsePaymentMethods(parser, paymentMethods);

			is.close();
			fileInStream.close();
			
			return paymentMethods;

		} catch (IOException exi){
			try {
				if (catFile != null) catFile.delete();
			} catch (Exception ex) {}
		} catch (Exception ex){
		}

		return null;
	}

	/**
	 * Reads only the channelInfo block of a channel's file, like getChannel but without media
	 * files, service charge or AboutURL, and without creating the .nomedia marker;
	 * getAllInstalledChannels uses it to list channels.
	 */
	public MediaChannelVo getBasicChannel(String channelCode, String rootFolder) {
		MediaChannelVo channel = new MediaChannelVo();
		channelCode = channelCode.toLowerCase();

		// try to open the file
		File channelInfoFile = null;
		try {
			channelInfoFile = new File(rootFolder + channelCode + "/" +pogoDinesChannelFileName);
			if (channelInfoFile.exists() == false) return null;

			FileInputStream fileInStream = new FileInputStream(channelInfoFile);
			GZIPInputStream gzipIn = new GZIPInputStream(fileInStream);

			KXmlParser parser = new KXmlParser();
			PogoMessageParser xmlParser = new PogoMessageParser();

			InputStream 		is = gzipIn;
			InputStreamReader 	inputStreamReader= new InputStreamReader(is);

			parser.setInput(inputStreamReader);
			parser.nextTag();
			parser.nextTag();

			// check that this is a channel info file
			if (xmlParser.setTagPosition(parser, "channelInfo", "PogoDines") == false) {
				is.close();
				fileInStream.close();
				return null;
			}
			parser.nextTag();
			while(!parser.getName().equals("channelInfo")) {
				String elementName = parser.getName();
				String elementValue = parser.nextText();
	
				if(elementName!=null)
				{
					if(elementName.equals("channelCode"))
						channel.setChannelCode(elementValue);
	
					if(elementName.equals("channelName"))
						channel.setChannelName(elementValue);
	
					if(elementName.equals("channelText"))
						channel.setChannelText(elementValue);
	
					if(elementName.equals("channelVersion"))
						channel.setChannelVersion(elementValue);
	
					if(elementName.equals("channelUserName"))
						channel.setChannelUserName(elementValue);
	
					if(elementName.equals("channelPassword"))
						channel.setChannelPassword(elementValue);
	
						// An empty locationCount is skipped, so the count keeps its default.
						if(elementName.equals("locationCount"))
							if (elementValue!=null && !elementValue.equals(""))
								channel.setLocationCount(Integer.parseInt(elementValue));
				}
				parser.nextTag();
			}

			is.close();
			fileInStream.close();

		} catch (IOException exi){
			try {
				if (channelInfoFile != null) {
					channelInfoFile.delete();
				}
			} catch (Exception ex) {}
			return null;
		} catch (Exception ex){
			return null;
		}
		return channel;
	}

	/**
	 * Returns an list of all loaded channels
	 *
	 * @param rootFolder the root of the channel storage folder
	 * @return A Vector of MediaChannel objects representing the loaded channels
	 */
	public Vector getAllInstalledChannels(String rootFolder) {
		// Returns an empty Vector when the root folder is missing; a failure partway through
		// returns the channels collected until then.
		Vector ret;
		ret = new Vector();

		File fs;
		try {
			fs = new File(rootFolder);
		} catch (Exception ioex) {
			return ret;
		}

		try {
			if (fs.exists()) {
				String[] list = fs.list();

				for(int idx=0; idx<list.length; idx++) {
					String pathGot = list[idx];

					// Each subdirectory is taken as a channel code, and plain files in the root
					// are skipped.
					if (new File(fs, pathGot).isDirectory()) // folder
					{
						// Any '/' in the name becomes a space, and leading or trailing spaces are
						// trimmed off before the name is used as a channel code.
						pathGot = pathGot.replace('/', ' ').trim();

						MediaChannelVo mc =
							DBManager.getInstance().getBasicChannel(pathGot, rootFolder);
						// Folders without a readable channel info file give null and are left out
						// of the list.
						if (mc != null)
							ret.addElement(mc);
					}
				}
			}
		} catch (Exception ignored) {
		}

		return ret;
	}

	/**
	 * Returns an list of all loaded channels
	 *
	 * @return A Vector of MediaChannel objects representing the loaded channels
	 */
	public Vector getAllInstalledChannels() {
		return getAllInstalledChannels(this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder());
	}

	/**
	 * Save channel media files to the file system.
	 *
	 * @param fileInfo file information
	 * @param fileDataStream file data stream
	 * @return true if the file was store successfully, false otherwise
	 */
	public boolean saveChannelMediaFile(String channelCode, MediaFileVo fileInfo, ByteArrayOutputStream fileDataStream) {
		// Returns true only when the channel folder is available, the name stays inside it, and
		// the bytes were written without an exception.
		boolean result = false;

		channelCode = channelCode.toLowerCase();

		if (checkChannelStorageFolder(channelCode)) {
			try {
				String channelFolder = this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + channelCode + "/";
				File savedFile = new File(channelFolder +
						fileInfo.getFileName().toLowerCase());
				// Refuses a file name that, after resolving '..' and links, lands outside the
				// channel folder; for example '../preferences.xml' resolves to the parent folder
				// and is rejected.
				if (!isInsideFolder(new File(channelFolder), savedFile)) {
					return false;
				}
				// An existing file is deleted and a fresh File object built, so the new content
				// fully replaces the old one.
				if (savedFile.exists()) {
					savedFile.delete();
					savedFile =
						new File(channelFolder +
								fileInfo.getFileName().toLowerCase());
				}
				savedFile.createNewFile();

				FileOutputStream fileOut = new FileOutputStream(savedFile);
				byte recData[] = fileDataStream.toByteArray();
				fileOut.write(recData);
				fileOut.flush();
				fileOut.close();
				// This closes the caller's stream too; closing a ByteArrayOutputStream has no
				// effect on its data.
				fileDataStream.close();
				result = true;

			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Compares canonical paths, after appending a separator to the folder path so a sibling with
	 * the same prefix doesn't match. For example, folder /x/ch becomes "/x/ch/", and /x/ch2/a
	 * doesn't start with it, although it would start with "/x/ch". getCanonicalPath may throw
	 * IOException, which the caller's catch turns into false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String basePath = folder.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Deletes each channel by the channelCode read from its info file; this matches the folder
	 * name because saveChannel lowercases the code before using it for both. Folders without a
	 * readable info file are not deleted.
	 */
	public void deleteAllChannels(String rootFolder) {
		Vector report = getAllInstalledChannels(rootFolder);

		for(int idx=0; idx<report.size(); idx++)
		{
			MediaChannelVo channelToremove = ((MediaChannelVo)report.elementAt(idx));
			deleteChannel(channelToremove.getChannelCode(),rootFolder);
		}
	}

	public void deleteAllChannels() {
		deleteAllChannels(this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder());
	}

	/**
	 * Removes the preferences file from the fixed internal folder; a missing file or a failing
	 * delete is ignored.
	 */
	public void deleteUserPreferences() {
		try {
			File preferencesFile = new File(pogoDinesFolder + pogoDinesPrefFileName);
			if (preferencesFile.exists() == false) return;
			preferencesFile.delete();
		} catch (Exception ignored) { }
	}

	/**
	 * Checks if the channel storage folder exists and create a new one if
	 * needed
	 *
	 * @return true if the folder exists, false otherwise
	 */
	public boolean checkStorageFolder(String rootFolder) {
		boolean retVal = false;

		try {
			File root = new File(rootFolder);
			if (root.exists() == false) {
				root.mkdir();
				root = new File(rootFolder);
				if (root.exists() == false) {
					return retVal;
				}
			}
			retVal = true;
		} catch (Exception ioex){
		}

		return retVal;
	}

	/**
	 * Checks if the channel storage folder exists and create a new one if
	 * needed
	 *
	 * @param channelCode channel code
	 * @return true if the folder exists, false otherwise
	 */
	public boolean checkChannelStorageFolder(String channelCode) {
		// Makes sure the storage root exists before creating the channel folder, because mkdir
		// creates only one level.
		boolean retVal = false;

		channelCode = channelCode.toLowerCase();
		try {
			File channelStorage = new File(this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder() + 
					channelCode + "/");
			if (channelStorage.exists() == false) {
				// Returns false only when the storage root can't be created.
				if (checkStorageFolder(this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder()) == false) return false;
				channelStorage.mkdir();
			}
			retVal = true;

		} catch (Exception ignored){}
		return retVal;
	}

	/**
	 * Checks if the channel storage folder exists and create a new one if
	 * needed
	 *
	 * @return true if the folder exists, false otherwise
	 */
	public boolean checkFolderPermissions(String rootFolder) {
		boolean retVal = false;

		try {
			File root = new File(rootFolder);
			if (root.exists() == false) {
				root.mkdir();
				root = new File(rootFolder);
				if (root.exists() == false) {
					return retVal;
				}
			}
			retVal = true;

		} catch (Exception ioex){
		}

		return retVal;
	}

	/**
	 * Check if we have enough space on the preferred memory
	 * (external if available, internal otherwise)
	 * to store a pogoDines channel including offers and media
	 *
	 * @return <code>true</code> if there is enough space for
	 * a channel update, <code>false</code> otherwise
	 */
	public boolean hasMininumDiskSpace() {
		try {
			long freeSpace;
			// External storage is measured when MemoryStatus reports it available, matching the
			// folder getPrefferedChannelStorageFolder picks.
			if (MemoryStatus.externalMemoryAvailable()) {
				freeSpace = MemoryStatus.getAvailableExternalMemorySize();
			} else {
				freeSpace = MemoryStatus.getAvailableInternalMemorySize();
			}

			// For example, with minimumDiskSpace at 250000, a free figure of 200000 returns false
			// and 300000 returns true.
			if (freeSpace < minimumDiskSpace) return false;
		} catch (Exception ex) {
			// A failure to read free space counts as enough space, so an update isn't blocked by
			// that.
			return true;
		}
		return true;
	}

	/**
	 * Return the channel storage folder by memory orders
	 * The external SD memory has the priority if available
	 *
	 * @return the channel storage folder
	 */
	public String getPrefferedChannelStorageFolder() {
		// Both possible results end with a slash, because callers append the channel code
		// directly.
		String fileFolder = pogoDinesFolder;
		if (MemoryStatus.externalMemoryAvailable()) {
			fileFolder = Environment.getExternalStorageDirectory().toString() + "/"
			+ pogoDinesMainFolder + "/";
		}

		return fileFolder;
	}

	/**
	 * Hide the channel media files so they are not displayed on Gallery
	 * subdirectory
	 *
	 * @param channelCode the channel code
	 */
	public void hideChannelImages(String channelCode) {
		// Creates a .nomedia file, which Android's media scanner treats as a sign to skip the
		// folder. Its content doesn't matter, and it is written only when missing, so later calls
		// do nothing.
		try {
			File fNomediaFile =
				new File(this.config.getAppSharedData().getUserPreferences().getChannelStorageFolder()
						+ channelCode + "/"
						+ ".nomedia");

			if (!fNomediaFile.exists()) {
				fNomediaFile.createNewFile();
				FileOutputStream mediaFileOutStream = new FileOutputStream(fNomediaFile);
				mediaFileOutStream.write("do not display media for this folder!".getBytes());
				mediaFileOutStream.flush();
				mediaFileOutStream.close();
			}
		} catch (Exception ex) { }
	}
}
