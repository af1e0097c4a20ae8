/*
 * Static helpers that build AdMob banner views and estimate their height. The generateAds
 * overloads without an ID convert a pixel width to dp, pick the widest fixed banner that fits,
 * swap it into the container and load it. The overloads taking an ad unit ID only create an
 * AdView, sized as an anchored adaptive banner or as a smart banner when the width is 0, and
 * neither attach nor load it. generateSmartBanner attaches and loads a smart banner, and
 * getAdsHeight repeats the width-to-banner choice to report a pixel height.
 */
package com.quataren.mathhero;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;

/**
 * banner_widths and banners are parallel arrays in ascending width; banner_widths[i] is the
 * minimum dp width needed for banners[i].
 */
public class AdsController {
    //! このフレームワーク識別用のタグ
    static final String TAG = "MathHero";
    //! バナーの幅(dp)
    static int[] banner_widths = {320,468,728};
    //! 幅に対応するバナーサイズ
    static AdSize[] banners = {
            AdSize.BANNER,
            AdSize.FULL_BANNER,
            AdSize.LEADERBOARD
    };

    public static AdView generateAds(Activity context,
                                     ViewGroup ad_hook_layout){
        // getWidth is 0 before the container has been laid out, which converts to 0 dp; no banner
        // width is at most 0, so the result is then null.
        return generateAds(context,ad_hook_layout, ad_hook_layout.getWidth());
    }

    //! アドモブ自体の利用
    public static AdView generateAds(Activity context,
                                     ViewGroup ad_hook_layout,
                                     float adaptive_width //広告の幅
                                     ){
        //広告が生成された場合のハンドル
        AdView return_ad_handle = null;

        //圧縮率を保持
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp = context.getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);

        Log.i(TAG, "w=" + adaptive_width);

        //DP変換して幅を取得
        adaptive_width = (int)(adaptive_width / metrics.density);
        Log.i(TAG, "w=" + adaptive_width);

        //! AdMobの情報
        String AD_UNITID = context.getString(R.string.admob_id);
        //! AdMobの標準バナーIDがコンフィグで設定されている場合上書きする
        if (ConfigController.admob_standard_banner_id.length() > 0){
            AD_UNITID = ConfigController.admob_standard_banner_id;
        }

        //AdViewのインスタンス生成
        try{
            //まずはWebViewが利用できるかチェック
            WebViewDatabase db = WebViewDatabase.getInstance( context );
            if (db != null){
                //幅に応じたバナーを表示する
                for (int a = banner_widths.length-1;a >= 0;a --){
                    // Scanning from the widest index makes the first match the widest banner that
                    // fits: for 411 dp, 728 and 468 fail and index 0 picks BANNER.
                    int this_banner_width = banner_widths[a];
                    if (this_banner_width <= adaptive_width){
                        //Admobインスタンスを生成。
                        AdView admobview = new AdView(context);
                        admobview.setAdUnitId( AD_UNITID );
                        admobview.setAdSize(banners[a]);

                        //既存のビューを除去
                        if (ad_hook_layout.getChildCount() > 0){
                            // Clearing the container first keeps a single ad view in it when this
                            // is called again.
                            ad_hook_layout.removeAllViews();
                        }
                        ad_hook_layout.addView(admobview);

                        admobview.loadAd(getAdRequest());

                        //生成されたハンドルを格納
                        return_ad_handle = admobview;
                        break;
                    }
                }
            }
        }catch (Exception e){

        }

