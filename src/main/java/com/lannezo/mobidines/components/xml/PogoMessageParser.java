/*
 * Converts between the app's value objects and the XML text exchanged with the server. The build
 * methods assemble XML fragments by string concatenation, and the parse methods walk a KXmlParser
 * that createParser builds over a response string. Parsing is strictly positional: each parse
 * method expects the parser at or before a known start tag and advances it with nextTag and
 * nextText, so calls must follow the element order of the response, as parseMediaFileMessage does
 * when it chains the category, customization and payment sections on one parser. setTagPosition is
 * the shared seek step, and header building caches a version and device identifier in static
 * fields on first use.
 */
package com.lannezo.mobidines.components.xml;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lannezo.mobidines.MainActivity;
import com.lannezo.mobidines.Utils;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupLineVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationSizeGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderResponseVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.SizeChoiceVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.AppUpdateVo;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentFieldInfo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.PushMessageVo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no per-instance state, so one instance can serve many messages; only the two static caches
 * below persist between calls.
 */
public class PogoMessageParser
{

    /**
     * Null until the first buildHeaderMessage call fills it; being static, every instance then
     * reuses that value for the rest of the process.
     */
    private static String appVersion = null;

    /**
     * Filled once by buildHeaderMessage with an "Android-" prefixed identifier and reused by every
     * later header, whatever instance builds it.
     */
    private static String deviceId = null;

    /**
     * Opening envelope tag that declares the tns prefix and matches pogoMessageEndElement; none of
     * the build methods below emit it, since they return only inner fragments.
     */
    public static final String pogoMessageTopElement =
        "<tns:PogoMessage xmlns:tns=\"http://www.lannezo.com/PogoComMessageSchema\" >";

    public static final String pogoMessageEndElement =
        "</tns:PogoMessage>";

    /**
     * Wrapper pair for the message body; like the envelope tags, these are constants and are not
     * added by the build methods here.
     */
    public static final String messageBodyStartTag =
        "<MessageBody>";

    public static final String messageBodyEndTag =
        "</MessageBody>";

    public PogoMessageParser()
    {
        super();
    }

    /**
     * Escapes a value through Utils.encodeXmlString and passes null through as null instead of
     * handing it to the encoder.
     */
    private static String xmlText(String value)
    {
        return value == null ? null : Utils.encodeXmlString(value);
    }

    /**
     * The parser comes back positioned before the first event, so the first nextTag or
     * setTagPosition call lands on the first element of the response.
     */
    public KXmlParser createParser(String strResponse)
        throws Exception
    {
        KXmlParser parser = new KXmlParser();

        // getBytes and InputStreamReader both use the platform default charset, so the text is
        // decoded with the same charset it was encoded with.
        parser.setInput(new InputStreamReader(new ByteArrayInputStream(strResponse.getBytes())));
        return parser;
    }

    /**
     * Reads the status text and leaves the parser on the MessageArgument start tag, so a
     * type-specific parse method can continue from there on the same parser.
     */
    public String parseReturnMessageStatus(KXmlParser parser)
        throws XmlPullParserException,
            IOException
    {
        String strMessageType = "";
        // nextTag skips whitespace but throws if it meets other text, so each of these steps needs
        // the response to have only whitespace between the tags.
        parser.nextTag(); // ReturnMessage tag

        parser.nextTag(); // MessageType tag
        strMessageType = parser.nextText();
        parser.nextTag(); // MessageArgument tag

        return strMessageType;
    }

