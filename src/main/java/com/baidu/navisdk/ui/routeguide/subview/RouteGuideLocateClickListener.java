/*
 * Handles a click during route guidance: it first makes two calls on a shared singleton, the
 * second passing 5000, then picks one of three actions on the held view from the current
 * route-guide state machine state and the configured locate mode.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.content.Context;
import android.view.View;

import com.baidu.navisdk.ui.routeguide.BNavConfig;
import com.baidu.navisdk.ui.routeguide.a.c;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;

class RouteGuideLocateClickListener implements View.OnClickListener {
    final Context context;
    final i stateView;

    RouteGuideLocateClickListener(i stateView, Context context) {
        this.stateView = stateView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        c.a().k();
        c.a().a(5000);
        // While in space search the view handles the click itself; otherwise locate by the configured mode
        if ("SpaceSearch".equals(RouteGuideFSM.getInstance().getCurrentState())) {
            this.stateView.j();
        } else if (BNavConfig.pRGLocateMode == 2) {
            i.access$3500(this.stateView, this.context);
        } else {
            i.access$4200(this.stateView, this.context);
        }
    }
}
