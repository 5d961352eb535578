package com.syvotec.linxgames.rest.api;

import java.util.ArrayList;

/**
 * The server's config: the store's product ids and the streak prizes. Gson fills it by field name.
 */
public class Config {

	public ArrayList<String> product_ids;
	public ArrayList<WinThreshold> win_thresholds;
}
