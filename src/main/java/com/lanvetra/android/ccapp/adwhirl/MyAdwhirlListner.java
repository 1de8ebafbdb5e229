/*
 * Receives AdWhirl layout callbacks and, through showMobFoxAd, runs a MobFox request for the
 * layout's current ration.
 */
package com.lanvetra.android.ccapp.adwhirl;

import android.content.Context;

import com.adwhirl.AdWhirlLayout;
import com.lanvetra.android.ccapp.CardUtils;

public class MyAdwhirlListner implements AdWhirlLayout.AdWhirlInterface{
    private AdWhirlLayout adWhirlLayout;
    private Context context;

    public MyAdwhirlListner(Context context, AdWhirlLayout adWhirlLayout){
        this.adWhirlLayout = adWhirlLayout;
        this.context = context;
    }

    @Override
    public void adWhirlGeneric() {
        CardUtils.logInfo("MyAdwhirlListner", "adWhirlGeneric()");
    }

    /**
     * Any Throwable from building or starting the adapter, errors included, is reported and makes
     * the layout roll over to its next network.
     */
    public void showMobFoxAd(){
        CardUtils.logInfo("MyAdwhirlListner", " showMobFoxAd()");
        try{
            MobFoxAdapter adapter = new MobFoxAdapter(adWhirlLayout, adWhirlLayout.activeRation, "YOUR_MOBFOX_PUBLISHER_ID");
            adapter.handle();
        }catch (Throwable t){
            CardUtils.reportError("MyAdwhirlListner", "Error while showing mobfox ad", t);
            adWhirlLayout.rollover();
        }
    }
}
