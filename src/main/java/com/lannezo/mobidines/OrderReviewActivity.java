/*
 * Lists the items of the shared current order, each with its size, chosen options, price and a
 * remove button, followed by the order value, taxes, service charge and final total. populate
 * builds the list and recomputes the totals from the order, the selected store's tax rate and the
 * selected channel's service charge, writing the rounded charge and total back into the order.
 * Removing an item updates the order and the menu, then calls populate again. The next button
 * saves the typed comments and opens DeliveryMethodActivity unless the order is empty.
 */
package com.lannezo.mobidines;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannezo.mobidines.amato.R;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * The order review activity: the ordered items, the comments and the order totals.
 */
public class OrderReviewActivity extends BaseActivity {

	/**
	 * Tax rates and percentage charges are percentages, so products are divided by this; dividing
	 * by 100 always has an exact decimal result, so BigDecimal.divide does not throw here.
	 */
	private static final BigDecimal HUNDRED = new BigDecimal(100);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		setContentView(R.layout.order_review_activity);
		setTitle(getResources().getString(R.string.OrderReviewActivity_onCreate_title));

		ViewGroup layout = (ViewGroup) findViewById(R.id.order_review_activity_main_layout);
		BitmapDrawable bd = new BitmapDrawable(getBitmapFromChannel("background.png"));
		layout.setBackgroundDrawable(bd);

		EditText comments = (EditText) findViewById(R.id.order_review_activity_comments);
		// Shows comments stored by an earlier visit; edits are only written back in nextAction.
		comments.setText(getAppSharedData().getCurrentOrder().getComments());

