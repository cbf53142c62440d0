package com.zentetix.framework;

/**
 * A shop product (section "ecommerce_product", getproductsext): its price, and the price before
 * the discount, on the info line; it is bought from the buy bar (pay_url).
 */
public class EComProductDetailActivity extends ContentDetailActivity {

    @Override
    protected String getEndPoint() {
        return IApis.GET_ECOM_PRODUCTS;
    }

    @Override
    protected String getSection() {
        return "ecommerce_product";
    }

    /**
     * E.g. "Price: 59.00 EUR (69.00 EUR -15%)".
     */
    @Override
    protected String getInfo() {
        String price = ProductDetailActivity.price(this, detailMap);
        String original = detailMap.get("original_price");
        if (price == null || Utils.isEmpty(original))
            return price;
        String currency = Utils.isNotEmpty(detailMap.get("currency")) ? detailMap.get("currency") : getDefCurrency();
        String discount = Utils.isNotEmpty(detailMap.get("discount")) ? " -" + detailMap.get("discount") + "%" : "";
        return price + " (" + original + " " + currency + discount + ")";
    }
}
