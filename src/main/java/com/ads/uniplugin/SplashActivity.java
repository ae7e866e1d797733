/*
 * Runs a full-screen portrait splash screen that shows a local background or a logo, then loads a
 * splash ad into a container. The load starts in onCreate when every listed permission is already
 * granted. Otherwise it starts in onRequestPermissionsResult after the request. returnResult
 * clears the ad views, sends the unit id, code and message back as an Intent result, and finishes
 * without an exit animation. Pausing sets the paused flag, and resuming with it set ends the
 * screen through returnResult.
 */
package com.ads.uniplugin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import lib.util.Utils;
import support.splash.SplashCallback;

import adsdk.api.AdSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 开屏广告窗口
 */
public class SplashActivity extends FragmentActivity {
    /**
     * The ad is loaded into this view, and returnResult empties it before finishing.
     */
    public FrameLayout splashContainer;
    public boolean paused; // 暂停后回到前台时关闭开屏
    public String pendingMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final and assigned exactly once on every branch below, then used to decide whether to
        // load here.
        final boolean permissionGranted;
        try {
            // Any exception from locking the orientation is swallowed, so the splash still shows.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_splash);
        // Cutout and layout-under-status-bar settings apply only on API 28 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            // 设置沉浸式状态栏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        FrameLayout logoContainer = findViewById(R.id.app_logo);
        ImageView ivLogo = findViewById(R.id.iv_logo);
        RelativeLayout root = findViewById(R.id.layout_root);
        String logoUrl = getIntent().getStringExtra(Utils.decode("2/7/I,2"));
        splashContainer = findViewById(R.id.container);

        // 优先加载本地的默认背景图，没有再加载启动页的logo
        int bgResId = getResources().getIdentifier(Utils.decode("+.2=+6"), Utils.decode(":,='=<29"), getPackageName());
        // getIdentifier returns 0 when the named resource is absent.
        if (bgResId != 0) {
            root.setBackgroundResource(bgResId);
        } else if(TextUtils.isEmpty(logoUrl)) {
            // With neither a local background nor a logo URL, the logo area is hidden and the root
            // is left transparent.
            logoContainer.setVisibility(View.GONE);
            root.setBackgroundColor(Color.TRANSPARENT);
        } else {
            ImageLoader.getInstance().displayImage(logoUrl, ivLogo);
            logoContainer.setVisibility(View.VISIBLE);
        }

        // 应用未授权时先申请权限，授权结果返回后再加载广告
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Collects only those of the three permissions that are not yet granted.
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(permissionList.isEmpty()) {
                permissionGranted = true;
            } else {
                permissionGranted = false;
                String[] permissions = new String[permissionList.size()];
                permissionList.toArray(permissions);
                // Request code 0x0400 is matched in onRequestPermissionsResult to start the
                // deferred ad load.
                requestPermissions(permissions, 0x0400);
            }
        } else {
            permissionGranted = true;
        }

        // 加载开屏广告
        if(permissionGranted) {
            // Runs only when nothing was requested, so the load starts once: either here or after
            // the permission result.
            AdSdk.loadSplashAd(SplashActivity.this, Utils.decode("+m"), splashContainer, 8000, new SplashCallback(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The load proceeds whatever grantResults contain. paused is cleared because the
        // permission dialog paused the activity, and this callback arrives before onResume, which
        // would otherwise end the screen.
        if(requestCode == 0x0400) {
            paused = false;
            AdSdk.loadSplashAd(SplashActivity.this, Utils.decode("+m"), splashContainer, 8000, new SplashCallback(this));
        }
    }

    /**
     * Static entry that delegates to the instance's returnResult.
     */
    public static void forwardResult(SplashActivity act, String unitId, int code, String msg) {
        act.returnResult(unitId, code, msg);
    }

    public final void returnResult(String unitId, int code, String msg) {
        // The ad's views are removed before the result is set.
        splashContainer.removeAllViews();
        Intent intent = new Intent();
        intent.putExtra(Utils.decode("5:"), unitId);
        intent.putExtra(Utils.decode(";/:9"), code);
        intent.putExtra(Utils.decode("19++=79"), msg);
        // RESULT_OK is set for every outcome; the code extra carries the actual status.
        setResult(RESULT_OK, intent);
        finish();
        // Passing 0 for both animations suppresses the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back cannot dismiss the splash before the ad
        // finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set on every pause, including pauses caused by the permission dialog.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(paused) {
            // A return from background ends the splash with code 0, a null message and
            // pendingMessage as the unit id.
            returnResult(pendingMessage, 0, null);
        }
        paused = false;
    }
}
