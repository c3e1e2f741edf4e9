package com.solrotra.sdk.oversea.line.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solrotra.sdk.library.utils.LogUtils;
import com.solrotra.sdk.oversea.line.packages.PackageUtils;
import com.solrotra.sdk.oversea.line.packages.ShareImageUtils;
import com.solrotra.sdk.oversea.na.api.RastarCallback;
import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManager;
import com.solrotra.sdk.oversea.na.framework.common.RSCallbackManagerImpl;
import com.solrotra.sdk.oversea.na.track.TrackManager;
import com.solrotra.sdk.oversea.na.share.RSAbsShare;
import com.solrotra.sdk.oversea.na.share.model.RSShareContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareLinkContent;
import com.solrotra.sdk.oversea.na.share.model.RSShareMessageContent;
import com.solrotra.sdk.oversea.na.share.model.RSSharePhotoContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RSLineShare extends RSAbsShare {

    /**
     * The registration and startActivityForResult share this one request code, so the result of
     * the LINE activity can be matched back to this share.
     */
    private final static int shareRequestCode = RSCallbackManagerImpl.RequestCodeOffset.LineShare.toRequestCode();

    @Override
    public void share(final Activity activity, RSShareContent content, final RastarCallback callback) {

        RSCallbackManager.getInstance().registerCallbackImpl(shareRequestCode, new RSCallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (callback != null) {
                    // Success 3001 is reported for any resultCode and data, since neither is
                    // inspected.
                    callback.onResult(new RastarResult(3001,null,"Share to line success"));
                }

                return true;
            }
        });

        StringBuilder uriStringBuilder = new StringBuilder("line://msg/");

        if (content instanceof RSShareMessageContent) {
            LogUtils.d("Share to line: text content");

            try {
                uriStringBuilder.append("text/")
                        .append(URLEncoder.encode(((RSShareMessageContent) content).getMessageContent(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                if (callback != null) {
                    callback.onResult(new RastarResult(3002,null,"Share to line failed: not supported share content-" + content.getClass().getSimpleName()));
                }
            }
        } else if (content instanceof RSShareLinkContent) {
            LogUtils.d("Share to line: link content");

            try {
                // Links take the same text/ path, sending the encoded URI string as the message
                // body.
                uriStringBuilder.append("text/")
                        .append(URLEncoder.encode(((RSShareLinkContent) content).getLinkUri().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                if (callback != null) {
                    callback.onResult(new RastarResult(3002,null,"Share to line failed: not supported share content-" + content.getClass().getSimpleName()));
                }
            }
        } else if (content instanceof RSSharePhotoContent) {
            LogUtils.d("Share to line: photo content");

            String photoFilePath = ShareImageUtils.getImagePath(activity, ((RSSharePhotoContent) content).getPhotoUri());

            if (TextUtils.isEmpty(photoFilePath)) {
                if (callback != null) {
                    callback.onResult(new RastarResult(3002,null,"Share to line failed: image file not found"));
                }

                return;
            } else {
                uriStringBuilder.append("image/" + photoFilePath);
            }
        } else {
            // Any other content type ends here with 3002, before LINE installation is checked.
            LogUtils.d("Share to line: not supported content");

            if (callback != null) {
                callback.onResult(new RastarResult(3002,null,"Share to line failed: not supported share content-" + content.getClass().getSimpleName()));
            }

            TrackManager.getInstance().trackError("error_login","Share to line failed: not supported share content-" + content.getClass().getSimpleName());

            return;
        }

        // Installation is checked only after the content has been accepted, so unsupported content
        // reports 3002 rather than 3005.
        if (!PackageUtils.isPackageInstalled(activity, "jp.naver.line.android")) {
            LogUtils.d("Share to line failed: need to install line app");

            if (callback != null) {
                callback.onResult(new RastarResult(3005,null,"Share to line failed: need to install line app"));
            }

            TrackManager.getInstance().trackError("error_login","Share to line failed: need to install line app");

            return;
        }

        try {
            Intent shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStringBuilder.toString()));

            shareIntent.setPackage("jp.naver.line.android");

            activity.startActivityForResult(shareIntent, shareRequestCode);
        } catch (Exception ex) {
            LogUtils.d("Share to line failed: " + ex.getMessage());

            if (callback != null) {
                callback.onResult(new RastarResult(3005,null,"Share to line failed: " + ex.getMessage()));
            }

            TrackManager.getInstance().trackError("error_login","Share to line failed: " + ex.getMessage());
        }
    }
}
