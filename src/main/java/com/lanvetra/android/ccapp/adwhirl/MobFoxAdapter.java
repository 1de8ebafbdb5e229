/*
 * Plugs MobFox banners into AdWhirl's ad rotation. handle builds a MobFoxView for the layout's
 * activity and starts a request, with this adapter as its listener. A loaded banner is handed to
 * the layout for display and the rotation is rescheduled. A failed or empty request makes the
 * layout roll over to its next network.
 */
package com.lanvetra.android.ccapp.adwhirl;

import android.app.Activity;
import android.view.View;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.adapters.AdWhirlAdapter;
import com.adwhirl.obj.Ration;
import com.lanvetra.android.ccapp.CardUtils;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

public class MobFoxAdapter extends AdWhirlAdapter implements BannerListener {
    private MobFoxView mobFoxView;
    /**
     * Publisher id passed to MobFoxView in handle.
     */
    private String adId;

    public MobFoxAdapter(AdWhirlLayout adWhirlLayout, Ration ration, String id){
        super(adWhirlLayout,ration);
        adId = id;
    }

    @Override
    public void handle() {
        // The layout or its activity may already be gone, and then no request is made.
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        if (adWhirlLayout == null) {
            return;
        }
        Activity activity = adWhirlLayout.activityReference.get();
        if (activity == null) {
            return;
        }
        
        // AdWhirl's global test mode switches MobFox to test requests; otherwise live ads are
        // requested.
        Mode mode = Mode.LIVE;
        if(AdWhirlTargeting.getTestMode()){
            mode = Mode.TEST;
        }

        // Kept in a field because bannerLoadSucceeded needs this same view to show it.
        mobFoxView = new MobFoxView(activity, adId, mode, false, true);
        mobFoxView.setBannerListener(this);
        mobFoxView.loadNextAd();
    }

    @Override
    public void bannerLoadFailed(RequestException e) {
        CardUtils.logDebug("AdWhirl SDK","MobFox failure");
        try {
            // Just in case adWhirlLayout is gone by the time we're called
            AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
            if (adWhirlLayout == null) {
                return;
            }

            adWhirlLayout.rollover();
        } catch (Exception ex) {
            CardUtils.reportError("MobFoxAdapter", "", ex);
        }
    }

    @Override
    public void adClicked() {

    }

    @Override
    public void bannerLoadSucceeded() {
        CardUtils.logDebug("AdWhirl SDK","MobFox success");
        AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
        if (adWhirlLayout == null) {
            return;
        }
        else {
            mobFoxView.setVisibility(View.VISIBLE);

            // Resets rollover since this network succeeded, then posts the view to the layout
            // through its handler and schedules the next rotation.
            adWhirlLayout.adWhirlManager.resetRollover();

            adWhirlLayout.handler.post(new AdWhirlLayout.ViewAdRunnable(adWhirlLayout, mobFoxView));

            adWhirlLayout.rotateThreadedDelayed();
        }
    }

    @Override
    public void noAdFound() {
        CardUtils.logDebug("AdWhirl SDK","MobFox noAdFound");
        try {
            // Just in case adWhirlLayout is gone by the time we're called
            AdWhirlLayout adWhirlLayout = adWhirlLayoutReference.get();
            if (adWhirlLayout == null) {
                return;
            }

            adWhirlLayout.rollover();
        } catch (Exception ex) {
            CardUtils.reportError("MobFoxAdapter", "", ex);
        }
    }
}
