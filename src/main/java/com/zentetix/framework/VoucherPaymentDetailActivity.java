package com.zentetix.framework;

/**
 * A voucher of the logged-in user to pay for (getuservouchers with the session token): its value
 * and expiry on the info line, paid from the buy bar (pay_url). Vouchers have no section, so no
 * comments, sharing or favourites.
 */
public class VoucherPaymentDetailActivity extends ContentDetailActivity {

    @Override
    protected String getEndPoint() {
        return IApis.GET_VOUCHERS;
    }

    @Override
    protected String getSection() {
        return "";
    }

    @Override
    protected String getRequestParams() {
        return "&token=" + SessionProvider.getSessionToken(this);
    }

    /**
     * E.g. "Price: 10.00 EUR · 2024-12-31".
     */
    @Override
    protected String getInfo() {
        String value = detailMap.get("value");
        String info = Utils.isNotEmpty(value) ? getString(R.string.item_price, value + " "
                + (Utils.isNotEmpty(detailMap.get("currency")) ? detailMap.get("currency") : getDefCurrency())) : "";
        String expiry = detailMap.get("expiration_date");
        return Utils.isNotEmpty(expiry) ? (info.length() > 0 ? info + " · " : "") + expiry : info;
    }
}
