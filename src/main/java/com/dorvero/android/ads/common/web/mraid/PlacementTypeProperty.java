/*
 * Serializes a placement type as a script fragment holding the constant's lowercase name in
 * quotes, so a constant named X gives placementType: 'x'.
 */
package com.dorvero.android.ads.common.web.mraid;

import com.dorvero.android.ads.api.VmaxAdView;

final class PlacementTypeProperty extends MraidProperty {

	private final VmaxAdView.PlacementType placementType;

	PlacementTypeProperty(VmaxAdView.PlacementType placementType) {
		this.placementType = placementType;
	}

	@Override
	public final String toScript() {
		return "placementType: '" + placementType.toString().toLowerCase()
				+ "'";
	}

}
