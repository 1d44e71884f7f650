/*
 * Walks an order through the app: a store's menu, an item's sizes and customizations, the order
 * review, the delivery method, payment, the summary and the submit to the test server. Helpers
 * chain the screens the way a person moves through them, each ending with next or pick, which
 * starts the activity the previous one asked for. The order lives in the app's shared data, read
 * through order(), so it outlives each screen and survives recreation. Prices come from the server
 * data, and the assertions include taxes, service charge and delivery fee.
 */
package com.lannezo.mobidines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.googlecode.android.widgets.DateSlider.DateTimeSlider;
import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.ui.ImageListAdapter;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.OrderVo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The menu, customizations, order review, delivery method, payment and submit. */
public class OrderingTest extends AppHost {

	/**
	 * Row positions in the locations list, which keeps the server data's order.
	 */
	static final int DOWNTOWN = 0, UPTOWN = 1, HARBOR = 2;

	/** The delivery address fields, in the order the delivery screen checks them. */
	static final int[] ADDRESS_FIELDS = { R.id.delivery_method_activity_street_text, R.id.delivery_method_activity_city_text,
			R.id.delivery_method_activity_zipcode_text, R.id.delivery_method_activity_state_text };

	/** The categories of the store in that row of the locations list, through its details' "browse menu". */
	static CategoriesActivity menuOf(int storeRow) {
		// Starts from a fresh first start on every call, so it suits tests that visit one store;
		// menuOf(list, row) reuses an existing list.
		LocationsListActivity list = LocationsTest.locationsList();
		return menuOf(list, storeRow);
	}

	static CategoriesActivity menuOf(LocationsListActivity list, int storeRow) {
		LocationsTest.row(list, storeRow).performClick();
		LocationDetailsActivity details = next(list, LocationDetailsActivity.class);
		click(details, R.id.location_details_activity_browse_menu);
		CategoriesActivity categories = next(details, CategoriesActivity.class);
		// Categories load after a request, so the rows are waited for before anything picks from
		// them.
		waitFor("the categories", () -> rows(categories, R.id.categories_activity_list).getCount() > 0);
		return categories;
	}

	/**
	 * The list's adapter is the app's ImageListAdapter, whose getRefObj gives the value object
	 * behind each row.
	 */
	static ImageListAdapter rows(Activity activity, int listId) {
		return (ImageListAdapter) ((ListView) activity.findViewById(listId)).getAdapter();
	}

	static String rowText(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Builds a fresh row view from the adapter with no view to reuse, so any position can be
		// read whether or not the list has laid it out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.row_text)).getText().toString();
	}

	static String category(CategoriesActivity categories, int position) {
		return ((CategoryVo) rows(categories, R.id.categories_activity_list).getRefObj(position)).getCategoryName();
	}

	static <T extends Activity> T pick(Activity from, int listId, int position, Class<T> expected) {
		// performItemClick runs the list's item listener as a tap would. next then checks that the
		// expected screen was asked for and starts it.
		shadowOf((ListView) from.findViewById(listId)).performItemClick(position);
		return next(from, expected);
	}

	/** Item details of the first item of the first category. */
	static MenuItemDetailsActivity margherita(CategoriesActivity categories) {
		MenuItemsListActivity items = pick(categories, R.id.categories_activity_list, 0, MenuItemsListActivity.class);
		return pick(items, R.id.menu_items_list_activity_list, 0, MenuItemDetailsActivity.class);
	}

