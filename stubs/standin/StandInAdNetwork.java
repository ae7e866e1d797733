/*
 * Stand-in for the ad networks that have no bridge in this project (provider prefixes other than
 * the three bridged ones): a plain ad network that shows a plain view naming the slot, reports
 * load and show, a click when the view is tapped, a close when its close control is tapped, and
 * plays a "video" as a short countdown. An empty slot id is an error. Everything it reports comes
 * from the call and from the user's taps.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ad.listener.AdManager;
import ad.model.AdModels;
import ad.sdk.AdProvider;
import ad.util.IdGenerator;

public class StandInAdNetwork implements AdProvider {

    /** The error code for a slot id that is empty. */
    public static final int ERROR_NO_SLOT = -40001;
    /** How long the stand-in's "video" plays, in seconds. */
    public static final int VIDEO_SECONDS = 3;

    private final String prefix;
    private final Handler main = new Handler(Looper.getMainLooper());

    public StandInAdNetwork(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public boolean init(Context context, AdModels.AdInitParams params, boolean flag, boolean debug) {
        return params != null && !TextUtils.isEmpty(params.getAppId());
    }

    @Override
    public boolean isWeighted() {
        return false;
    }

    private String slot(AdModels.AdPlacement placement) {
        return placement.getPlacementId();
    }

    /** Runs the load on the main thread, or reports the error for an empty slot id. */
    private void load(final AdModels.AdPlacement placement, final ErrorSink error, final Runnable loaded) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot(placement))) {
                    error.onError(ERROR_NO_SLOT, prefix + ": no slot id");
                } else {
                    loaded.run();
                }
            }
        });
    }

    private interface ErrorSink {
        void onError(int code, String message);
    }

    /** A plain ad view: the label, which reports a click, and a close control. */
    static View adView(Context context, String label, int color, final Runnable onClick, final Runnable onClose) {
        FrameLayout frame = new FrameLayout(context);
        TextView body = new TextView(context);
        body.setText(label);
        body.setTextColor(Color.WHITE);
        body.setBackgroundColor(color);
        body.setGravity(Gravity.CENTER);
        body.setMinHeight(150);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        frame.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (onClose != null) {
            TextView close = new TextView(context);
            close.setText("Close");
            close.setTextColor(Color.BLACK);
            close.setBackgroundColor(Color.WHITE);
            close.setPadding(12, 6, 12, 6);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose.run();
                }
            });
            frame.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return frame;
    }

    private static void place(ViewGroup container, View view) {
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static Dialog fullScreen(Activity activity, View content) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(content);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    @Override
    public void loadSplash(final Activity activity, final AdModels.AdPlacement placement, final ViewGroup container,
                           int timeout, final LoadErrorCallback callback) {
        load(placement, callback::onError, new Runnable() {
            @Override
            public void run() {
                place(container, adView(activity, "Splash ad " + slot(placement), 0xFF1565C0, new Runnable() {
                    @Override
                    public void run() {
                        callback.onClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        container.removeAllViews();
                        callback.onDismiss();
                    }
                }));
                callback.onShow();
            }
        });
    }

    @Override
    public void loadReward(final Activity activity, final AdModels.AdPlacement placement, boolean toast,
                           final boolean[] pending, final ProviderRewardCallback callback) {
        load(placement, callback::onError, new Runnable() {
            @Override
            public void run() {
                if (pending[0]) {
                    // AdManager gave up waiting: the ad is not shown.
                    return;
                }
                callback.onLoaded();
                callback.onVideoCached();
                final Dialog[] dialog = new Dialog[1];
                final boolean[] done = new boolean[1];
                final String label = "Reward video " + slot(placement);
                View view = adView(activity, label + ": " + VIDEO_SECONDS + " s", 0xFF6A1B9A, new Runnable() {
                    @Override
                    public void run() {
                        callback.onClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        dialog[0].dismiss();
                        if (!done[0]) {
                            done[0] = true;
                            callback.onSkip();
                        }
                        callback.onClose();
                    }
                });
                final TextView body = (TextView) ((ViewGroup) view).getChildAt(0);
                dialog[0] = fullScreen(activity, view);
                callback.onShow();
                countdown(VIDEO_SECONDS, new Countdown() {
                    @Override
                    public boolean onTick(int left) {
                        if (done[0]) {
                            return false;
                        }
                        body.setText(label + ": " + left + " s");
                        if (left == 0) {
                            done[0] = true;
                            callback.onVideoComplete();
                            callback.onReward();
                        }
                        return true;
                    }
                });
            }
        });
    }

    private interface Countdown {
        /** Called each second with the seconds left, down to 0; false stops it. */
        boolean onTick(int left);
    }

    private void countdown(final int seconds, final Countdown countdown) {
        main.postDelayed(new Runnable() {
            int left = seconds;

            @Override
            public void run() {
                left--;
                if (countdown.onTick(left) && left > 0) {
                    main.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    public void loadViewAd(final Activity activity, final AdModels.AdPlacement placement, final ViewGroup container,
                           float minWidth, float minHeight, final ProviderVideoCallback callback) {
        load(placement, callback::onError, new Runnable() {
            @Override
            public void run() {
                callback.onLoaded(new AdManager.ShowCallback() {
                    /** @param value the refresh interval, which the stand-in does not use */
                    @Override
                    public void show(int value) {
                        place(container, adView(activity, "Ad " + slot(placement), 0xFF2E7D32, new Runnable() {
                            @Override
                            public void run() {
                                callback.onClick();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                container.removeAllViews();
                                callback.onClose();
                            }
                        }));
                        callback.onShow();
                    }

                    @Override
                    public void destroy() {
                        container.removeAllViews();
                    }
                });
            }
        });
    }

    @Override
    public void loadBanner(final Activity activity, final AdModels.AdPlacement placement, float widthPx,
                           final FeedErrorCallback callback) {
        load(placement, callback::onError, new Runnable() {
            @Override
            public void run() {
                callback.onLoaded();
                final Dialog[] dialog = new Dialog[1];
                dialog[0] = fullScreen(activity, adView(activity, "Interstitial ad " + slot(placement), 0xFFC62828, new Runnable() {
                    @Override
                    public void run() {
                        callback.onClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        dialog[0].dismiss();
                        callback.onClose();
                    }
                }));
                callback.onShow();
            }
        });
    }

    @Override
    public void loadNative(final Activity activity, final AdModels.AdPlacement placement, final ProviderNativeCallback callback) {
        load(placement, callback::onError, new Runnable() {
            @Override
            public void run() {
                final String requestId = IdGenerator.newId();
                callback.onLoaded(new AdManager.NativeAdView() {
                    int clicks;

                    @Override
                    public String getRequestId() {
                        return requestId;
                    }

                    @Override
                    public void render(ViewGroup container) {
                        place(container, adView(activity, "Native ad " + slot(placement), 0xFF00695C, new Runnable() {
                            @Override
                            public void run() {
                                callback.onClick(++clicks);
                            }
                        }, null));
                    }
                });
            }
        });
    }

    @Override
    public Fragment loadFragment(Activity activity, AdModels.AdPlacement placement, FragmentCallback callback) {
        if (TextUtils.isEmpty(slot(placement))) {
            return null;
        }
        Bundle args = new Bundle();
        args.putString("label", "Content ad " + slot(placement));
        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The stand-in's content fragment: the plain view naming the slot. */
    public static class AdFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            view.setText(getArguments().getString("label"));
            view.setGravity(Gravity.CENTER);
            return view;
        }
    }

    @Override
    public void loadListAds(final Activity activity, final AdModels.AdPlacement placement, float widthPx, final int count,
                            final ProviderListAdCallback callback) {
        load(placement, (code, message) -> callback.onError(null, code, message), new Runnable() {
            @Override
            public void run() {
                List<AdManager.ListAd> ads = new ArrayList<AdManager.ListAd>();
                for (int i = 1; i <= count; i++) {
                    final String id = IdGenerator.newId();
                    final String label = "List ad " + slot(placement) + " #" + i;
                    ads.add(new AdManager.ListAd() {
                        ViewGroup shownIn;

                        @Override
                        public String getId() {
                            return id;
                        }

                        @Override
                        public void render(final ViewGroup container) {
                            shownIn = container;
                            place(container, adView(activity, label, 0xFF4E342E, new Runnable() {
                                @Override
                                public void run() {
                                    callback.onClick(id);
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    container.removeAllViews();
                                    callback.onClose(id);
                                }
                            }));
                            callback.onShow(id);
                        }

                        @Override
                        public void destroy() {
                            if (shownIn != null) {
                                shownIn.removeAllViews();
                            }
                        }
                    });
                }
                callback.onLoaded(ads);
            }
        });
    }

    @Override
    public void loadBatchAds(final Activity activity, final AdModels.AdPlacement placement, final int count,
                             final ProviderBatchAdCallback callback) {
        load(placement, (code, message) -> callback.onError(null, code, message), new Runnable() {
            @Override
            public void run() {
                List<AdManager.BatchAd> ads = new ArrayList<AdManager.BatchAd>();
                for (int i = 1; i <= count; i++) {
                    ads.add(new VideoItem(activity, IdGenerator.newId(), "Video ad " + slot(placement) + " #" + i, callback));
                }
                callback.onLoaded(ads);
            }
        });
    }

    /** A batch ad: a "video" that counts down while it plays. */
    private class VideoItem implements AdManager.BatchAd {
        final Activity activity;
        final String id;
        final String label;
        final ProviderBatchAdCallback callback;
        ViewGroup shownIn;
        TextView body;
        int left = VIDEO_SECONDS;
        boolean started;
        boolean playing;
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                left--;
                body.setText(label + ": " + left + " s");
                if (left == 0) {
                    playing = false;
                    callback.onVideoComplete(id);
                } else {
                    main.postDelayed(this, 1000);
                }
            }
        };

        VideoItem(Activity activity, String id, String label, ProviderBatchAdCallback callback) {
            this.activity = activity;
            this.id = id;
            this.label = label;
            this.callback = callback;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public void render(final ViewGroup container) {
            shownIn = container;
            View view = adView(activity, label + ": " + left + " s", 0xFF37474F, new Runnable() {
                @Override
                public void run() {
                    callback.onClick(id);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    stop();
                    container.removeAllViews();
                    callback.onSkip(id);
                }
            });
            body = (TextView) ((ViewGroup) view).getChildAt(0);
            place(container, view);
            callback.onShow(id);
        }

        @Override
        public void destroy() {
            stop();
            if (shownIn != null) {
                shownIn.removeAllViews();
            }
        }

        @Override
        public void start() {
            if (!started && body != null) {
                started = true;
                playing = true;
                callback.onVideoStart(id);
                main.postDelayed(tick, 1000);
            }
        }

        @Override
        public void pause() {
            if (playing) {
                playing = false;
                main.removeCallbacks(tick);
                callback.onVideoPause(id);
            }
        }

        @Override
        public void resume() {
            if (started && !playing && left > 0) {
                playing = true;
                callback.onVideoResume(id);
                main.postDelayed(tick, 1000);
            }
        }

        @Override
        public void stop() {
            playing = false;
            main.removeCallbacks(tick);
        }
    }
}
