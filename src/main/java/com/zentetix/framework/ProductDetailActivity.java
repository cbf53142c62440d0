package com.zentetix.framework;

import java.util.Map;

/**
 * A product (section "product", getproducts): its price on the info line; one with a payment page
 * (pay_url) is bought from the buy bar.
 */
public class ProductDetailActivity extends ContentDetailActivity {

    @Override
    protected String getEndPoint() {
        return IApis.GET_PRODUCTS;
    }

    @Override
    protected String getSection() {
        return "product";
    }

    @Override
    protected String getInfo() {
        return price(this, detailMap);
    }

    /**
     * "Price: 19.90 EUR" of an item's price and currency; null when it has no price.
     */
    static String price(BaseAppActivity activity, Map<String, String> item) {
        String price = item.get("price");
        if (Utils.isEmpty(price))
            return null;
        String currency = Utils.isNotEmpty(item.get("currency")) ? item.get("currency") : activity.getDefCurrency();
        return activity.getString(R.string.item_price, price + " " + currency);
    }
}