		Button next = (Button) findViewById(R.id.order_review_activity_next_buttom);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nextAction();
			}
		});

		populate();
	}

	private void populate() {
		OrderVo order = getAppSharedData().getCurrentOrder();
		LinearLayout mainPanel = (LinearLayout) findViewById(R.id.order_review_activity_main_panel);
		// Cleared first because populate runs again after every removal and would otherwise add
		// the rows twice.
		mainPanel.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();

		if (order.getItems().size() == 0) {
			addText(inflater, mainPanel, R.layout.order_review_activity_normal_text_item, R.id.order_review_activity_normal_text_item,
					getResources().getString(R.string.OrderReviewActivity_populate_TextViewEmpty_text));
		}

		// item is final so the remove listener captures the exact object to take out of the order.
		for (final MenuItemVo item : order.getItems()) {
			View itemPanel = inflater.inflate(R.layout.order_review_activity_item_panel, mainPanel, false);
			LinearLayout textContainer = (LinearLayout) itemPanel.findViewById(R.id.text_container);

			String name;
			if (item.getSelectedSize() != null) {
				name = String.format(getResources().getString(R.string.OrderReviewActivity_populate_TextViewItemNameSize_text), item.getItemName(), item.getSelectedSize().getSizeName());
			} else {
				name = String.format(getResources().getString(R.string.OrderReviewActivity_populate_TextViewItemName_text), item.getItemName());
			}
			addText(inflater, textContainer, R.layout.order_review_activity_bold_text, R.id.order_review_activity_bold_text_item, name);

			// Options of every customization group are listed one per row, in the map's iteration
			// order.
			for (ArrayList<CustomizationOptionVo> options : item.getSelectedCustomizations().values()) {
				for (CustomizationOptionVo option : options) {
					addText(inflater, textContainer, R.layout.order_review_activity_italic_text, R.id.order_review_activity_italic_text_item, option.getOptionText());
				}
			}

			addText(inflater, textContainer, R.layout.order_review_activity_normal_text_item, R.id.order_review_activity_normal_text_item,
					String.format(getResources().getString(R.string.OrderReviewActivity_populate_strPrice), Utils.round(item.getPriceWithCustomizations())));

			itemPanel.findViewById(R.id.remove_buttom).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					removeItem(item);
				}
			});
			mainPanel.addView(itemPanel);
		}

		// order value, taxes (store tax rate, a percentage) and channel service charge
		BigDecimal orderValue = order.getTotalOrder();
		// Example: an order value of 20.00 with tax rate "8.25" gives 20.00 × 8.25 / 100 = 1.65; a
		// store with no tax rate gives 0.
		BigDecimal taxes = orderValue.multiply(getAppSharedData().getSelectedStore().getTaxRateAsReal()).divide(HUNDRED);
		MediaChannelVo channel = getAppSharedData().getSelectedChannel();
		BigDecimal serviceCharge = channel.getServiceChargeAsReal();
		// Percentage type: a charge of 10 on 20.00 gives 2.00; the fixed type keeps the channel's
		// amount as it is; any other type means no charge. With the tax example the total is 20.00
		// + 1.65 + 2.00 = 23.65.
		if (channel.getServiceChargeType() == MediaChannelVo.SERVICE_CHARGE_TYPE_PERCENTAGE) {
			serviceCharge = orderValue.multiply(serviceCharge).divide(HUNDRED);
		} else if (channel.getServiceChargeType() != MediaChannelVo.SERVICE_CHARGE_TYPE_FIXED) {
			serviceCharge = new BigDecimal(0);
		}
		BigDecimal total = orderValue.add(taxes).add(serviceCharge);

		// Stored each time the screen is drawn, so after a removal the order carries totals for
		// its remaining items.
		order.setServiceChargeTotal(Utils.round(serviceCharge));
		order.setTotalOrderWithTaxes(Utils.round(total));

		((TextView) findViewById(R.id.order_review_activity_ordervalue)).setText(
				String.format(getResources().getString(R.string.OrderReviewActivity_populate_TextViewOrderValue_text), Utils.round(orderValue)));
		TextView taxesText = (TextView) findViewById(R.id.order_review_activity_ordertaxes);
		taxesText.setText(String.format(getResources().getString(R.string.OrderReviewActivity_populate_TextViewTaxes_text), Utils.round(taxes)));
		// Taxes are still added to the total when this row is hidden.
		taxesText.setVisibility(MainActivity.HIDE_TAXES ? View.GONE : View.VISIBLE);
		TextView serviceChargeText = (TextView) findViewById(R.id.order_review_activity_orderservicecharge);
		serviceChargeText.setText(String.format(getResources().getString(R.string.order_review_activity_orderservicecharge_text), Utils.round(serviceCharge)));
		// The service charge row appears only when the charge is above zero.
		serviceChargeText.setVisibility(serviceCharge.signum() > 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.order_review_activity_ordertotal)).setText(
				String.format(getResources().getString(R.string.OrderReviewActivity_populate_TextViewFinalTotal_text), Utils.round(total)));
	}

	private void addText(LayoutInflater inflater, ViewGroup parent, int layoutId, int textId, String text) {
		View row = inflater.inflate(layoutId, parent, false);
		((TextView) row.findViewById(textId)).setText(text);
		parent.addView(row);
	}

	private void removeItem(MenuItemVo item) {
		OrderVo order = getAppSharedData().getCurrentOrder();
		// The total drops by the item's price with customizations, the same amount shown on its
		// row.
		order.getItems().remove(item);
		order.setTotalOrder(order.getTotalOrder().subtract(item.getPriceWithCustomizations()));

		// The menu entry with the same id loses one from its quantity, never going below 0, and is
		// unselected when none remain; items with no menu entry are skipped.
		MenuItemVo menuItem = getAppSharedData().getMenuItems().get(item.getMenuItemId());
		if (menuItem != null) {
			menuItem.setQuantity(Math.max(menuItem.getQuantity() - 1, 0));
			menuItem.setSelected(menuItem.getQuantity() > 0);
		}
		populate();
	}

	private void nextAction() {
		OrderVo order = getAppSharedData().getCurrentOrder();
		if (order.getItems().size() == 0) {
			showAlert(getResources().getString(R.string.OrderReviewActivity_nextAction_alert1));
			return;
		}
		// Comments are copied into the order only here, after the empty check.
		order.setComments(((EditText) findViewById(R.id.order_review_activity_comments)).getText().toString());
		startActivity(new Intent(this, DeliveryMethodActivity.class));
	}
}
