/*
 * Plain data holder for one creative's linear part and companions.
 */
package com.dorvero.android.ads.common.vast2;

import java.util.List;

public final class Creative {

    public Linear linear;
    public List companions;

}
