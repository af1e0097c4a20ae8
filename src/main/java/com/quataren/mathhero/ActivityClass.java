/*
 * Common activity setup shared through protected fields and lifecycle overrides. onCreate routes
 * the volume keys to the music stream and decides tablet size by trying to inflate the large and
 * extra_large layouts. It then locks the screen to portrait, creates the app analytics tracker,
 * records whether Google Play services can be used, and loads configuration through
 * ConfigController. onStart and onStop bracket Google Analytics activity reporting, and onDestroy
 * releases drawables under the window's root view before the activity is torn down.
 */
package com.quataren.mathhero;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Map;

/**
 * プロジェクトごとに汎用的に使用する情報をまとめた部分
 *
 */
public class ActivityClass extends AppCompatActivity{
    /**
     * Log tag; it has the same value as AdsController.TAG, so both classes log under one name.
     */
    protected final String TAG = "MathHero";

    //! スクリーンサイズ:大
    protected boolean isLarge;
    //! スクリーンサイズ:特大
    protected boolean isExtraLarge;
    //! Google Play ServiceがサポートしているデバイスかどうかをBooleanで出力
    protected boolean google_play_services_available;
    //! アプリの評価依頼コード
    public static final int RATE_NOW = 100;
    //! シェアダイアログ依頼コード
    public static final int FB_SHARE = 200;
    //! リーダーボードに関するリクエストコード
    public static final int REQUEST_LEADERBOARD = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** 音量を設定 */
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //再生中の画面の向きを取得
        int current_orientation = getResources().getConfiguration().orientation;
        //! タブレット（大）判別用
        isLarge = false;
        //! タブレット（特大）判別用
        isExtraLarge = false;

        //大サイズ用レイアウトが読み込めれば大サイズの端末と判定
        try{
            LayoutInflater inflater = getLayoutInflater();
            // A missing layout resource makes inflate throw; the empty catch then leaves isLarge
            // false, so the flag becomes true only when inflation returns a view.
            View layout = inflater.inflate(R.layout.large, null);
            if (layout != null){
                //大サイズの端末向け対策
                if (current_orientation == Configuration.ORIENTATION_LANDSCAPE){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                isLarge = true;
            }
        } catch (Exception e){}

        //! 縦向きに固定する
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //特大サイズ用レイアウトが読み込めれば特大サイズの端末と判定
        try{
            LayoutInflater inflater = getLayoutInflater();
            // Same test as above for the extra-large layout; isExtraLarge is set independently of
            // isLarge, so both can be true at once.
            View layout = inflater.inflate(R.layout.extra_large, null);
            if (layout != null){
                isExtraLarge = true;
            }
        } catch (Exception e){}

        //Analyticsオブジェクトを取得
        ((ApplicationClass)getApplication()).getTracker(ApplicationClass.TrackerName.APP_TRACKER);

        //! Check if google play api is available
        google_play_services_available = true;
        // Only the three codes SERVICE_DISABLED, SERVICE_INVALID and SERVICE_MISSING clear the
        // flag; any other result, such as an update being required, leaves it true.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_DISABLED ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_INVALID ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SERVICE_MISSING
                ){
            google_play_services_available = false;
        }

        //! (共通設定)コンフィグを取得する
        ConfigController.loadConfig(this);

    }

    @Override
    protected void onStart() {
        //! (共通設定) Analyticsの計測開始
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // The start report is sent before super.onStart; onStop sends the matching stop report
        // before super.onStop.
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        //! (共通設定) Analyticsの計測終了
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /** 画面遷移のたびにviewとviewGroupsを解放する */
    @Override
    protected void onDestroy() {
        // Starts from the window's decor view, the root of the whole view tree, and runs before
        // super.onDestroy.
        Typefaces.unbindDrawables(getWindow().getDecorView());
        super.onDestroy();
    }

    /** デフォルトトラッキングリンクを出力 */
    protected String getShareLink(){
        //! 製作物専用トラッキングリンク
        String share_link = getString(R.string.share_link);
        return share_link;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are only logged here; request codes such as RATE_NOW, FB_SHARE and
        // REQUEST_LEADERBOARD get no handling in this class.
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Flurryイベントの記録（処理なし） */
    protected void logFlurryEvent(String category, Map<String, String> params){
    }
}