	static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		// Runs the looper so that the spinner's selection listener has acted before the caller
		// reads the screen.
		idle();
	}

	static LinearLayout mods(MenuItemDetailsActivity details) {
		return (LinearLayout) details.findViewById(R.id.menu_item_detail_ativity_price_mods_panel);
	}

	/** Opens a customization row of the item, ticks the options at those positions and presses done. */
	static SelectModsActivity customize(MenuItemDetailsActivity details, int row, int... options) {
		// Leaves the selection screen's result undelivered. The caller hands it back with
		// finishTo, and only then do the item's price and chosen options change.
		mods(details).getChildAt(row).performClick();
		SelectModsActivity select = next(details, SelectModsActivity.class);
		for (int option : options)
			((CompoundButton) optionViews(select)[option]).setChecked(true);
		click(select, R.id.select_mods_activity_done_buttom);
		return select;
	}

	static View[] optionViews(SelectModsActivity select) {
		// The options panel's radio buttons and check boxes in layout order, so an index matches
		// the option's place on screen.
		return all(select.findViewById(R.id.select_mods_activity_modsoptions_panel), RadioButton.class, CheckBox.class).toArray(new View[0]);
	}

	/** The views of those classes below a view, in layout order. */
	static List<View> all(View view, Class<?>... types) {
		// Depth first, each view before its children. A view matching two of the given types is
		// added twice.
		List<View> found = new ArrayList<View>();
		for (Class<?> type : types)
			if (type.isInstance(view))
				found.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(all(((ViewGroup) view).getChildAt(i), types));
		return found;
	}

	static void finishTo(SelectModsActivity select, MenuItemDetailsActivity details) {
		returnResult(select, details);
	}

	static OrderVo order() {
		return BaseActivity.getAppSharedData().getCurrentOrder();
	}

	/** A large Margherita (17.50) with stuffed crust and mushrooms, added to the order of the store's menu. */
	static CategoriesActivity orderAMargherita(CategoriesActivity categories) {
		MenuItemDetailsActivity details = margherita(categories);
		// Size 1 is the large Margherita at 14.00. Crust option 1 adds 2.00 and mushrooms, topping
		// 0, add 1.50: 14.00 + 2.00 + 1.50 = 17.50.
		select(details, R.id.menu_item_detail_ativity_price_spinner, 1);
		finishTo(customize(details, 0, 1), details);
		finishTo(customize(details, 1, 0), details);
		click(details, R.id.menu_item_detail_ativity_additem_buttom);
		// Adding the item finishes the details screen and puts the item into the shared order.
		assertTrue(details.isFinishing());
		return categories;
	}

	@Test
	public void theMenuListsCategoriesItemsAndSizesForEachStore() {
		LocationsListActivity list = LocationsTest.locationsList();
		// Uptown serves its own menu of one category.
		CategoriesActivity uptown = menuOf(list, UPTOWN);
		assertEquals(1, rows(uptown, R.id.categories_activity_list).getCount());
		assertEquals("Evening specials", category(uptown, 0));

		// back to a store without its own menu: the channel's menu again
		CategoriesActivity downtown = menuOf(list, DOWNTOWN);
		// Waits for the channel's two categories rather than for any rows, since Uptown's
		// one-category menu was the last one loaded.
		waitFor("the channel menu", () -> rows(downtown, R.id.categories_activity_list).getCount() == 2);
		assertEquals("Pizzas", category(downtown, 0));
		assertEquals("Drinks", category(downtown, 1));
		assertEquals(View.VISIBLE, downtown.findViewById(R.id.categories_activity_bottom_panel).getVisibility());

		MenuItemsListActivity items = pick(downtown, R.id.categories_activity_list, 0, MenuItemsListActivity.class);
		assertEquals("Pizzas", text(items, R.id.menu_items_list_ativity_category_text));
		assertEquals(2, rows(items, R.id.menu_items_list_activity_list).getCount());
		MenuItemDetailsActivity details = pick(items, R.id.menu_items_list_activity_list, 0, MenuItemDetailsActivity.class);
		assertEquals("Margherita", text(details, R.id.menu_item_detail_ativity_item_name));
		assertEquals("$10.00", text(details, R.id.menu_item_detail_ativity_item_price));
		assertEquals(2, ((Spinner) details.findViewById(R.id.menu_item_detail_ativity_price_spinner)).getAdapter().getCount());
		select(details, R.id.menu_item_detail_ativity_price_spinner, 1);
		assertEquals("$14.00", text(details, R.id.menu_item_detail_ativity_item_price));
		// Two customization rows: Crust first, then the toppings.
		assertEquals(2, mods(details).getChildCount());
		assertEquals("Crust", ((TextView) mods(details).getChildAt(0).findViewById(R.id.mods_list_row_mod_name)).getText());

		// a closed store hides checkout and says so
		CategoriesActivity harbor = menuOf(list, HARBOR);
		// Harbor's menu opens without the checkout panel, and an alert says that the store is
		// closed.
		assertEquals(View.GONE, harbor.findViewById(R.id.categories_activity_bottom_panel).getVisibility());
		alertSaying(harbor.getString(R.string.CategoriesActivity_Store_Closed));
	}

	@Test
	public void customizationsCheckTheirAnswersAndPriceTheItemIntoTheOrder() {
		CategoriesActivity categories = menuOf(DOWNTOWN);
		MenuItemDetailsActivity details = margherita(categories);
		select(details, R.id.menu_item_detail_ativity_price_spinner, 1);

		// toppings: at least one, at most two, priced by the size multiplier
		mods(details).getChildAt(1).performClick();
		SelectModsActivity toppings = next(details, SelectModsActivity.class);
		assertEquals("Mushrooms (+$1.50)", ((CheckBox) optionViews(toppings)[0]).getText().toString());
		// Done with no topping breaks the minimum of one, and all three toppings break the maximum
		// of two.
		click(toppings, R.id.select_mods_activity_done_buttom);
		alertSaying("at least 1").dismiss();
		for (View option : optionViews(toppings))
			((CheckBox) option).setChecked(true);
		click(toppings, R.id.select_mods_activity_done_buttom);
		alertSaying("at most 2").dismiss();
		((CheckBox) optionViews(toppings)[2]).setChecked(false);
		// Mushrooms and Olives on the large size: 14.00 + 1.50 + 2.25 = 17.75, shown on the done
		// button before the result is returned.
		assertEquals("Done ($17.75)", text(toppings, R.id.select_mods_activity_done_buttom));
		click(toppings, R.id.select_mods_activity_done_buttom);
		finishTo(toppings, details);
		assertEquals("$17.75", text(details, R.id.menu_item_detail_ativity_item_price));
		assertEquals("Mushrooms, Olives, ", ((TextView) mods(details).getChildAt(1).findViewById(R.id.mods_list_row_selected_mods)).getText());

		// the crust is mandatory
		click(details, R.id.menu_item_detail_ativity_additem_buttom);
		alertSaying("Please choose your Crust.").dismiss();
		mods(details).getChildAt(0).performClick();
		SelectModsActivity crust = next(details, SelectModsActivity.class);
		((RadioButton) optionViews(crust)[1]).setChecked(true);
		click(crust, R.id.select_mods_activity_done_buttom);
		finishTo(crust, details);
		// Crust option 1 adds 2.00: 17.75 + 2.00 = 19.75.
		assertEquals("$19.75", text(details, R.id.menu_item_detail_ativity_item_price));

		click(details, R.id.menu_item_detail_ativity_additem_buttom);
		assertTrue(details.isFinishing());
		assertEquals(1, order().getItems().size());
		assertEquals(new BigDecimal("19.75"), order().getTotalOrder());
		MenuItemsListActivity items = pick(categories, R.id.categories_activity_list, 0, MenuItemsListActivity.class);
		assertEquals("Checkout ($19.75)", text(items, R.id.menu_items_list_activity_checkout_buttom));
		// The items list row shows the item's base price of 10.00, not the customized 19.75.
		assertEquals("(1) Margherita - $10.00", rowText(items, R.id.menu_items_list_activity_list, 0));
	}

	@Test
	public void turningThePhoneOnTheMenuKeepsTheOrder() {
		LocationsListActivity list = LocationsTest.locationsList();
		LocationsTest.row(list, DOWNTOWN).performClick();
		LocationDetailsActivity details = next(list, LocationDetailsActivity.class);
		click(details, R.id.location_details_activity_browse_menu);
		// Built through a controller so the menu can be recreated as on a turn; the first item of
		// Drinks, at 2.50, goes into the order.
		ActivityController<CategoriesActivity> menu = Robolectric.buildActivity(CategoriesActivity.class, shadowOf(details).getNextStartedActivity()).setup();
		addTheFirstItemOf(menu.get(), 1);

		menu.recreate();
		idle();
		assertEquals(1, order().getItems().size());
		// The order is kept in shared data, so recreation still leaves one item at 2.50.
		assertEquals(new BigDecimal("2.50"), order().getTotalOrder());
	}

	static OrderReviewActivity review(CategoriesActivity categories) {
		click(categories, R.id.categories_activity_checkout_buttom);
		return next(categories, OrderReviewActivity.class);
	}

	static void addTheFirstItemOf(CategoriesActivity categories, int category) {
		MenuItemsListActivity items = pick(categories, R.id.categories_activity_list, category, MenuItemsListActivity.class);
		// Adds the item as it comes, with no size or customization chosen.
		click(pick(items, R.id.menu_items_list_activity_list, 0, MenuItemDetailsActivity.class), R.id.menu_item_detail_ativity_additem_buttom);
	}

	static DeliveryMethodActivity deliveryMethod(CategoriesActivity categories) {
		OrderReviewActivity review = review(categories);
		click(review, R.id.order_review_activity_next_buttom);
		return next(review, DeliveryMethodActivity.class);
	}

	static TextView paymentField(PaymentActivity payment, int row) {
		LinearLayout rows = (LinearLayout) payment.findViewById(R.id.payment_activity_paymentmethods_list);
		return (TextView) rows.getChildAt(row).findViewById(R.id.payment_activity_row_edittext);
	}

	/** Downtown, a large Margherita (17.50), picked up: the payment screen. */
	static PaymentActivity pickupPayment() {
		DeliveryMethodActivity delivery = deliveryMethod(orderAMargherita(menuOf(DOWNTOWN)));
		// Position 0 is pickup, and selecting it moves straight on to payment without the address
		// fields.
		select(delivery, R.id.delivery_method_activity_deliverymethod_spn, 0);
		return next(delivery, PaymentActivity.class);
	}

	@Test
	public void theReviewTotalsTheOrderRemovesItemsAndRefusesAnEmptyOne() {
		CategoriesActivity categories = orderAMargherita(menuOf(DOWNTOWN));
		// A drink at 2.50 joins the 17.50 Margherita.
		addTheFirstItemOf(categories, 1);
		OrderReviewActivity review = review(categories);
		LinearLayout panel = (LinearLayout) review.findViewById(R.id.order_review_activity_main_panel);
		assertEquals(2, panel.getChildCount());
		assertEquals("Margherita (Large)", ((TextView) panel.getChildAt(0).findViewById(R.id.order_review_activity_bold_text_item)).getText());
		// Items total 20.00. Taxes at 8% give 1.60 and a 5% service charge gives 1.00: 20.00 +
		// 1.60 + 1.00 = 22.60.
		assertEquals("Order value: $20.00", text(review, R.id.order_review_activity_ordervalue));
		assertEquals("Taxes: $1.60", text(review, R.id.order_review_activity_ordertaxes));
		assertEquals("Service charge: $1.00", text(review, R.id.order_review_activity_orderservicecharge));
		assertEquals("Total: $22.60", text(review, R.id.order_review_activity_ordertotal));

		// Removing the drink leaves 17.50 + 1.40 tax + 0.88 service (5% of 17.50 is 0.875, rounded
		// to 0.88) = 19.78. The drink's menu entry, key 21, is reset to a quantity of zero and
		// unselected.
		panel.getChildAt(1).findViewById(R.id.remove_buttom).performClick();
		assertEquals(1, panel.getChildCount());
		assertEquals("Total: $19.78", text(review, R.id.order_review_activity_ordertotal));
		assertEquals(0, BaseActivity.getAppSharedData().getMenuItems().get(21).getQuantity());
		assertEquals(false, BaseActivity.getAppSharedData().getMenuItems().get(21).isSelected());
		assertEquals(new BigDecimal("19.78"), order().getTotalOrderWithTaxes());
		assertEquals(new BigDecimal("0.88"), order().getServiceChargeTotal());

		type(review, R.id.order_review_activity_comments, "Ring twice");
		// Next saves the comments into the order before the delivery screen starts.
		click(review, R.id.order_review_activity_next_buttom);
		next(review, DeliveryMethodActivity.class);
		assertEquals("Ring twice", order().getComments());

		// The review screen stays usable after next. Removing the last item leaves the empty-order
		// text, and next then refuses with an alert.
		panel.getChildAt(0).findViewById(R.id.remove_buttom).performClick();
		assertEquals(review.getString(R.string.OrderReviewActivity_populate_TextViewEmpty_text),
				((TextView) panel.getChildAt(0).findViewById(R.id.order_review_activity_normal_text_item)).getText());
		click(review, R.id.order_review_activity_next_buttom);
		alertSaying(review.getString(R.string.OrderReviewActivity_nextAction_alert1));
	}

	@Test
	public void deliveryChecksTheAddressFieldsAddsTheFeeAndRemembersTheAddress() {
		DeliveryMethodActivity delivery = deliveryMethod(orderAMargherita(menuOf(DOWNTOWN)));
		assertEquals(2, ((Spinner) delivery.findViewById(R.id.delivery_method_activity_deliverymethod_spn)).getAdapter().getCount());
		assertEquals(View.VISIBLE, delivery.findViewById(R.id.delivery_method_activity_delivery_address_panel).getVisibility());
		// Delivery adds the data's 3.00 fee: 19.78 + 3.00 = 22.78.
		assertEquals("Next ($22.78)", text(delivery, R.id.delivery_method_activity_next_buttom));

		int[] alerts = { R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert2, R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert3,
				R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert4, R.string.DeliveryMethodActivity_onCreate_nextButton_onClick_alert5 };
		String[] values = { "7 Elm St", "Springfield", "62704", "IL" };
		// Each press of next alerts on the first empty field in ADDRESS_FIELDS order, and filling
		// that field moves the alert on to the next one.
		for (int i = 0; i < ADDRESS_FIELDS.length; i++) {
			click(delivery, R.id.delivery_method_activity_next_buttom);
			alertSaying(delivery.getString(alerts[i])).dismiss();
			type(delivery, ADDRESS_FIELDS[i], values[i]);
		}
		click(delivery, R.id.delivery_method_activity_next_buttom);
		PaymentActivity payment = next(delivery, PaymentActivity.class);
		// The address is stored joined with __SEP__ as street, city, state, zip, which is not the
		// order in which the fields are checked.
		assertEquals("7 Elm St__SEP__Springfield__SEP__IL__SEP__62704", BaseActivity.getAppSharedData().getUserPreferences().getDeliveryAddress());
		// delivery at this store takes the card only
		assertEquals(1, ((Spinner) payment.findViewById(R.id.payment_activity_paymentmethods)).getAdapter().getCount());

		// A new delivery screen fills its fields back in from the stored address.
		DeliveryMethodActivity again = start(DeliveryMethodActivity.class);
		assertEquals("7 Elm St", text(again, R.id.delivery_method_activity_street_text));
		assertEquals("62704", text(again, R.id.delivery_method_activity_zipcode_text));
	}

	@Test
	public void anExemptItemWaivesTheDeliveryFee() {
		CategoriesActivity categories = menuOf(DOWNTOWN);
		addTheFirstItemOf(categories, 1);
		DeliveryMethodActivity delivery = deliveryMethod(categories);
		// The drink alone is exempt from the fee: 2.50 + 0.20 tax + 0.13 service (5% of 2.50 is
		// 0.125) = 2.83, with no 3.00 added.
		assertEquals("Next ($2.83)", text(delivery, R.id.delivery_method_activity_next_buttom));
	}

	@Test
	public void paymentChecksRequiredAndMinimumLengthFields() {
		PaymentActivity payment = pickupPayment();
		Spinner methods = (Spinner) payment.findViewById(R.id.payment_activity_paymentmethods);
		assertEquals("Credit card", methods.getAdapter().getItem(0).toString());
		assertEquals("Cash", methods.getAdapter().getItem(1).toString());
		// Credit card has three fields: number, expiration date and security code, which the later
		// checks reach as rows 0, 1 and 2.
		assertEquals(3, ((LinearLayout) payment.findViewById(R.id.payment_activity_paymentmethods_list)).getChildCount());

		click(payment, R.id.payment_activity_done_button);
		alertSaying("Please fill in Card number.").dismiss();
		// Fields are checked in row order, each first for being required and then for its minimum
		// length.
		paymentField(payment, 0).setText("4111");
		click(payment, R.id.payment_activity_done_button);
		alertSaying("Card number needs at least 15 characters.").dismiss();
		paymentField(payment, 0).setText("4111111111111111");
		click(payment, R.id.payment_activity_done_button);
		alertSaying("Please fill in Expiration date.").dismiss();

		// the expiration date: month and year pickers
		TextView expiration = pickExpiration(payment, true);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so (MONTH + 1) % 12 + 1 is next month's number, and the
		// year is expected unchanged. In December, MONTH 11 gives 12 % 12 + 1 = 1, shown as 01.
		assertEquals(String.format("%02d/%d", (now.get(Calendar.MONTH) + 1) % 12 + 1, now.get(Calendar.YEAR)), expiration.getText().toString());

		assertTrue(paymentField(payment, 2).getTransformationMethod() instanceof PasswordTransformationMethod);
		paymentField(payment, 2).setText("12");
		click(payment, R.id.payment_activity_done_button);
		alertSaying("Security code needs at least 3 characters.").dismiss();
		paymentField(payment, 2).setText("123");
		click(payment, R.id.payment_activity_done_button);
		next(payment, OrderSumaryActivity.class);
		// The accepted security code is kept as the user value of the third field of the order's
		// payment method.
		assertEquals("123", order().getPaymentMethod().getPaymentInfoFields().get(2).getUserValue());
	}

	@Test
	public void aPaymentScreenRestoredWithFewerValuesDrawsTheFieldsOfAnotherMethod() throws Exception {
		String data = serverData();
		// Gives Cash one optional field, so the cash screen's saved state holds one value while
		// Credit card draws three fields.
		SERVER.useData(data.replace("<Description>Cash</Description>", "<Description>Cash</Description>"
				+ "<FieldInfo><ID>4</ID><Type>1</Type><Label>Change for</Label><Required>0</Required><MaxSize>6</MaxSize><MinSize>0</MinSize></FieldInfo>"));
		try {
			DeliveryMethodActivity delivery = deliveryMethod(orderAMargherita(menuOf(DOWNTOWN)));
			select(delivery, R.id.delivery_method_activity_deliverymethod_spn, 0);
			ActivityController<PaymentActivity> payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(delivery).getNextStartedActivity()).setup();
			select(payment.get(), R.id.payment_activity_paymentmethods, 1);
			paymentField(payment.get(), 0).setText("50");

			// Recreation puts the 50 back in the cash field. Switching to Credit card must then
			// draw its own three fields rather than the one restored.
			payment.recreate();
			idle();
			assertEquals("50", paymentField(payment.get(), 0).getText().toString());
			select(payment.get(), R.id.payment_activity_paymentmethods, 0);
			assertEquals(3, ((LinearLayout) payment.get().findViewById(R.id.payment_activity_paymentmethods_list)).getChildCount());
		} finally {
			SERVER.useData(data);
		}
	}

	@Test
	public void submitSendsThePickupOrderAndConfirmsItsNumberAndWait() {
		PaymentActivity payment = pickupPayment();
		// Cash has no fields in the shipped data, so selecting it goes straight to the summary.
		select(payment, R.id.payment_activity_paymentmethods, 1);
		OrderSumaryActivity summary = next(payment, OrderSumaryActivity.class);
		// The total after taxes and service charge, as in the review: 19.78.
		assertEquals("Total: $19.78", text(summary, R.id.order_sumary_activity_order_total));
		assertEquals("Payment: Cash", text(summary, R.id.order_sumary_activity_payment_method));
		assertEquals("Pickup", text(summary, R.id.order_sumary_activity_delivery_method));
		assertEquals(View.GONE, summary.findViewById(R.id.order_sumary_activity_scheduled_delivery_date).getVisibility());
		assertEquals("Phone: " + MainActivity.DEFAULT_USER_PHONE, text(summary, R.id.order_sumary_activity_customer_phone));

		click(summary, R.id.order_sumary_ativity_submitorder_buttom);
		// OK on the confirmation goes to the main menu. The server receives the item total, 17.50,
		// without taxes or service charge.
		alertSaying("ready for pickup in about 15 minutes. Order number: 10").getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		next(summary, MainMenuActivity.class);
		assertTrue(SERVER.lastOrder().contains("<TotalPrice>17.50</TotalPrice>"));
	}

	@Test
	public void okOnTheConfirmationEndsTheOrderSoTheNextOneStartsEmpty() {
		PaymentActivity payment = pickupPayment();
		select(payment, R.id.payment_activity_paymentmethods, 1);
		OrderSumaryActivity summary = next(payment, OrderSumaryActivity.class);
		click(summary, R.id.order_sumary_ativity_submitorder_buttom);
		alertSaying("Order number").getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		next(summary, MainMenuActivity.class);

		// the locations tab, then a store with its own menu
		LocationsListActivity list = start(LocationsListActivity.class);
		// Waits for the third row, since the list refills from the server.
		waitFor("the location rows", () -> LocationsTest.row(list, HARBOR) != null);
		CategoriesActivity uptown = menuOf(list, UPTOWN);
		// OK emptied the order, so Uptown's menu starts with no items and the review shows only
		// the Calzone.
		assertEquals(0, order().getItems().size());
		addTheFirstItemOf(uptown, 0);
		LinearLayout panel = (LinearLayout) review(uptown).findViewById(R.id.order_review_activity_main_panel);
		assertEquals(1, panel.getChildCount());
		assertEquals("Calzone", ((TextView) panel.getChildAt(0).findViewById(R.id.order_review_activity_bold_text_item)).getText());
	}

	@Test
	public void aStoreWithAnEmptyScheduledDeliveryMarkTakesTheOrder() throws Exception {
		String data = serverData();
		// An empty scheduled-delivery mark, rather than 0, must still let the order go through.
		SERVER.useData(data.replace("<AllowsScheduledDelivery>0</AllowsScheduledDelivery>", "<AllowsScheduledDelivery></AllowsScheduledDelivery>"));
		try {
			PaymentActivity payment = pickupPayment();
			select(payment, R.id.payment_activity_paymentmethods, 1);
			OrderSumaryActivity summary = next(payment, OrderSumaryActivity.class);
			click(summary, R.id.order_sumary_ativity_submitorder_buttom);
			alertSaying("Order number");
		} finally {
			SERVER.useData(data);
		}
	}

	/** Picks this month's expiration date: the month and year pickers, then "set". */
	static TextView pickExpiration(PaymentActivity payment, boolean nextMonth) {
		TextView expiration = paymentField(payment, 1);
		// The expiration field opens its picker on a touch that ends with ACTION_UP, not on a
		// click.
		expiration.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// One increment on the month picker gives next month; without it the current month is
		// kept.
		if (nextMonth)
			picker.findViewById(R.id.month_year_date_picker_dialog_monthpicker).findViewById(R.id.increment).performClick();
		picker.findViewById(R.id.month_year_date_picker_dialog_set_button).performClick();
		return expiration;
	}

	@Test
	public void deliveryOrdersAreConfirmedWithTheDeliveryWait() {
		DeliveryMethodActivity delivery = deliveryMethod(orderAMargherita(menuOf(DOWNTOWN)));
		// Any non-empty text passes the address checks.
		for (int field : ADDRESS_FIELDS)
			type(delivery, field, "x");
		click(delivery, R.id.delivery_method_activity_next_buttom);
		PaymentActivity payment = next(delivery, PaymentActivity.class);
		paymentField(payment, 0).setText("4111111111111111");
		pickExpiration(payment, false);
		paymentField(payment, 2).setText("123");
		click(payment, R.id.payment_activity_done_button);
		OrderSumaryActivity summary = next(payment, OrderSumaryActivity.class);
		assertEquals("Delivery", text(summary, R.id.order_sumary_activity_delivery_method));

		click(summary, R.id.order_sumary_ativity_submitorder_buttom);
		alertSaying("delivered in about 40 minutes. Order number: 10");
		// The card order sends payment method 2, with field 1 holding the card number.
		assertTrue(SERVER.lastOrder().contains("<PaymentMethodID>2</PaymentMethodID><PaymentField><ID>1</ID><Value>4111111111111111</Value>"));
	}

	@Test
	public void aScheduledPickupAsksForTheTimeAndGetsTheStoresOwnConfirmation() {
		CategoriesActivity uptown = menuOf(UPTOWN);
		addTheFirstItemOf(uptown, 0);
		DeliveryMethodActivity delivery = deliveryMethod(uptown);

		// pickup only: "next" fires by itself, and this store asks when
		Dialog slider = ShadowDialog.getLatestDialog();
		// The slider's date and time pickers are found by class in its window; button1 is the
		// dialog's positive button.
		assertTrue(slider instanceof DateTimeSlider);
		DatePicker date = (DatePicker) all(slider.getWindow().getDecorView(), DatePicker.class).get(0);
		TimePicker time = (TimePicker) all(slider.getWindow().getDecorView(), TimePicker.class).get(0);
		// Calendar months are zero-based, and Calendar.JANUARY is passed unchanged both to
		// updateDate and to the expected GregorianCalendar.
		date.updateDate(2027, Calendar.JANUARY, 15);
		time.setHour(18);
		time.setMinute(30);
		slider.findViewById(android.R.id.button1).performClick();
		idle();
		PaymentActivity payment = next(delivery, PaymentActivity.class);
		assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 15, 18, 30).getTime(), order().getScheduledDeliveryDate());

		click(payment, R.id.payment_activity_done_button);
		OrderSumaryActivity summary = next(payment, OrderSumaryActivity.class);
		assertEquals("Scheduled for: 15/01/2027 as 18:30", text(summary, R.id.order_sumary_activity_scheduled_delivery_date));
		click(summary, R.id.order_sumary_ativity_submitorder_buttom);
		alertSaying("Show this number at the counter.");
		// The summary writes the schedule day first, with "as" before the hour. The server
		// receives the date in year-month-day form and the hour separately.
		assertTrue(SERVER.lastOrder().contains("<ScheduledDeliveryInfo><DeliveryDate>2027-01-15</DeliveryDate><DeliveryHour>18:30</DeliveryHour></ScheduledDeliveryInfo>"));
	}

	@Test
	public void theServerRefusingAnOrderShowsItsMessage() throws Exception {
		PaymentActivity payment = pickupPayment();
		select(payment, R.id.payment_activity_paymentmethods, 1);
		OrderSumaryActivity summary = next(payment, OrderSumaryActivity.class);
		String data = serverData();
		// replaceFirst closes only the first store marked open in the data. The summary was
		// already built, so only the submit meets the closed store, and the alert carries the
		// server's text.
		SERVER.useData(data.replaceFirst("<isOpen>1</isOpen>", "<isOpen>0</isOpen>"));
		try {
			click(summary, R.id.order_sumary_ativity_submitorder_buttom);
			alertSaying("Amato Downtown is closed now");
		} finally {
			SERVER.useData(data);
		}
	}
}
