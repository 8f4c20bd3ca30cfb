/*
 * A handler callback that passes a message's response string and the ad request's base URL to the
 * controller.
 */
package com.dorvero.android.ads.common.web.mraid;

import android.os.Handler;
import android.os.Message;

final class MessageHandler implements Handler.Callback
{

    private MraidController controller;

    MessageHandler(MraidController controller)
    {
        this.controller = controller;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        switch(message.what)
        {
        // Only what 0 is acted on, yet every message returns true and so counts as handled.
        case 0:
            controller.handleResponse(message.getData().getString("response"), controller.getAdRequest().getBaseUrl());
            break;
        }
        return true;
    }


}
