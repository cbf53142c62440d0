package com.zentetix.framework.components.policies;

import android.content.Context;

import com.zentetix.framework.JSONParser;
import com.zentetix.framework.Utils;
import com.zentetix.framework.components.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Load policy of the Casa.it listing lists (dslp_casait_lists). The listings service answers JSON
 * with its own envelope instead of a DataModel:
 * {"status":"success","data":{"listings":[listing,...],"next":"url of the next page"}}
 * getData turns it into a DataModel whose rows are the listings, each kept as the service sends it
 * (nested objects stay maps) with its JSON under data, the extra the listing detail reads, and whose
 * next is the next page's URL, or "EOF" on the last page.
 * The configured URLs and request method are used as they are.
 */
@SuppressWarnings("unchecked")
public class MIADataSourceCasaItLoadPolicy extends MIADataSourceLoadBasePolicy {

	public MIADataSourceCasaItLoadPolicy() {
	}

	/**
	 * URLs are not rewritten: the probe with "" gets null, and a next page's URL comes back as it
	 * is, so paging goes on.
	 */
	@Override
	public String ovverrideUrl(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		return url;
	}

	@Override
	public String ovverrideConnectionType(String connectionType) {
		return connectionType;
	}

	@Override
	public HashMap<String, String> getHttpHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		return headers;
	}

	/**
	 * Null when the response is not a successful listings envelope.
	 */
	@Override
	public DataModel getData(Context context, String response) {
		HashMap<String, Object> envelope = JSONParser.getInstance().parse(response, HashMap.class);
		if (envelope == null || !"success".equals(envelope.get("status")) || !(envelope.get("data") instanceof Map)) {
			return null;
		}
		Map<String, Object> page = (Map<String, Object>) envelope.get("data");
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		if (page.get("listings") instanceof List) {
			for (Object listing : (List<Object>) page.get("listings")) {
				if (listing instanceof Map) {
					HashMap<String, Object> row = new HashMap<String, Object>((Map<String, Object>) listing);
					row.put("data", JSONParser.getInstance().encode(listing));
					rows.add(row);
				}
			}
		}
		DataModel dataModel = new DataModel(rows);
		String next = Utils.parseObjectToString(page.get("next"));
		dataModel.setNext(next.length() > 0 ? next : "EOF");
		return dataModel;
	}

}
