/*
 * Callbacks for native ads; onAdRecieved delivers an untyped ArrayList of views per ad key.
 */
package com.dorvitia.data.interfaces;

import java.util.ArrayList;

public interface AdViewNativeListener {

	void onAdRecieved(String adKey, ArrayList views);
	void onAdFailed(String adKey);
	void onAdStatusChanged(String adKey, int status);
}
