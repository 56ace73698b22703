/*
 * Runs the main menu. Each mode button starts GameActivity with a ball count of 3, 4 or 5 in the
 * extra that GameView reads, and the other buttons open the tutorial or settings, or quit. Hard
 * and insane modes are unlocked through in-app billing via IabHelper. Setup queries the owned
 * items and sets the unlock flags and button labels. A tap on a locked button starts a purchase
 * flow, and its listener unlocks the mode when the payload matches. The helper gets activity
 * results first and is disposed in onDestroy. Menu music pauses and restarts with the activity's
 * lifecycle.
 */
package com.teltalix.android.balljugglinggame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.teltalix.android.balljugglinggame.util.IabHelper;
import com.teltalix.android.balljugglinggame.util.IabResult;
import com.teltalix.android.balljugglinggame.util.Inventory;
import com.teltalix.android.balljugglinggame.util.Purchase;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class MenuActivity extends Activity {
    private static final String TAG = "MENU_ACTIVITY";
    private static final boolean FREE_MODE = false;
    /**
     * Product ids, used both to launch purchases and to query owned items.
     */
    private static final String INSANE_MODE = "insane_mode";
    private static final String HARD_MODE = "hard_mode";

    private static final int NORMAL_BALLS = 3;
    private static final int HARD_BALLS = 4;
    private static final int INSANE_BALLS = 5;

    private Button mNormalButton;
    private Button mHardButton;
    private Button mInsaneButton;
    private Button mTutorialButton;
    private Button mSettingsButton;
    private Button mQuitButton;

	private Activity mActivity;

	private boolean mHardUnlocked;
    private boolean mInsaneUnlocked;

	private String mPayload;
	private String mHardPrice;
	private String mInsanePrice;
	
	private IabHelper mHelper;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
		
		// Kept for the anonymous listeners below, where "this" refers to the listener rather than
		// the activity.
		mActivity = this;
		// Purchase payload: known string followed by a random number
		mPayload = getString(R.string.pubKey_3) +
				   new BigInteger(130, new SecureRandom()).toString(32);
		
		// On failure it only logs. On success it unlocks only if the payload equals the one made
		// in this onCreate, then restores the plain button label.
		mPurchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isFailure()) {
					Log.d(TAG, "Error finishing purchase: " + result);
					return;
				}
				if (info.getDeveloperPayload().equals(mPayload)) {
					if (info.getSku().equals(HARD_MODE)) {
						mHardUnlocked = true;
						mHardButton.setText(getString(R.string.hard_button));
					} else if (info.getSku().equals(INSANE_MODE)) {
                        mInsaneUnlocked = true;
                        mInsaneButton.setText(getString(R.string.insane_button));
                    }
				}
			}
		};

        // Normal mode is never locked.
        mNormalButton = (Button) findViewById(R.id.normal_button);
		mNormalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, GameActivity.class);
                i.putExtra(GameView.NUM_BALLS_EXTRA, NORMAL_BALLS);
                startActivity(i);
			}
		});

        mHardButton = (Button) findViewById(R.id.hard_button);
		mHardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mHardUnlocked) {
                    Intent i = new Intent(MenuActivity.this, GameActivity.class);
                    i.putExtra(GameView.NUM_BALLS_EXTRA, HARD_BALLS);
                    startActivity(i);
                } else {
					// HARD_BALLS (4) also serves as the request code, which comes back through
					// onActivityResult.
					mHelper.launchPurchaseFlow(mActivity, HARD_MODE, HARD_BALLS, mPurchaseListener,
                            mPayload);
				}
			}
		});

        mInsaneButton = (Button) findViewById(R.id.insane_button);
		mInsaneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (mInsaneUnlocked) {
                    Intent i = new Intent(MenuActivity.this, GameActivity.class);
                    i.putExtra(GameView.NUM_BALLS_EXTRA, INSANE_BALLS);
                    startActivity(i);
                } else if (mHardUnlocked) {
					mHelper.launchPurchaseFlow(mActivity, INSANE_MODE, INSANE_BALLS,
                                               mPurchaseListener, mPayload);
				} else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                    alert.setTitle(R.string.insane_button);
                    alert.setMessage(R.string.unlock_insane_prereq);
                    alert.setNegativeButton(R.string.back_button, null);
                    AlertDialog prereqInsanityAlert = alert.create();
                    prereqInsanityAlert.show();
                }
			}
		});

        mTutorialButton = (Button) findViewById(R.id.tutorial_button);
        mTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MenuActivity.this, TutorialActivity.class);
                startActivity(i);
            }
        });

        mSettingsButton = (Button) findViewById(R.id.settings_button);
        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Intent i = new Intent(MenuActivity.this, SettingsActivity.class);
                startActivity(i);
            }
        });

		mQuitButton = (Button) findViewById(R.id.quit_button);
		mQuitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the shared music player outright, since onPause would only pause it.
				BackgroundMusicPlayer.getInstance().Stop();
				finish();
			}
		});

		// Both modes count as locked until the inventory query returns, so a tap on hard before
		// then starts the purchase flow.
		mHardUnlocked = false;
        mInsaneUnlocked = false;

        // The billing key is the four string resources joined in this order.
        String pubKey = getString(R.string.pubKey_1);
        pubKey += getString(R.string.pubKey_2);
        pubKey += getString(R.string.pubKey_3);
        pubKey += getString(R.string.pubKey_4);

		// The helper is created and set up last, so every button and the purchase listener already
		// exist when its callbacks touch them.
		mHelper = new IabHelper(this, pubKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    Log.d(TAG, "Error with in app billing: " + result);
                    return;
                }

                // onDestroy sets mHelper to null, so if the activity is gone before setup
                // finishes, the query is skipped.
                if (mHelper == null) return;

                List<String> ownedSkus = new ArrayList<>();
                ownedSkus.add(HARD_MODE);
                ownedSkus.add(INSANE_MODE);
                // Passing true asks for item details as well, which is where the prices shown on
                // the locked buttons come from.
                mHelper.queryInventoryAsync(true, ownedSkus,
                        new IabHelper.QueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                                if (result.isFailure()) {
                                    Log.e(TAG, "Error querying inventory: " + result);
                                } else {
                                    // Owned items override the flags, and this path needs no
                                    // payload check, unlike the purchase listener.
                                    mHardUnlocked = inv.hasPurchase(HARD_MODE);
                                    mInsaneUnlocked = inv.hasPurchase(INSANE_MODE);

                                    // A locked button shows its unlock label with the price. The
                                    // price is read only when details came back, so otherwise the
                                    // field keeps its earlier value.
                                    if (!mHardUnlocked) {
                                        if (inv.hasDetails(HARD_MODE)) {
                                            mHardPrice = inv.getSkuDetails(HARD_MODE).getPrice();
                                        }
                                        mHardButton.setText(getString(R.string.unlock_hard) +
                                                            " (" + mHardPrice + ")");
                                    }

                                    if (!mInsaneUnlocked) {
                                        if (inv.hasDetails(INSANE_MODE)) {
                                            mInsanePrice = inv.getSkuDetails(INSANE_MODE).getPrice();
                                        }
                                        mInsaneButton.setText(getString(R.string.unlock_insane) +
                                                              " (" + mInsanePrice + ")");

                                    }
                                }
                            }
                        });
            }
        });
    }

	/**
	 * Pauses the shared music when the menu leaves the foreground. onResume restarts it.
	 */
	public void onPause() {
		super.onPause();
		BackgroundMusicPlayer.getInstance().Pause();
	}

	public void onResume() {
		super.onResume();
		// Starts the menu track each time the activity returns, including after a game ends.
		BackgroundMusicPlayer.getInstance().Start(this, R.raw.menu);
	}

	public void onDestroy() {
		super.onDestroy();
		// Disposing and then nulling lets the setup callback's null check see that the helper is
		// gone.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns true when the result belonged to a purchase flow. Only
		// other results go on to the superclass.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