    /**
     * Returns an empty list when setTagPosition meets mapId before any StoreLocations element.
     * Records are read field by field: Id through Type in a fixed order, then optional elements,
     * each tested by name in the order below. An optional element that appears out of this order
     * is not consumed, and the record's closing step then lands on it.
     */
    public ArrayList<StoreLocationVo> parseStoreLocationsMessage(KXmlParser parser)
        throws Exception
    {
        ArrayList<StoreLocationVo> result = new ArrayList<StoreLocationVo>();


        // On success the parser sits on the first record's start tag, which the loop condition
        // checks by name.
        if (this.setTagPosition(parser, "StoreLocations", "mapId"))
        {
            // myStoreID keeps the Id of the record flagged IsMyStore; a later unflagged record
            // with the same Id is not added and only sets myStoreListedAgain, which decides the
            // removal after the loop.
            String myStoreID = "";
            boolean myStoreListedAgain = false;
            // The loop runs while the current tag is named StoreLocations; after a record's
            // closing step this is the next record's start tag, and any other element or enclosing
            // end tag ends the loop.
            while (parser.getName().equals("StoreLocations"))
            {
                StoreLocationVo storeLocation = new StoreLocationVo();

                // Each nextText leaves the parser on that element's end tag, so the following
                // nextTag moves to the next field's start tag.
                parser.nextTag(); // <Id> tag.
                storeLocation.setId(parser.nextText());
                parser.nextTag();

                storeLocation.setName(parser.nextText());
                parser.nextTag();

                storeLocation.setFullAddress(parser.nextText());
                parser.nextTag();

                storeLocation.setMapX(parser.nextText());
                parser.nextTag();

                storeLocation.setMapY(parser.nextText());
                parser.nextTag();

                storeLocation.setLatitude(parser.nextText());
                parser.nextTag();

                storeLocation.setLongitude(parser.nextText());
                parser.nextTag();

                storeLocation.setType(parser.nextText());
                parser.nextTag();

                // From here each field is optional: it is read only when the current tag has its
                // name, otherwise the parser stays put for the next check.
                if (parser.getName().equals("OpenHours"))
                {
                    storeLocation.setOpenHours(parser.nextText());
                    parser.nextTag();
                }
                
                if (parser.getName().equals("isOpen"))
                {
                	// nextText returns an empty string, not null, for an empty element, so only
                	// the exact text 1 reaches the open branch; 0, empty or any other value marks
                	// the store closed.
                	String isOpen = parser.nextText();
                    //isOpen can be 0 or 1 so we want to default to open, so unless it equals 1 explicitly it's not open
                	if (isOpen != null && !isOpen.equals("1"))
                    {
                        storeLocation.setOpen(false);
                	}
                    else
                    {
                    	storeLocation.setOpen(true);
                    }
                    parser.nextTag();
                }
                
                if (parser.getName().equals("taxRate"))
                {
                    storeLocation.setTaxRate(parser.nextText());
                    parser.nextTag();
                }

                if (parser.getName().equals("message"))
                {
                    storeLocation.setMessage(parser.nextText());
                    parser.nextTag();
                }

                if (parser.getName().equals("directions"))
                {
                    storeLocation.setDirections(parser.nextText());
                    parser.nextTag();
                }

                if (parser.getName().equals("AllowDvry"))
                {
                    // An empty value leaves the delivery setting untouched; a non-numeric value
                    // makes Integer.parseInt throw NumberFormatException out of the method.
                    String allowDelivery = parser.nextText();
                    if (allowDelivery != null
                        && ! allowDelivery.equals(""))
                    {
                        storeLocation.setAllowDvry(Integer.parseInt(allowDelivery));
                    }
                    parser.nextTag();
                }

                if (parser.getName().equals("PhoneNumber"))
                {
                    storeLocation.setPhoneNumber(parser.nextText());
                    parser.nextTag();
                }

                // DvryPaymentMtds may repeat; each wrapper carries one DvryMethod and one
                // DvryPayMtdIds child, and they are paired per wrapper.
                if (parser.getName().equals("DvryPaymentMtds"))
                {
                    while (parser.getName().equals("DvryPaymentMtds"))
                    {
                        // Reset for each wrapper so a pair never mixes children from two wrappers.
                        String dvryMethod = null;
                        String dvryPayMtdIds = null;
                        parser.nextTag();
                        // Walks the wrapper's children until its own end tag, which shares the
                        // wrapper's name.
                        while (! parser.getName().equals("DvryPaymentMtds"))
                        {
                            if (parser.getName().equals("DvryMethod"))
                            {
                                dvryMethod = parser.nextText();
                            }
                            if (parser.getName().equals("DvryPayMtdIds"))
                            {
                                dvryPayMtdIds = parser.nextText();
                            }
                            // The pair is added as soon as both children have been read; with
                            // children DvryMethod then DvryPayMtdIds, the first pass sets only the
                            // method and the second pass adds the pair once.
                            if (dvryMethod != null && dvryPayMtdIds != null)
                            {
                                storeLocation.addDeliveryPaymentMethods(dvryMethod, dvryPayMtdIds);
                            }
                            parser.nextTag();
                        }
                        // Steps past the wrapper's end tag to the next wrapper or to the next
                        // field.
                        parser.nextTag();
                    }
                }

                if (parser.getName().equals("DvryExtraCharge"))
                {
                    storeLocation.setDeliveryExtraCharge(parser.nextText());
                    parser.nextTag();
                }

                if (parser.getName().equals("MenuId"))
                {
                    storeLocation.setMenuId(parser.nextText());
                    parser.nextTag();
                }

                if (parser.getName().equals("ShowTimes"))
                {
                    storeLocation.setShowTimes(parser.nextText());
                    parser.nextTag();
                }

                if (parser.getName().equals("Distance"))
                {
                    storeLocation.setDistance(parser.nextText());
                    parser.nextTag();
                }
				// The comparison ignores case, so True or TRUE also flag the store; an empty value
				// leaves the flag at its default and does not record an Id.
				if (parser.getName().equals("IsMyStore"))
				{
					String tagValue = parser.nextText();
					if (tagValue != null && tagValue.length() > 0)
					{
						storeLocation.setMyStore(tagValue
								.equalsIgnoreCase("true"));
                        if (storeLocation.isMyStore())
                            myStoreID = storeLocation.getId();
					}
					parser.nextTag();
				}
                
				if (parser.getName().equals("AllowsReservations"))
				{
                    // Same rule as isOpen: only the exact text 1 allows reservations, and an empty
                    // value turns them off.
                    String allowReservation = parser.nextText();
                    if (allowReservation != null && !allowReservation.equals("1"))
                    {
                        storeLocation.setAllowReservations(false);
                    }
                    else
                    {
                        storeLocation.setAllowReservations(true);
                    }
                    parser.nextTag();
				}
                
                if (parser.getName().equals("CustomRestaurantMarkerName"))
                {
                    storeLocation.setCustomRestaurantMarker(parser.nextText());
                    parser.nextTag();
                }
				if (parser.getName().equals("AllowsScheduledDelivery"))
				{
					String allowsScheduledDelivery = parser.nextText();
					// Kept as text; buildSendOrderMessage later parses it with Integer.parseInt
					// and compares the result with 1.
					if (allowsScheduledDelivery != null && !allowsScheduledDelivery.equals(""))
					{
						storeLocation.setAllowsScheduledDelivery(allowsScheduledDelivery);
					}
					parser.nextTag();
				}
                // The parser is now on the record's end tag, and this step moves it to the next
                // record's start tag or to the element after the list.
                parser.nextTag(); // </StoreLocations> tag.

                // Example: records A flagged as my store, then B, then A unflagged give [A, B];
                // the second A is skipped and myStoreListedAgain becomes true.
                if ( myStoreID.length() > 0 && !storeLocation.isMyStore() && myStoreID.equals( storeLocation.getId()))
                {
                    myStoreListedAgain = true;
                } else {

                    result.add(storeLocation);
                }
            }

            // When the flagged store was not repeated, element 0 is removed: records A flagged
            // then B give [A, B] before this step and [B] after it.
            if (!myStoreListedAgain && myStoreID.length() > 0)
            {
                result.remove(0);
            }
        }

        return result;
    }

    /**
     * Expects the parser just before the order id element. Reads the id and the wait time in
     * order, then an optional CustomConfirmationMessage.
     */
    public OrderResponseVo parseOrderNumber(KXmlParser parser)
        throws XmlPullParserException,
            IOException
    {
        OrderResponseVo orderResponse = new OrderResponseVo();

        parser.nextTag(); // <id> tag.
        orderResponse.setOrderId(parser.nextText());
        parser.nextTag();

        // An empty wait element gives -1, so callers can tell a missing wait from a wait of 0; for
        // example, "15" gives 15 minutes.
        String waitTime = parser.nextText();
        if (waitTime != null && !waitTime.equals(""))
        {
            orderResponse.setExpectedWaitInMinutes(Integer.parseInt(waitTime));
        }
        else
        {
            orderResponse.setExpectedWaitInMinutes(-1);
        }
        // After this step the parser is on the element after the wait time, which is read only if
        // it is the confirmation message; otherwise the parser is left there.
        parser.nextTag();
        
        if (parser.getName().equals("CustomConfirmationMessage"))
        {
            orderResponse.setCustomConfirmationMessage(parser.nextText());
        }
        return orderResponse;
    }

    /**
     * Never throws: any failure, including the require check, is caught, so the result may have
     * both fields, only the type, or neither.
     */
    public ErrorMessageVo parseErrorMessage(KXmlParser parser)
    {
        ErrorMessageVo errMsg = new ErrorMessageVo();
        try
        {
            // require throws unless the parser is already on the ErrorMessage start tag, so
            // callers must position it there first.
            parser.require(XmlPullParser.START_TAG, null, "ErrorMessage");
            parser.nextTag(); // <MessageType> tag.
            errMsg.setMessageType(parser.nextText());
            parser.nextTag();
            errMsg.setErrorMessage(parser.nextText());
            parser.nextTag();
        }
        catch (Exception ex)
        {
            // Whatever was parsed so far is returned.
        }
        return errMsg;
    }

