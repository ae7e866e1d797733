/*
 * Receives the server's answer to a reward verification request. The reward is delivered only when
 * the response succeeded and its body carries code 0; any other result, including a transport
 * failure, is logged and no reward is given. Either way it then marks verification as answered,
 * and if the ad was already dismissed it sends the close that RewardCallback held back.
 */
package ad.listener;

import android.os.Looper;

import ad.log.Logger;
import ad.model.AdResponse;
import ad.net.LooperHandler;
import ad.net.RequestDescriptor;
import ad.net.Response;
import ad.util.ActivityUtil;
import ad.util.ApiNames;

public class RewardVerifyHandler extends LooperHandler<AdResponse>
{
    public final RewardCallback outer;
    public final Runnable onComplete;

    public RewardVerifyHandler(RewardCallback outer, Looper looper, Runnable onComplete)
    {
        super(looper);
        this.outer = outer;
        this.onComplete = onComplete;
    }

    @Override
    public void onResponse(RequestDescriptor descriptor, Response<AdResponse> response)
    {
        // Three failure cases are checked in order: an unsuccessful response, a missing body, and
        // a body code other than 0. Only when none applies is onComplete run.
        if (!response.isSuccessful())
        {
            Logger.error(AdManager.TAG, ApiNames.decode("") + response.getError());
        }
        else if (null == response.getBody())
        {
            Logger.error(AdManager.TAG, ApiNames.decode(""));
        }
        else if (0 != response.getBody().getCode())
        {
            Logger.error(AdManager.TAG, ApiNames.decode("") + response.getBody().getCode() + ApiNames.decode("") + response.getBody().getMessage());
        }
        else
        {
            onComplete.run();
        }

        // Set on every outcome, so a failed verification still lets the close go through.
        outer.verifyAnswered = true;

        if (outer.dismissed && !outer.closeReported)
        {
            if (null != outer.listener && ActivityUtil.isAlive(outer.activity))
            {
                // Called directly rather than through runOnUiThread, on whatever thread this
                // handler's looper uses.
                outer.listener.onClose(outer.requestId);
            }
        }
    }

    @Override
    public void onFailure(RequestDescriptor descriptor, Throwable throwable)
    {
        // Canceled requests are not logged but still count as answered.
        if (!descriptor.isCanceled())
        {
            Logger.error(AdManager.TAG, ApiNames.decode("") + throwable.getMessage());
        }

        outer.verifyAnswered = true;

        if (outer.dismissed && !outer.closeReported)
        {
            if (null != outer.listener && ActivityUtil.isAlive(outer.activity))
            {
                outer.listener.onClose(outer.requestId);
            }
        }
    }
}
