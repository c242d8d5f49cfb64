/*
 * Builds the tracking bundles for a toolbar back press. The ADMS bundle puts one fixed code in
 * prop6 and eVar6 and the page name in prop8 and eVar8; the YPCST bundle carries only that code,
 * as linkType.
 */
package com.pelnonix.android.gas.log;

import android.os.Bundle;

public abstract class ToolbarLogging
{
    public static Bundle logADMSBackClick(String pageName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("prop6","338");
        bundle.putString("eVar6","338");
        bundle.putString("prop8",pageName);
        bundle.putString("eVar8",pageName);
        return bundle;
    }

    public static Bundle logYPCSTBackClick(String pageName)
    {
        Bundle bundle = new Bundle();
        bundle.putString("linkType","338");
        return bundle;
    }
}