    /**
     * Seeks forward to startTag but stops at endTag, so a search cannot run past a section
     * boundary. It returns true at once if the parser is already on a startTag start tag and false
     * if it is on an endTag start tag. Otherwise it advances event by event with next.
     */
    public boolean setTagPosition(KXmlParser parser, String startTag, String endTag)
        throws XmlPullParserException,
            IOException
    {
        String currentElement = "";
        int eventType = -1;

        // Checking the current event first lets callers call this repeatedly without skipping an
        // element the parser already sits on.
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(startTag))
        {
            return true;
        }
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals(endTag))
        {
            return false;
        }

        try
        {
            // The loop stops on a start or an end tag with either name, or at END_DOCUMENT, so
            // reaching a closing tag named startTag also returns true and leaves the parser on
            // that end tag.
            while (!currentElement.equals(startTag) && eventType != XmlPullParser.END_DOCUMENT && !currentElement.equals(endTag))
            {
                // Only tag events update currentElement; text and other events keep the last tag
                // name seen.
                eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG || eventType == XmlPullParser.END_TAG)
                {
                    currentElement = parser.getName();
                }
            }
            // Example: with events start a, start StoreLocations, the loop stops on the second and
            // returns true with the parser there. If endTag comes first, the result is false
            // unless endTag itself ends with the startTag text.
            return currentElement.endsWith(startTag);
        }
        catch (java.io.IOException e)
        {
            // The IOException is rethrown unchanged; XmlPullParserException is not caught and
            // reaches the caller as well.
            throw e;
        }
    }

    /**
     * The name, phone and e-mail are escaped; the device block is nested only when a channel code
     * is given.
     */
    public String buildActivationMessage(String nameValue,
                                         String phoneValue,
                                         String e_mailValue,
                                         String strDeviceModel,
                                         String strDeviceOSVersion,
                                         String strChannelCode)
    {
        StringBuffer msg = new StringBuffer("");
        msg.append("<ActivationInfo>");
        msg.append("<phoneNumber>" + xmlText(phoneValue) + "</phoneNumber>");
        msg.append("<email>" + xmlText(e_mailValue) + "</email>");
        msg.append("<firstName>" + xmlText(nameValue) + "</firstName>");
        // An empty or null channel code omits the whole DownloadMediaChannel element, not just the
        // code.
        if (strChannelCode != null && !strChannelCode.equals(""))
        {
            msg.append(buildDeviceInfoMessage(strDeviceModel, strDeviceOSVersion, strChannelCode));
        }
        msg.append("</ActivationInfo>");

        return msg.toString();
    }

    /**
     * StoreName, State and Country are always sent as empty elements; the address fields and store
     * id are escaped.
     */
    public String buildLocationSearchFormMessage(String address, String city, String zipCode, String storeID, boolean bDownLoadMenu)
    {
        StringBuffer msg = new StringBuffer("");
        msg.append("<LocationSearchForm>");
        msg.append("<StoreName/>");
        msg.append("<Address>" + xmlText(address) + "</Address>");
        msg.append("<City>" + xmlText(city) + "</City>");
        msg.append("<ZipCode>" + xmlText(zipCode) + "</ZipCode>");
        msg.append("<State/>");
        msg.append("<Country/>");
        msg.append("<StoreID>" + xmlText(storeID) + "</StoreID>");
        // DownloadMenu is only ever sent as true; when no menu is wanted the element is left out.
        if (bDownLoadMenu)
        {
            msg.append("<DownloadMenu>true</DownloadMenu>");
        }
        msg.append("</LocationSearchForm>");

        return msg.toString();
    }

    /**
     * Wraps the single id in a Vector so both overloads produce the same header.
     */
    public String buildHeaderMessage(String clsID, String userName, String password, String channelCode, String channelVersion)
    {
        Vector vClsID = new Vector();
        vClsID.addElement(clsID);
        return buildHeaderMessage(vClsID, userName, password, channelCode, channelVersion);

    }

    /**
     * Each clsId in the Vector becomes its own element, in Vector order. The first call also fills
     * the static appVersion and deviceId caches, which every later header reuses.
     */
    public String buildHeaderMessage(Vector clsID, String userName, String password, String channelCode, String channelVersion)
    {
        // Filled only while the cache is null, so the value is decided once per process.
        if (appVersion == null)
        {
            appVersion = "UNIDENTIFIED";
            try
            {
                appVersion = "1.0.0";
            }
            catch (Exception e)
            {
                appVersion = "UNIDENTIFIED";
            }
            if (appVersion == null || appVersion.trim().equals(""))
            {
                appVersion = "UNIDENTIFIED";
            }
        }

        // Any exception while reading the identifier, and any empty result, gives the fallback
        // Android-UNIDENTIFIED, so the header always carries some deviceId.
        if (deviceId == null)
        {
             try {
                 // Reaches the system service through the MainActivity instance; if that lookup
                 // fails, the catch below supplies the fallback.
                 TelephonyManager mTelephonyMgr = (TelephonyManager) MainActivity.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                 deviceId = mTelephonyMgr.getDeviceId();
                 if ( deviceId != null && deviceId.trim().length() > 0) {
                     deviceId = "Android-"+deviceId;
                 } else {
                     deviceId = "Android-UNIDENTIFIED";
                 }
             } catch (Exception e) {
            	 deviceId = "Android-UNIDENTIFIED";
             }
            if (deviceId == null || deviceId.trim().equals(""))
            {
                deviceId = "Android-UNIDENTIFIED";
            }
        }



        StringBuffer msg = new StringBuffer("");
        msg.append("<MessageHeader>");

        String strClsID;
        for (int idx = 0; idx < clsID.size(); idx++)
        {
            strClsID = (String) clsID.elementAt(idx);
            // Ids are inserted as given, without the escaping applied to the user name and
            // password.
            msg.append("<clsId>" + strClsID + "</clsId>");
        }
        msg.append("<uName>" + xmlText(userName) + "</uName>");
        msg.append("<pwd>" + xmlText(password) + "</pwd>");
        msg.append("<appId>" + ComManager.appID + "</appId>");
        msg.append("<appVersion>" + appVersion + "</appVersion>");
        msg.append("<deviceId>" + deviceId + "</deviceId>");
        msg.append("<DeviceModel>" + ComManager.getInstance().getDeviceModel() + "</DeviceModel>");
        msg.append("<DeviceOSVersion>" + ComManager.getInstance().getDeviceOSVersion() + "</DeviceOSVersion>");
        // The push context is filled only when both the channel code and the version are
        // non-empty; otherwise an empty element is sent, so the element is always present.
        if ( channelCode != null && !channelCode.equals("")
            && channelVersion != null && !channelVersion.equals("")) {

            msg.append("<pushMessageCtx>");
            msg.append("<channelCode>" + channelCode + "</channelCode>");
            msg.append("<channelVersion>" + channelVersion + "</channelVersion>");
            msg.append("</pushMessageCtx>");
        } else {
            msg.append("<pushMessageCtx />");
        }
        msg.append("</MessageHeader>");

        return msg.toString();
    }

    /**
     * The three values are inserted without escaping; buildActivationMessage nests this fragment
     * inside ActivationInfo.
     */
    public String buildDeviceInfoMessage(String strDeviceModel, String strDeviceOSVersion, String strChannelCode)
    {
        StringBuffer msg = new StringBuffer("");
        msg.append("<DownloadMediaChannel>");
        msg.append("<DeviceModel>" + strDeviceModel + "</DeviceModel>");
        msg.append("<DeviceOSVersion>" + strDeviceOSVersion + "</DeviceOSVersion>");
        msg.append("<ChannelCode>"+ strChannelCode + "</ChannelCode>");
        msg.append("</DownloadMediaChannel>");
        return msg.toString();
    }

    /**
     * Serialises one order. It writes the order totals and texts first, then payment data, then
     * one OrderedItem per item, then scheduled delivery and the service charge. currentOrder must
     * have a payment method, since it is dereferenced at once. customizations maps customization
     * ids to their definitions and is used only to price the selected options.
     */
    public String buildSendOrderMessage(String userName,
                                        String userPhone,
                                        OrderVo currentOrder,
                                        StoreLocationVo storeLocationVo,
                                        Hashtable<Integer, CustomizationVo> customizations)
    {


        StringBuffer sendMessage = new StringBuffer("");
        // Both payment values come from the same payment method object; a method id of 0 or less
        // leaves PaymentInfo out below.
        int paymentMethodId = currentOrder.getPaymentMethod().getPaymentMethodId();
        ArrayList<PaymentFieldInfo> paymentData = currentOrder.getPaymentMethod().getPaymentInfoFields();

        sendMessage.append("<MenuOrderRequest>");
        sendMessage.append("<userPhone>" + xmlText(userPhone) + "</userPhone>");
        sendMessage.append("<userName>" + xmlText(userName) + "</userName>");
        sendMessage.append("<StoreId>" + storeLocationVo.getId() + "</StoreId>");
        sendMessage.append("<MenuId></MenuId>");
        // Totals are written through their string form, without rounding here; only item prices
        // are rounded.
        sendMessage.append("<TotalPrice>" + currentOrder.getTotalOrder() + "</TotalPrice>");
        sendMessage.append("<TotalPriceWithTaxes>" + currentOrder.getTotalOrderWithTaxes() + "</TotalPriceWithTaxes>");
        // Null optional values become empty strings, so every element below is always present,
        // empty when unset.
        String upSellCategory = "";
        if ( currentOrder.getUpSellCategoryId() != null ) {
            upSellCategory = currentOrder.getUpSellCategoryId();
        }
        sendMessage.append("<UpSellCategoryId>" + upSellCategory + "</UpSellCategoryId>");
        String comments = "";
        if (currentOrder.getComments() != null) {

            comments = currentOrder.getComments();
        }
        // Comments and the delivery address are escaped, while the delivery method and the up-sell
        // id are written as they are.
        sendMessage.append("<Comments>" + Utils.encodeXmlString(comments) + "</Comments>");
        String deliveryMethod = "";
        if (currentOrder.getDeliveryMethod() != null) {

            deliveryMethod = currentOrder.getDeliveryMethod();
        }
        sendMessage.append("<DeliveryMethod>" + deliveryMethod + "</DeliveryMethod>");
        String deliveryAddress = "";
        if (currentOrder.getDeliveryAddress() != null) {

            deliveryAddress = Utils.encodeXmlString(currentOrder.getDeliveryAddress());
        }
        sendMessage.append("<DeliveryAddress>" + deliveryAddress + "</DeliveryAddress>");
        //payment method/data

        if (paymentMethodId > 0 && paymentData != null)
        {
            // Reached only when the method id is positive and the field list is not null; each
            // field's user value is escaped, and the fields keep their list order.
            sendMessage.append("<PaymentInfo>");
            sendMessage.append("<PaymentMethodID>" + paymentMethodId + "</PaymentMethodID>");
            for (PaymentFieldInfo fieldInfo : paymentData)
            {
                String fieldValue = fieldInfo.getUserValue();
                sendMessage.append("<PaymentField>");
                sendMessage.append("<ID>" + fieldInfo.getId() + "</ID>");
                sendMessage.append("<Value>" + Utils.encodeXmlString(fieldValue) + "</Value>");
                sendMessage.append("</PaymentField>");
            }
            sendMessage.append("</PaymentInfo>");
        }
        // Items are written in list order, each with its id, optional size and rounded price.
        for (int i=0; i < currentOrder.getItems().size(); i++)
        {
            sendMessage.append("<OrderedItem>");
            MenuItemVo item = currentOrder.getItems().get(i);
            // The item price includes its customizations and is rounded through Utils.round before
            // it is written.
            String price = Utils.round(item.getPriceWithCustomizations()).toString();
            // Stays empty when no size is selected, which sends an empty SizeId element.
            String selectedSizeId = "";
            if (item.getSelectedSize() != null)
            {
                selectedSizeId += "" + item.getSelectedSize().getSizeId();
            }

            sendMessage.append("<ItemId>" + item.getMenuItemId() + "</ItemId>");
            sendMessage.append("<SizeId>" + selectedSizeId + "</SizeId>");
            sendMessage.append("<Price>" + price + "</Price>");
            if (item.getSelectedCustomizations() != null && item.getSelectedCustomizations().size() > 0)
            {
                // Keys come from the item's Hashtable, so customizations appear in the Hashtable's
                // enumeration order, not in any sorted order.
                Enumeration<Integer> customizationsKeys = item.getSelectedCustomizations().keys();
                while (customizationsKeys.hasMoreElements())
                {
                    String answerText = "";
                    Integer key = customizationsKeys.nextElement();

                    // The definition is looked up by the same key; it is passed to the option's
                    // price calculation, which also receives the item.
                    CustomizationVo customization = customizations.get(key);
                    ArrayList<CustomizationOptionVo> custOptions
                        = item.getSelectedCustomizations().get(key);
                    sendMessage.append("<Customization>");
                    sendMessage.append("<CustomizationId>" + key.intValue() + "</CustomizationId>");
                    for (int idx = 0; idx < custOptions.size(); idx++)
                    {
                        CustomizationOptionVo customizationOption = custOptions.get(idx);
                        sendMessage.append("<SelectedOption>");
                        sendMessage.append("<SelectedOptionId>" + customizationOption.getOptionId()
                            + "</SelectedOptionId>");
                        // The calculation runs just before the price is read, so each option's
                        // price is computed for this customization and item.
                        customizationOption.calculatePriceWithCustomizationSize(customization, item);
                        sendMessage.append("<Price>" + customizationOption.getPriceWithCustomizationSize() + "</Price>");
                        sendMessage.append("</SelectedOption>");

                        // Only one text element is sent per customization: the answer text of the
                        // last option that has one, or an empty text if none does.
                        if ( customizationOption.getAnswerText() != null )
                        {
                            answerText = customizationOption.getAnswerText();
                        }
                    }

                    sendMessage.append("<text>" + Utils.encodeXmlString(answerText) + "</text>");
                    sendMessage.append("</Customization>");
                }
            }

            sendMessage.append("</OrderedItem>");
        }

        // Scheduled delivery is sent only when the store's flag parses to 1; a non-numeric flag
        // makes Integer.parseInt throw, and the order's scheduled date is then formatted twice.
        if (storeLocationVo.getAllowsScheduledDelivery() != null && Integer.parseInt(storeLocationVo.getAllowsScheduledDelivery()) == 1) {

            // Date and time go into separate elements; HH is the 24-hour field, so seven in the
            // evening formats as 19:05, for example.
            SimpleDateFormat datePart = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timePart = new SimpleDateFormat("HH:mm");

            sendMessage.append("<ScheduledDeliveryInfo>");
            sendMessage.append("<DeliveryDate>" + datePart.format(currentOrder.getScheduledDeliveryDate()) + "</DeliveryDate>");
            sendMessage.append("<DeliveryHour>" + timePart.format(currentOrder.getScheduledDeliveryDate()) + "</DeliveryHour>");
            sendMessage.append("</ScheduledDeliveryInfo>");

        }

        // Omitted when the order has no service charge total.
        if (currentOrder.getServiceChargeTotal() != null)
        {
            sendMessage.append("<ServiceChargeTotal>" + currentOrder.getServiceChargeTotal() + "</ServiceChargeTotal>");
        }

        sendMessage.append("</MenuOrderRequest>");

        return sendMessage.toString();

    }

    /**
     * Reads a channel block in element order: fixed channel fields, media files, then the
     * category, customization and payment sections through their own parse methods, then optional
     * trailing fields. The three maps and the list belong to the caller and are filled in place.
     * Without a MediaChannel element before the return-message end, an empty MediaChannelVo comes
     * back.
     */
    public MediaChannelVo parseMediaFileMessage(KXmlParser parser,
                                                TreeMap<Integer, CategoryVo> existingCategories, MenuCustomizationVo menuCustomization, TreeMap<Integer,MenuItemVo> existingMenuItems, ArrayList<PaymentMethod> existingPaymentMethods)
        throws Exception
    {
        MediaChannelVo mediaChannelVo = new MediaChannelVo();

        if (this.setTagPosition(parser, "MediaChannel", "ns2:PogoReturnMessage"))
        {
            // The channel code, name, text, version, user name, password and location count must
            // appear in this exact order.
            parser.nextTag(); // ChanneCode tag
            mediaChannelVo.setChannelCode(parser.nextText());
            parser.nextTag();

            mediaChannelVo.setChannelName(parser.nextText());
            parser.nextTag();

            mediaChannelVo.setChannelText(parser.nextText());
            parser.nextTag();

            mediaChannelVo.setChannelVersion(parser.nextText());
            parser.nextTag();

            // UserName & Password.
            mediaChannelVo.setChannelUserName(parser.nextText());
            parser.nextTag();
            
            mediaChannelVo.setChannelPassword(parser.nextText());
            parser.nextTag();
            
            // An empty location count leaves the count unset; a non-numeric one throws
            // NumberFormatException.
            String locCount = parser.nextText();
            if (locCount != null && !locCount.equals(""))
            {
                mediaChannelVo.setLocationCount(Integer.parseInt(locCount));
            }
            // A single next step moves exactly one event, so the MediaFiles loop expects a start
            // tag straight after the location count, with no whitespace text between.
            parser.next();

            // Each MediaFiles element holds url, name and timeStamp in that order; the loop ends
            // when the next tag has any other name.
            while (parser.getName().equals("MediaFiles"))
            {
                MediaFileVo mediaFile = new MediaFileVo();
                parser.nextTag(); // <url> tag.
                // An empty MediaFiles element puts the parser straight on its own end tag; the
                // parser then steps once more and the file loop stops there.
                if (parser.getName().equals("MediaFiles"))
                {
                    parser.nextTag();
                    break;
                }
                mediaFile.setUrl(parser.nextText());
                parser.nextTag(); // name.

                String fileName = parser.nextText();
                // Lowercasing first makes the match case-insensitive, so "Menu.JPG" becomes
                // "menu.bin"; replaceAll treats each pattern as a regular expression, in which the
                // dot matches any character.
                fileName = fileName.toLowerCase().replaceAll(".png", ".bin").replaceAll(".jpg", ".bin");
                mediaFile.setFileName(fileName);
                parser.nextTag(); // timeStamp.

                mediaFile.setCreationTimeStamp(parser.nextText());
                parser.nextTag(); // </MediaFiles> tag.
                // Two steps are needed: one past the MediaFiles end tag and one onto the next
                // element.
                parser.nextTag(); // next <MediaFiles> tag or following section.

                mediaChannelVo.addMediaFile(mediaFile);
            }

            // Categories.
            this.parseChannelCategories(parser, existingCategories, existingMenuItems);

            // Menu Customization.
            this.parseMenuCustomizations(parser, menuCustomization);
            
            // Payment methods.
            this.parsePaymentMethods(parser, existingPaymentMethods);
            // The three section parsers above share this parser in element order;
            // parsePaymentMethods stops on the PaymentMethods end tag, and this step moves on to
            // the optional trailing fields.
            parser.nextTag(); //next tag, searching for <AboutURL> tag
            if (parser.getName().equals("AboutURL"))
            {
                String aboutUsURL = parser.nextText();
                if ( aboutUsURL != null && ! aboutUsURL.trim().equals("") ) {

                    mediaChannelVo.setAboutUsURL(aboutUsURL);
                }
                parser.nextTag(); //next tag, searching for <ServiceCharge/> tag
            }

            if (parser.getName().equals("ServiceCharge"))
            {
                String serviceCharge = parser.nextText();
                if ( serviceCharge != null && ! serviceCharge.trim().equals("") ) {

                    mediaChannelVo.setServiceCharge(serviceCharge);
                }
                parser.nextTag(); //next tag, searching for <ServiceChargeType> tag
            }

            if (parser.getName().equals("ServiceChargeType"))
            {
                String serviceChargeType = parser.nextText();
                if ( serviceChargeType != null && ! serviceChargeType.trim().equals("") ) {

                    // A non-numeric service charge type makes Integer.valueOf throw out of the
                    // method; the service charge itself is kept as text.
                    mediaChannelVo.setServiceChargeType(Integer.valueOf(serviceChargeType));
                }
            }

        }

        return mediaChannelVo;
    }


    /**
     * Returns true once the PaymentMethods section is found, even if it holds no methods. Each
     * parsed method is appended to the caller's list, so repeated calls accumulate entries.
     */
    public boolean parsePaymentMethods(KXmlParser parser, ArrayList<PaymentMethod> existingPaymentMethods)
        throws Exception
    {
        boolean hasPayments = false;


        if (this.setTagPosition(parser, "PaymentMethods", "ns2:PogoReturnMessage"))
        {
            hasPayments = true;
            parser.nextTag();
            // Each pass builds one PaymentMethod; the loop ends on the first tag not named
            // PaymentMethod, normally the section's end tag.
            while (parser.getName().equals("PaymentMethod") && parser.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                PaymentMethod payMethod = new PaymentMethod();
                parser.nextTag();

                // The loop also stops on any end tag, which is how it ends at the closing
                // PaymentMethod tag once the last child has been read.
                while (!parser.getName().equals("PaymentMethod") && parser.getEventType() != XmlPullParser.END_DOCUMENT && parser.getEventType() != XmlPullParser.END_TAG)
                {
                    // PaymentMethodId, Description, FieldInfo
                    String tagName = parser.getName();
                    // Empty values are skipped, so an empty PaymentMethodID leaves the id at its
                    // default instead of throwing.
                    String tagValue = parser.nextText();
                    if ( tagValue != null && !tagValue.equals(""))
                    {
                        if (tagName.equals("PaymentMethodID"))
                        {
                            payMethod.setPaymentMethodId(Integer.parseInt(tagValue));
                        }

                        if (tagName.equals("Description"))
                        {
                            payMethod.setDescription(tagValue);
                        }
                    }
                    // The FieldInfo loop below starts from this tag; a method may carry zero or
                    // more FieldInfo elements after its plain fields.
                    parser.nextTag();

                    //Parse PaymentInfoFields array list
                    //FieldInfo*
                    while (parser.getName().equals("FieldInfo"))
                    {
                        // Each FieldInfo child is read with nextText first and named afterwards:
                        // nextText leaves the parser on that child's end tag, so getName still
                        // reports the child just read.
                        PaymentFieldInfo fieldInfo = new PaymentFieldInfo();
                        parser.nextTag();
                        while (!parser.getName().equals("FieldInfo") && parser.getEventType() != XmlPullParser.END_TAG)
                        {
                            tagValue = parser.nextText();
                            tagName = parser.getName();
                            if ( tagValue != null && !tagValue.equals(""))
                            {
                                if (tagName.equals("ID"))
                                {
                                    fieldInfo.setId(Integer.parseInt(tagValue));
                                }
                                if (tagName.equals("Type"))
                                {
                                    fieldInfo.setType(Integer.parseInt(tagValue));
                                }
                                if (tagName.equals("Label"))
                                {
                                    fieldInfo.setLabel(tagValue);
                                }
                                if (tagName.equals("Required"))
                                {
                                    // Only the text 1 makes the field required; any other
                                    // non-empty value makes it optional.
                                    fieldInfo.setRequired(tagValue.equals("1") ? true : false);
                                }
                                if (tagName.equals("MaxSize"))
                                {
                                    fieldInfo.setMaxSize(Integer.parseInt(tagValue));
                                }
                                if (tagName.equals("MinSize"))
                                {
                                    fieldInfo.setMinSize(Integer.parseInt(tagValue));
                                }
                            }
                            parser.nextTag();
                        }

                        // The field is appended to the list owned by the payment method, in
                        // document order.
                        payMethod.getPaymentInfoFields().add(fieldInfo);
                        parser.nextTag();
                    }
                    //end FieldInfo*
                }
                // Moves past the PaymentMethod end tag to the next method or to the PaymentMethods
                // end tag, which ends the outer loop.
                parser.nextTag();

                existingPaymentMethods.add(payMethod);
            }
        }

        return hasPayments;
    }

    /**
     * Fills existingCategories keyed by category id and, when existingMenuItems is not null, also
     * indexes every menu item by its id. A later entry with the same id replaces an earlier one.
     * Returns true once at least one Category element has been read.
     */
    public boolean parseChannelCategories(KXmlParser parser, TreeMap<Integer, CategoryVo> existingCategories, TreeMap<Integer,MenuItemVo> existingMenuItems)
        throws Exception
    {
        boolean hasCategories = false;


        if (this.setTagPosition(parser, "Category", "ns2:PogoReturnMessage"))
        {
            // Each pass reads one category: its plain fields up to the first MenuItem, then its
            // items up to the category's end tag.
            while (parser.getName().equals("Category"))
            {
                hasCategories = true;
                CategoryVo category = new CategoryVo();
                ArrayList<MenuItemVo> menuItems = new ArrayList<MenuItemVo>();

                parser.nextTag();
                // Turned off when the category's end tag comes before any MenuItem, so the item
                // loop is skipped for that category.
                boolean hasMenuItems = true;
                // Fields are matched by name, in any order; an unknown name is read and dropped.
                while (! parser.getName().equals("MenuItem"))
                {
                    String tagName = parser.getName();
                    String tagValue = parser.nextText();
                    if (tagName.equals("CategoryId"))
                    {
                        if (tagValue != null && !tagValue.equals(""))
                        {
                            category.setCategoryId(Integer.parseInt(tagValue));
                        }
                    }
                    else if (tagName.equals("CategoryName"))
                    {
                        category.setCategoryName(tagValue);
                    }
                    else  if (tagName.equals("SortOrder"))
                    {
                        if (tagValue != null && !tagValue.equals(""))
                        {
                            category.setSortOrder(Integer.parseInt(tagValue));
                        }
                    }
                    else  if (tagName.equals("UpSellMessage"))
                    {
                        category.setUpSellMessage(tagValue);
                    }
                    else  if (tagName.equals("UpSellPriority"))
                    {
                        if (tagValue != null && !tagValue.equals(""))
                        {
                            category.setUpSellPriority(Integer.parseInt(tagValue));
                        }
                    }
                    else  if (tagName.equals("ImageFileName"))
                    {
                        category.setImageFileName(tagValue);
                    }
                    else  if (tagName.equals("CustomizationGroupId"))
                    {
                        if (tagValue != null && !tagValue.equals(""))
                        {
                            category.setCustomizationGroupId(Integer.parseInt(tagValue));
                        } 
                    }
                    else  if (tagName.equals("IsCustomizationMandatory"))
                    {
                        if (tagValue != null && tagValue.equals("true"))
                        {
                            category.setCostomizationMandatory(true);
                        }
                        else
                        {
                            category.setCostomizationMandatory(false);
                        }
                    }
                    else  if (tagName.equals("IsHidden"))
                    {
                        if (tagValue != null && tagValue.equals("true"))
                        {
                            category.setHidden(true);
                        }
                        else
                        {
                            category.setHidden(false);
                        }
                    }
                    
                    parser.nextTag();

                    // The Category name here is the category's own end tag, meaning the category
                    // has no items.
                    if (parser.getName().equals("Category"))
                    {
                        hasMenuItems = false;
                        break;
                    }
                }

                if (!hasMenuItems)
                {
                    // A category without items is not stored in existingCategories; this step only
                    // moves on to the next category or past the list.
                    parser.nextTag(); // Processing the next category.
                }
                else
                {
                    // Steps from the first MenuItem start tag onto its first child.
                    parser.nextTag(); // <MenuItem> tag.

                    MenuItemVo menuItem = new MenuItemVo();
                    // Runs until the category's end tag; one MenuItemVo is filled at a time and
                    // stored when its end tag is reached.
                    while (! parser.getName().equals("Category"))
                    {
                        String tagName = parser.getName();
                        String tagValue = parser.nextText();
                        if (tagName.equals("MenuItemId"))
                        {
                            if (tagValue != null && !tagValue.equals(""))
                            {
                                menuItem.setMenuItemId(Integer.parseInt(tagValue));
                            }
                        }
                        else if (tagName.equals("ItemName"))
                        {
                            menuItem.setItemName(tagValue);
                        }
                        else if (tagName.equals("ItemDescription"))
                        {
                            menuItem.setItemDescription(tagValue);
                        }
                        else if (tagName.equals("SortOrder"))
                        {
                            if (tagValue != null && !tagValue.equals(""))
                            {
                                menuItem.setSortOrder(Integer.parseInt(tagValue));
                            }
                        }
                        else if (tagName.equals("BasePrice"))
                        {
                            menuItem.setBasePrice(tagValue);
                        }
                        else if (tagName.equals("CustomizationIsMandatory"))
                        {
                            if (tagValue != null && tagValue.equals("true"))
                            {
                                menuItem.setCustomizationMandatory(true);
                            }
                            else
                            {
                                menuItem.setCustomizationMandatory(false);
                            }
                        }
                        else if (tagName.equals("ExemptDeliveryRate"))
                        {
                            if (tagValue != null && tagValue.equals("true"))
                            {
                                menuItem.setExemptDeliveryRate(true);
                            }
                            else
                            {
                                menuItem.setExemptDeliveryRate(false);
                            }
                        }
                        else if (tagName.equals("CustomizationGroupId"))
                        {
                            if (tagValue != null && !tagValue.equals(""))
                            {
                                menuItem.setCustomizationGroupId(Integer.parseInt(tagValue));
                            }
                        }
                        else if (tagName.equals("CustomizationSizeGroupId"))
                        {
                            if (tagValue != null && !tagValue.equals(""))
                            {
                                menuItem.setCustomizationSizeGroupId(Integer.parseInt(tagValue));
                            }
                        }
                        parser.nextTag();

                        // Here the MenuItem name is the item's end tag, so the finished item is
                        // stored and a fresh one starts for the next item.
                        if (parser.getName().equals("MenuItem") )
                        {
                            // A null existingMenuItems only skips the global index; the item is
                            // still added to the category.
                            if ( existingMenuItems != null )
                            {
                                existingMenuItems.put(new Integer(menuItem.getMenuItemId()), menuItem);
                            }
                            menuItems.add(menuItem);
                            menuItem = new MenuItemVo();
                        }
                        // Skips the end tag of this item and the start tag of the next one. For
                        // example, an item end tag followed by a start tag and an id element
                        // leaves the parser on the id.
                        while ( parser.getName().equals("MenuItem"))
                        {
                            parser.nextTag();
                        }
                    }

                    // The category is stored only here, after its items, keyed by its id; a
                    // missing CategoryId uses whatever default getCategoryId returns.
                    category.setMenuItems(menuItems);
                    existingCategories.put(new Integer(category.getCategoryId()), category);
                    // Moves past the category's end tag to the next Category start tag, or to the
                    // element that ends the loop.
                    parser.nextTag();
                }
            }
        }

        return hasCategories;
    }

    /**
     * Seeks the MenuCustomization section, stopping at ChannelMenu, and reads three kinds of entry
     * in one loop: customization groups, customizations with their options, and size groups. Each
     * kind goes into its own Hashtable keyed by id. A table is handed to menuCust only if it is
     * non-empty, so a section without one kind leaves that kind on menuCust unchanged.
     */
    public void parseMenuCustomizations(KXmlParser parser, MenuCustomizationVo menuCust)
        throws Exception
    {
        if (this.setTagPosition(parser, "MenuCustomization", "ChannelMenu"))
        {
            // Moves onto the first entry, whose name the loop then dispatches on.
            parser.nextTag();

            Hashtable<Integer,CustomizationSizeGroupVo> customizationSizeGroup
                = new Hashtable<Integer,CustomizationSizeGroupVo>();
            Hashtable<Integer,CustomizationGroupVo> customizationGroup
                = new Hashtable<Integer,CustomizationGroupVo>();
            Hashtable<Integer,CustomizationVo> customization
                = new Hashtable<Integer,CustomizationVo>();
            String tagValue;

            // The loop ends on the section's own end tag, on a ChannelMenu or StoreMenu tag, or
            // when the current event has no name.
            while ((parser.getName() != null && !parser.getName().equals("MenuCustomization"))
                && (parser.getName() != null && !parser.getName().equals("ChannelMenu"))
                && (parser.getName() != null && !parser.getName().equals("StoreMenu")))
            {
                if (parser.getName().equals("CustomizationGroup"))
                {
                    CustomizationGroupVo custGrp = new CustomizationGroupVo();

                    parser.nextTag(); // <CustomizationGroupId> tag
                    // The group id is required: an empty or non-numeric id makes Integer.parseInt
                    // throw out of the method.
                    custGrp.setCustomizationGroupId(Integer.parseInt(parser.nextText()));
                    ArrayList<CustomizationGroupLineVo> lineItems = new ArrayList<CustomizationGroupLineVo>();

                    // After reading the group id the parser is on that id's end tag; each pass
                    // steps once, and the loop ends when that step lands on the group's end tag.
                    while (parser.getName() != null && !parser.getName().equals("CustomizationGroup"))
                    {
                        parser.nextTag(); //<CustomizationLine> tag

                        if (parser.getName().equals("CustomizationLine"))
                         {
                            parser.nextTag(); //<CustomizationId> tag
                            CustomizationGroupLineVo custGrpLine = new CustomizationGroupLineVo();
                            // Reads one line's children by name until the line's end tag; nextText
                            // leaves the parser on each child's end tag, so getName reports the
                            // child just read.
                            while (parser.getName() != null && !parser.getName().equals("CustomizationLine"))
                            {
                                tagValue = parser.nextText();

                                // CustomizationId is parsed without an empty check, so it must
                                // hold a number; SortOrder may be empty.
                                if (parser.getName().equals("CustomizationId"))
                                {
                                    custGrpLine.setCustomizationId(Integer.parseInt(tagValue));
                                }
                                else if (parser.getName().equals("SortOrder"))
                                {
                                    if (tagValue != null && !tagValue.equals(""))
                                    {
                                        custGrpLine.setSortOrder(Integer.parseInt(tagValue));
                                    }
                                }
                                else if (parser.getName().equals("IsBrasilHalfPizzaSchema"))
                                {
                                    if (tagValue != null && tagValue.equals("true"))
                                    {
                                        custGrpLine.setBrasilHalfPizzaSchema(true);
                                    }
                                    else
                                    {
                                        custGrpLine.setBrasilHalfPizzaSchema(false);
                                    }
                                }
                                else if (parser.getName().equals("isMandatory"))
                                {
                                    if (tagValue != null && tagValue.equals("true"))
                                    {
                                        custGrpLine.setMandatory(true);
                                    } else {

                                        custGrpLine.setMandatory(false);
                                    }
                                }

                                parser.nextTag();
                            }

                            // Lines keep their document order; SortOrder is stored but not used to
                            // sort them here.
                            lineItems.add(custGrpLine);
                         }

                    }
                    custGrp.setCustomizationLines(lineItems);
                    customizationGroup.put(new Integer(custGrp.getCustomizationGroupId()), custGrp);
                    
                    // Moves past the group's end tag; when another group follows, the loop
                    // restarts on it, otherwise the checks below examine the same tag.
                    parser.nextTag(); // <CustomizationGroup> tag.

                    if (parser.getName().equals("CustomizationGroup"))
                    {
                     // Another customization group follows.
                     continue;   
                    }
                }

                // Customization fields are optional but must come in this order: id, name, answer
                // type, isMultipliedBySize, range min, range max; the options follow them.
                if (parser.getName().equals("Customization"))
                {
                    CustomizationVo cust = new CustomizationVo();
                    parser.nextTag(); // <CustomizationId> tag.
                    if (parser.getName().equals("CustomizationId"))
                    {
                        // When present, the id must be numeric; without it the customization is
                        // stored under the default id getCustomizationId returns.
                        cust.setCustomizationId(Integer.parseInt(parser.nextText()));
                        parser.nextTag();
                    }
                    if (parser.getName().equals("CustomizationName"))
                    {
                        tagValue = parser.nextText();
                        cust.setCustomizationName(tagValue);
                        parser.nextTag();
                    }
                    if (parser.getName().equals("AnswerTypeId"))
                    {
                        tagValue = parser.nextText();
                        if (tagValue != null && !tagValue.equals(""))
                        {
                            cust.setAnswerTypeId(Integer.parseInt(tagValue));
                        }
                        parser.nextTag();
                    }
                    if (parser.getName().equals("isMultipliedBySize"))
                    {
                        tagValue = parser.nextText();

                        if (tagValue != null && tagValue.equals("true"))
                        {
                            cust.setMulipliedBySize(true);
                        }else{
                            cust.setMulipliedBySize(false);
                        }
                        parser.nextTag();
                    }

                    if (parser.getName().equals("CustomizationOptionRangeMin"))
                    {
                        tagValue = parser.nextText();
                        if (tagValue != null && !tagValue.equals(""))
                        {
                            cust.setCustomizationOptionRangeMin(Integer.valueOf(tagValue));
                        }
                        parser.nextTag();
                    }

                    if (parser.getName().equals("CustomizationOptionRangeMax"))
                    {
                        tagValue = parser.nextText();
                        if (tagValue != null && !tagValue.equals(""))
                        {
                            cust.setCustomizationOptionRangeMax(Integer.valueOf(tagValue));
                        }
                        parser.nextTag();
                    }


                    ArrayList<CustomizationOptionVo> custOpt = new ArrayList<CustomizationOptionVo>();
                    // Walks to the customization's end tag; tags other than CustomizationOption
                    // are stepped over, while options are read child by child.
                    while (! parser.getName().equals("Customization"))
                    {
                        if (parser.getName().equals("CustomizationOption"))
                        {
                            parser.nextTag(); //<OptionId> tag.

                            CustomizationOptionVo customizationOpt = new CustomizationOptionVo();
                            // nextText leaves the parser on the child's end tag, so getName
                            // reports the element just read; OptionId must be numeric, while
                            // SortOrder may be empty.
                            while (! parser.getName().equals("CustomizationOption"))
                            {
                                tagValue = parser.nextText();

                                if (parser.getName().equals("OptionId"))
                                {
                                    customizationOpt.setOptionId(Integer.parseInt(tagValue));
                                }
                                else if (parser.getName().equals("OptionText"))
                                {
                                    customizationOpt.setOptionText(tagValue);
                                }
                                else if (parser.getName().equals("Price"))
                                {
                                    customizationOpt.setPrice(tagValue);
                                }
                                else if (parser.getName().equals("SortOrder"))
                                {
                                    if (tagValue != null && !tagValue.equals(""))
                                    {
                                        customizationOpt.setSortOrder(Integer.parseInt(tagValue));
                                    }
                                }

                                parser.nextTag();
                            }

                            custOpt.add(customizationOpt);
                        }

                        // Steps off the option's end tag, or off a tag that is not an option,
                        // toward the next option or the customization's end tag.
                        parser.nextTag();
                    }

                    cust.setCustomizationOptions(custOpt);
                    customization.put(new Integer(cust.getCustomizationId()), cust);
                    
                    // Moves past the customization's end tag; another Customization restarts the
                    // loop, otherwise a following size group is handled in the same pass.
                    parser.nextTag();
                    
                    if (parser.getName().equals("Customization"))
                    {
                        continue;

                    }
                    
                }

                if ( parser.getName().equals("CustomizationSizeGroup"))
                 {
                    CustomizationSizeGroupVo custSizeGrp = new CustomizationSizeGroupVo();

                    parser.nextTag(); // <CustomizationSizeGroupId> tag.

                    // The size group id is required and must be numeric; each SizeChoice below is
                    // read child by child until its end tag.
                    custSizeGrp.setCustomizationSizeGroupId(Integer.parseInt(parser.nextText()));

                    ArrayList<SizeChoiceVo> choices = new ArrayList<SizeChoiceVo>();

                    while (parser.getName() != null && !parser.getName().equals("CustomizationSizeGroup"))
                     {
                        // Each pass steps once: onto a SizeChoice start tag, which is read in
                        // full, or onto the group's end tag, which ends the loop.
                        parser.nextTag(); // <SizeChoices> tag.

                        if (parser.getName().equals("SizeChoice"))
                        {
                                parser.nextTag(); // <SizeName> tag
                                SizeChoiceVo sizeChoice = new SizeChoiceVo();

                                while (parser.getName() != null && !parser.getName().equals("SizeChoice"))
                                  {
                                     tagValue = parser.nextText();

                                     if (parser.getName().equals("SizeName"))
                                     {
                                        sizeChoice.setSizeName(tagValue);
                                     }
                                     else if (parser.getName().equals("SizePrice"))
                                     {
                                        sizeChoice.setSizePrice(tagValue);
                                     }
                                     else if (parser.getName().equals("SizeMultiplier"))
                                     {
                                        sizeChoice.setSizeMultiplier(tagValue);
                                     }
                                     else if (parser.getName().equals("SizeId"))
                                     {
                                        if (tagValue != null && !tagValue.equals(""))
                                        {
                                            sizeChoice.setSizeId(Integer.parseInt(tagValue));
                                        }
                                     }

                                     parser.nextTag();
                                }

                                choices.add(sizeChoice);
                              }
                        }

                    custSizeGrp.setSizeChoices(choices);
                    customizationSizeGroup.put(new Integer(custSizeGrp.getCustomizationSizeGroupId()), custSizeGrp);
                }

                 // Moves off the tag where the branches above stopped, so the loop condition tests
                 // the next entry or the section boundary.
                 parser.nextTag();
                while (parser.getEventType() != XmlPullParser.START_TAG && parser.getEventType() != XmlPullParser.END_TAG)
                {
                    parser.nextTag();
                }
            }

            // Only the kinds actually found replace the tables on menuCust; the order of these
            // three assignments does not matter.
            if (! customizationSizeGroup.isEmpty())
            {
                menuCust.setCustomizationSizeGroup(customizationSizeGroup);
            }

            if (! customizationGroup.isEmpty())
            {
                menuCust.setCustomizationGroups(customizationGroup);
            }

            if (! customization.isEmpty())
            {
                menuCust.setCustomization(customization);
            }

        }
    }

    /**
     * Reads a push message in three seeks: the PushMessage element, its MessageType and the
     * MessageArgs block. Each seek stops at the return-message end tag, so a missing part leaves
     * the remaining fields unset.
     */
    public PushMessageVo parsePushMessage(KXmlParser parser)
        throws Exception
    {
        PushMessageVo pushMessage = new PushMessageVo();

        if (this.setTagPosition(parser, "PushMessage", "ns2:PogoReturnMessage"))
        {
            if (this.setTagPosition(parser, "MessageType", "ns2:PogoReturnMessage"))
            {
                // MessageType.
                pushMessage.setMessageType(parser.nextText());
                // isMandatory must be the element right after MessageType, since it is read
                // without a name check.
                parser.nextTag();

                // isMandatory tag.
                pushMessage.setMandatory(parser.nextText());
                
                // The isMandatory read leaves the parser on that element's end tag, from which
                // this seek moves forward to MessageArgs.
                if (this.setTagPosition(parser, "MessageArgs", "ns2:PogoReturnMessage"))
                {
                    // Ends on the PushMessage end tag; without it, nextTag eventually throws at
                    // the end of the document.
                    while (! parser.getName().equals("PushMessage"))
                    {
                        // Each pass steps first, so the parser always moves forward; after a value
                        // is read with nextText, this step leaves its end tag.
                        parser.nextTag();
                        String tagName = parser.getName();
                        if (tagName.equals("UserMessageText"))
                        {
                            pushMessage.setUserMessageText(parser.nextText());
                        }
                        else if (tagName.equals("ChannelCode"))
                        {
                            pushMessage.setChannelCode(parser.nextText());
                        }
                        else if (tagName.equals("QuestionInventory"))
                        {

                        }
                    }
                }
            }
        }

        return pushMessage;
    }
    
    /**
     * Reads the four update fields in fixed order: mandatory flag, download URL, app version,
     * description. Without an AppUpdate element before the return-message end, an empty
     * AppUpdateVo comes back.
     */
    public AppUpdateVo parseAppUpdateMessage(KXmlParser parser)
    throws Exception
    {
        AppUpdateVo appUpdate = new AppUpdateVo();
    
        if (this.setTagPosition(parser, "AppUpdate", "ns2:PogoReturnMessage"))
        {
            //mandatory
            parser.nextTag();
            appUpdate.setMandatory(parser.nextText());
    
            //DownloaUrl
            parser.nextTag();
            appUpdate.setDownloadUrl(parser.nextText());
    
            //AppVersion
            parser.nextTag();
            appUpdate.setAppVersion(parser.nextText());
    
            //Description
            parser.next();
            // A plain next step moves one event, so Description must follow the version's end tag
            // with no whitespace between, or nextText throws.
            appUpdate.setDescription(parser.nextText());
            
            // Steps one event past the Description end tag, leaving the parser there for any
            // caller that continues with it.
            parser.next();
        }
    
        return appUpdate;
    }
}
