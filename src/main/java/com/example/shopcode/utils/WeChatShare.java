/*
 * Builds a WeChat web-page message from a ShareBean and sends it to a chat through the app's
 * shared IWXAPI. The caller fills the bean through its setters. share reads the bean's fields
 * directly, so the bean must be filled before share is called.
 */
package com.example.shopcode.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.example.shopcode.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * Shares a web page to a WeChat chat. The thumbnail is left out while the image is not loaded.
 */
public class WeChatShare {

    /**
     * Thumbnail edge in pixels. The scaled bitmap is always square, so a non-square source image
     * is stretched.
     */
    private static final int THUMB_SIZE = 100;

    public static class ShareBean {
        String url;
        String title;
        String describe;
        /**
         * Holds a Bitmap, not a url. It is used only to build the thumbnail.
         */
        Bitmap imgURL;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public void setImgURL(Bitmap imgURL) {
            this.imgURL = imgURL;
        }
    }

    public void share(Context context, ShareBean bean) {
        // api is only registered once the SDK init ran (privacy agreed).
        if (MyApplication.api == null) return;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = bean.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = bean.title;
        msg.description = bean.describe;
        if (bean.imgURL != null) {
            // Scaling to 100x100 before converting keeps thumbData small, since WeChat rejects
            // messages whose thumbnail data is too large.
            msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(bean.imgURL, THUMB_SIZE, THUMB_SIZE, true), false);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives each share its own transaction string, so a response can be matched
        // to its request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a single chat, not to Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MyApplication.api.sendReq(req);
    }
}
