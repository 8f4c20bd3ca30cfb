/*
 * Trims the given XML and parses it with a new VastParser in doInBackground. onPostExecute then
 * passes the VideoSelector, null if parsing failed, together with the params from construction, to
 * the VastListener.
 */
package com.dorvero.android.ads.common.vast;

import com.dorvero.android.ads.common.AdController;
import com.dorvero.android.ads.common.vast2.VideoSelector;
import com.dorvero.android.ads.util.BackgroundTask;

import java.util.Map;

public final class VastXmlTask extends BackgroundTask {
	
    private AdController.VastListener listener;
    private Map params;

	public VastXmlTask(AdController.VastListener listener, Map params) {
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected final Object doInBackground(Object... param) {
		
        // Only the first string passed to execute is parsed.
        String xml = ((String[])param)[0];
        xml = xml.trim();
        return parseXml(xml);
    }
	
	@Override
	protected final void onPostExecute(Object result) {
		listener.onVastLoaded((VideoSelector) result, params);
    }
	
	private static VideoSelector parseXml(String xml) {
		VastParser parser = new VastParser();
    	VideoSelector vs = null;
		try {
			vs = parser.parse(xml);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return vs;
	}

}
