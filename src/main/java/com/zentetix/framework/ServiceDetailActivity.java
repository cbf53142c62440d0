/*
 * Specializes the shared content detail screen for club services: it supplies the services
 * endpoint and section name, and adds up to two website buttons from the loaded detail row.
 */
package com.zentetix.framework;

import android.widget.LinearLayout;

/**
 * A service of the club (section "services", getservices) with its two named links
 * (link_name_1/link_url_1, link_name_2/link_url_2).
 */
public class ServiceDetailActivity extends ContentDetailActivity {

    @Override
    protected String getEndPoint() {
        return IApis.GET_SERVICES;
    }

    @Override
    protected String getSection() {
        return "services";
    }

    @Override
    protected void addLinks(LinearLayout links) {
        // Link slots 1 and 2 are checked in order. A slot without a URL is skipped, and a slot
        // with a URL but no name gets the standard website label.
        for (int i = 1; i <= 2; i++) {
            String url = detailMap.get("link_url_" + i);
            if (Utils.isNotEmpty(url)) {
                String name = detailMap.get("link_name_" + i);
                links.addView(webButton(Utils.urlBuilder(url), Utils.isNotEmpty(name) ? name : getString(R.string.std_link_website)));
            }
        }
    }
}
