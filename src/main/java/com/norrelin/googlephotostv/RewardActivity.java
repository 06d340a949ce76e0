package com.norrelin.googlephotostv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.norrelin.googlephotostv.utils.Constants;

/**
 * The screen a locked feature leads to. It offers the upgrade (PurchaseUpdatedScreen) and a rewarded
 * ad (DisplayAdsScreen). "down_access" = 1 marks a creator feature of the wall: the offer then names
 * the Creator Version and the ad leads back to the wall instead of home.
 */
public class RewardActivity extends AppCompatActivity {
    int down_access = 0;
    TextView offer_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        down_access = getIntent().getIntExtra("down_access", 0);

        offer_text = findViewById(R.id.offer_text);
        offer_text.setText(down_access == 1 ? "Creator Version" : getString(R.string.premium_title));

        findViewById(R.id.UpgradeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RewardActivity.this, PurchaseUpdatedScreen.class));
            }
        });
        findViewById(R.id.play_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadRewardedAd();
            }
        });
    }

    /**
     * Loads the rewarded ad with the unit SplashScreen stores (its saved "reward" value, else the
     * resource id, as SplashScreen.loadFromLocal reads it), then DisplayAdsScreen shows it.
     */
    private void loadRewardedAd() {
        String unit = getSharedPreferences("com_photo_prefs", MODE_PRIVATE).getString("reward", getString(R.string.ADMOB_REWARDED));
        RewardedAd.load(this, unit, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                Constants._rewardedAd = rewardedAd;
                startActivity(new Intent(RewardActivity.this, DisplayAdsScreen.class).putExtra("screen", down_access == 1 ? "wall" : "home"));
            }
        });
    }
}
