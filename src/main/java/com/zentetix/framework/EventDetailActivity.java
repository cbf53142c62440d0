/*
 * Event detail page that points ContentDetailActivity at the events endpoint and section and
 * builds the info line from the event's dates, hours and price.
 */
package com.zentetix.framework;

/**
 * An event (section "events", getevents): its day and hours and its price on the info line.
 */
public class EventDetailActivity extends ContentDetailActivity {

    @Override
    protected String getEndPoint() {
        return IApis.GET_EVENTS;
    }

    @Override
    protected String getSection() {
        return "events";
    }

    /**
     * E.g. "2024-07-06 18:00 - 21:00 · Price: 15.00 EUR".
     */
    @Override
    protected String getInfo() {
        // Each piece is added only when it is present, and a stop date equal to the start date is
        // left out, so a one-day event shows one date. With no date, the " · " separator is
        // skipped when nothing came before the price, and trim removes the leading space that an
        // hour without a date leaves.
        StringBuilder info = new StringBuilder(Utils.isNotEmpty(detailMap.get("date")) ? detailMap.get("date") : "");
        if (Utils.isNotEmpty(detailMap.get("date_stop")) && !detailMap.get("date_stop").equals(detailMap.get("date")))
            info.append(" - ").append(detailMap.get("date_stop"));
        if (Utils.isNotEmpty(detailMap.get("hour"))) {
            info.append(" ").append(detailMap.get("hour"));
            if (Utils.isNotEmpty(detailMap.get("hour_stop")))
                info.append(" - ").append(detailMap.get("hour_stop"));
        }
        String price = ProductDetailActivity.price(this, detailMap);
        if (price != null)
            info.append(info.length() > 0 ? " · " : "").append(price);
        return info.toString().trim();
    }
}
