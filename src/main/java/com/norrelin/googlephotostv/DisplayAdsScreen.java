/*
 * Shows the rewarded ad held in `Constants._rewardedAd`. Once the user earns the reward, it clears
 * that ad and restarts navigation at the screen named by the "screen" extra. If no ad is held, the
 * activity just shows its layout.
 */
package com.norrelin.googlephotostv;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.norrelin.googlephotostv.utils.Constants;

public class DisplayAdsScreen extends AppCompatActivity
{
    String screen="home";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_ads_screen);
        // A missing extra defaults to "home", which leads to ModernHomePage.
        screen=getIntent().hasExtra("screen")?getIntent().getStringExtra("screen"):"home";
        if (Constants._rewardedAd != null)
        {
            Constants._rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // The held ad is cleared so it is not shown again.
                    Constants._rewardedAd = null;
                    // Any value other than "home" or "wall" leaves the user on this screen.
                    switch (screen)
                    {
                        case "home":
                        // `finishAffinity` closes this activity and those below it in the task, so
                        // Back cannot return to the ad.
                        finishAffinity();startActivity(new Intent(DisplayAdsScreen.this, ModernHomePage.class));
                                break ;
                        case "wall":
                            finishAffinity();startActivity(new Intent(DisplayAdsScreen.this, AllStatusWall.class));
                            break;
                    }
                }
            });
        }
    }
}