        // Null when WebViewDatabase is unavailable, when no banner fits, or when any step throws,
        // since the catch is empty.
        return return_ad_handle;
    }

    //! アドモブ自体の利用
    public static AdView generateAds(Activity context,
                                     ViewGroup ad_hook_layout,
                                     String AD_UNITID
                                    ){
        // When the container has not been laid out its width is 0, which selects SMART_BANNER in
        // the overload below.
        return generateAds(context, ad_hook_layout, ad_hook_layout.getWidth(), AD_UNITID);
    }

    //! アドモブ自体の利用（広告は読み込まずに生成のみ）
    public static AdView generateAds(Activity context,
                                     ViewGroup ad_hook_layout,
                                     float adaptive_width, //広告の幅
                                     String AD_UNITID
                                    ){
        //圧縮率を保持
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp = context.getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);

        //まずはWebViewが利用できるかチェック
        try{
            if (WebViewDatabase.getInstance( context ) != null){
                //Admobインスタンスを生成
                AdView admobview = new AdView(context);

                // An empty ID skips to the null return; a null ID throws from equals, which is
                // caught and printed, also ending in null.
                if (!AD_UNITID.equals("")){
                    admobview.setAdUnitId( AD_UNITID );

                    //幅の指定がなければスマートバナー
                    if (adaptive_width == 0){
                        admobview.setAdSize(AdSize.SMART_BANNER);
                    } else {
                        // adaptive_width arrives in pixels here, and getAdSize converts it to dp.
                        admobview.setAdSize(getAdSize(context, adaptive_width));
                    }

                    // The view is neither added to ad_hook_layout nor loaded here; that is left to
                    // the caller.
                    return admobview;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Log.i(TAG, "null ads");

        return null;
    }
    private static AdSize getAdSize(Activity context,
                                   float adaptive_width //広告の幅
                                  ){
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (adaptive_width / density);
        // Asks the SDK for an anchored adaptive banner size suited to this dp width in the current
        // orientation; for example, 1080 px at density 2.625 requests width 411.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    //! スマートバナーを生成して読み込む
    public static void generateSmartBanner(Activity context,
                                     ViewGroup ad_hook_layout){
        //AdViewのインスタンス生成
        try{
            //まずはWebViewが利用できるかチェック
            WebViewDatabase db = WebViewDatabase.getInstance( context );
            if (db != null){
                //Admobインスタンスを生成
                AdView admobview = new AdView(context);
                //! AdMobの情報
                String AD_UNITID = context.getResources().getString(R.string.admob_id);
                // This variant reads the ID from resources only; the ConfigController override
                // used by generateAds is not applied.
                admobview.setAdUnitId( AD_UNITID );
                admobview.setAdSize(AdSize.SMART_BANNER);

                //既存のビューを除去
                if (ad_hook_layout.getChildCount() > 0){
                    ad_hook_layout.removeAllViews();
                }
                ad_hook_layout.addView(admobview);

                admobview.loadAd(getAdRequest());
            }
        }catch (Exception e){

        }
    }

    //! 広告リクエストを生成（bundleはリクエストに渡されない）
    public static AdRequest getAdRequest(){
        Bundle bundle = new Bundle();

        bundle.putString("color_bg", "FFFFFF");
        bundle.putString("color_bg_top", "FFFFFF");
        bundle.putString("color_border", "FFFFFF");
        bundle.putString("color_link", "000000");
        bundle.putString("color_text", "000000");

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        return adRequest;
    }

    public static int getAdsHeight(View v, Activity context, float adaptive_width){
        // With a missing view or activity it returns the raw value 50, which is not scaled by
        // density as the other paths are.
        if (context == null || v == null) return 50;

        //圧縮率を保持
        DisplayMetrics metrics = new DisplayMetrics();
        Display disp = context.getWindowManager().getDefaultDisplay();
        disp.getMetrics(metrics);

        // A real ad view reports its actual size in pixels; if it has none yet or the call throws,
        // the width-based estimate below is used.
        if (v instanceof BaseAdView) {
          try {
        	  AdSize new_size = ((BaseAdView) v).getAdSize();
        	  if (new_size != null) return new_size.getHeightInPixels(context);
          } catch (Exception e){
          }
        }

        //DP変換して幅を取得
        int w = (int)(adaptive_width / metrics.density);

        //既定の縦の大きさ
        float h = 50 * metrics.density;

        //幅に応じたバナーの高さを求める
        for (int a = banner_widths.length-1;a >= 0;a --){
            int this_banner_width = banner_widths[a];
            if (this_banner_width <= w){
                // Indices map to the standard heights 50, 60 and 90 dp, and widths under 320 dp
                // keep the 50 dp default. At density 2.625 and 411 dp, index 0 wins and h is
                // 131.25.
                if (a == 1){
                    h = 60 * metrics.density;
                }else if (a == 2){
                    h = 90 * metrics.density;
                } else {
                    h = 50 * metrics.density;
                }
                break;
            }
        }

        // Truncated to whole pixels, so 131.25 returns 131.
        return (int)h;
    }
}
