/*
 * Describes one size option for a menu item: an integer id, a display name, and a price and a
 * multiplier that are stored as strings. The AsReal getters parse those strings into BigDecimal on
 * demand and cache the result, and each setter clears its own cache so the next read parses the
 * new text. toString builds a localized label from an app string resource, using the name and the
 * rounded price.
 */
package com.lannezo.mobidines.components.vo;

import com.lannezo.mobidines.MainActivity;
import com.lannezo.mobidines.Utils;
import com.lannezo.mobidines.amato.R;

import java.math.BigDecimal;

/**
 * Value Object reprsenting the possible size choice for a menu item.
 *
 */
public class SizeChoiceVo {

    private int sizeId;
    private String sizeName;
    private String sizePrice;
    private String sizeMultiplier;

    /**
     * Cache of the parsed price. Only getSizePriceAsReal fills it, and setSizePrice resets it to
     * null.
     */
    private BigDecimal _sizePrice = null;
    private BigDecimal _sizeMultiplier = null;

    public SizeChoiceVo() {


    }

    public String getSizeName() {
        return sizeName;
    }

    public void setSizeName(String sizeName) {
        this.sizeName = sizeName;
    }

    public String getSizePrice() {
        return sizePrice;
    }

    public void setSizePrice(String sizePrice) {
        // The cache is cleared before the new text is stored, so a later read cannot return the
        // value parsed from the old price.
        _sizePrice = null;
        this.sizePrice = sizePrice;
    }

    public BigDecimal getSizePriceAsReal() {

        BigDecimal retVal;

        // For null or empty text, a new zero is returned on each call and nothing is cached. Text
        // that is not numeric makes the BigDecimal constructor throw NumberFormatException.
        if ( sizePrice  == null || sizePrice.equals("")) {
            retVal = new BigDecimal(0);
        } else {
            // Parses only once. For example, after setSizePrice("2.50") the first call builds 2.50
            // and later calls return that same instance.
            if ( _sizePrice == null ) {
                _sizePrice = new BigDecimal(sizePrice);
            }
            retVal = _sizePrice;
        }

        return retVal;
    }

    public String getSizeMultiplier() {
        return sizeMultiplier;
    }

    public BigDecimal getSizeMultiplierAsReal() {

        BigDecimal retVal;

        // This follows the same rules as the price: blank gives zero and is not cached, and
        // non-numeric text throws.
        if ( sizeMultiplier  == null || sizeMultiplier.equals("")) {
            retVal = new BigDecimal(0);
        } else {
            if ( _sizeMultiplier == null ) {
                _sizeMultiplier = new BigDecimal(sizeMultiplier);
            }
            retVal = _sizeMultiplier;
        }

        return retVal;
    }

    public void setSizeMultiplier(String sizeMultiplier) {
        _sizeMultiplier = null;
        this.sizeMultiplier = sizeMultiplier;
    }

    public int getSizeId() {
        return sizeId;
    }

    public void setSizeId(int sizeId) {
        this.sizeId = sizeId;
    }

    public String toString() {
        // Depends on MainActivity.getInstance() returning an instance with resources. The format
        // string gets the size name and the price after it passes through Utils.round.
        String label = MainActivity.getInstance().getResources().getString(R.string.SizeChoiceVo_toString);
        String str = String.format(label,getSizeName(),Utils.round(getSizePriceAsReal()));
        return str;
    }
}
