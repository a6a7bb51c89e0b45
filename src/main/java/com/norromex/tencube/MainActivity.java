/*
 * Runs the main screen of a grid puzzle in which tapped groups of connected tiles merge, and
 * bombs, undo, a shop and a menu feed the same game state. Taps go through the click listener
 * built in updateTile and change the GameManager state, then the views are redrawn from it. A
 * merge is a chain of callbacks: startMoving slides the group to the merge point, mergeTiles spins
 * the target, fallTiles drops the tiles that moved, and the last falling animation calls
 * checkStatus, which may open the game-over dialog. The shared MovingStatus flag blocks new taps
 * while this chain runs. onResume registers a notification observer and, one second later, sets up
 * ads and update checks; onPause saves the game and removes the observer.
 */
package com.norromex.tencube;

import a.b.c.AdManager;
import a.b.c.br.AdSize;
import a.b.c.br.AdView;
import a.b.c.br.AdViewListener;
import a.b.c.st.SpotDialogListener;
import a.b.c.st.SpotManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.norromex.Ubhrkk;
import com.norromex.utility.update.YWQCUpdate;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MainActivity extends Activity implements IRunningState{

	private View rootView;
    /**
     * Overlay flashed during an undo: it is made visible, fades out, and is hidden again when the
     * fade ends.
     */
    private View whiteView;

	private View mainPanel;
	private View bombPanel;
	private ImageView bombLogo;
    private TextView bombText;
    Button undoBtn;
    Button shopBtn;
    Button menuBtn;
    TextView scoreText;
    /**
     * Holds the banner ad. The delayed task in onResume fills it or hides it, depending on the
     * remote config.
     */
    LinearLayout bannerView;

    private AbsoluteLayout mainView;
    /**
     * Pages shown by MyPagerAdapter. showIntroduction clears and rebuilds the list each time the
     * intro is shown.
     */
    ArrayList<View> mIntroViews = new ArrayList<View>();

    private GameManager gameManager;
	/**
	 * Touch listener for mainPanel. It is detached while the player is aiming a bomb and put back
	 * when aiming ends.
	 */
	private View.OnTouchListener gestureListener;

	/**
	 * True while the player is aiming a bomb. Tile taps then go to bombConfirm instead of
	 * selecting tiles. clickBomb and bombTile flip it.
	 */
	private boolean mBombing = false;

	/**
	 * Each dialog reference is non-null only while that dialog is open. checkStatus relies on
	 * gameoverDialog being null so it never opens a second game-over dialog.
	 */
	ShopDialog shopDialog = null;
	GameOverDialog gameoverDialog = null;
	MenuDialog menuDialog = null;

	int _gap = 1;
    /**
     * True from onResume until onPause, and reported through IRunningState.
     */
    private boolean isRunning = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_main);

		// The GameManager is created before any view lookup, because the click listeners and
		// initMainView read it.
		gameManager = new GameManager(this);
		rootView = findViewById(R.id.rootView);
        whiteView = findViewById(R.id.white);
		mainPanel = findViewById(R.id.main_panel);
		mainView = (AbsoluteLayout) findViewById(R.id.main_grid);

		bombPanel = findViewById(R.id.bomb_panel);
		bombPanel.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("item", "炸弹");
                        // Each home-screen button logs a "click_homeview" analytics event, with
                        // its label under the "item" key, before it acts.
                        MobclickAgent.onEvent(UIApplication.getApp(), "click_homeview", item);
						clickBomb();
					}
				});

        bombLogo = (ImageView)findViewById(R.id.bomb_logo);
		bombText = (TextView)findViewById(R.id.bomb_num);

		undoBtn = (Button) findViewById(R.id.btn_undo);
		shopBtn = (Button) findViewById(R.id.btn_shop);
		menuBtn = (Button) findViewById(R.id.btn_menu);
		scoreText = (TextView)findViewById(R.id.score_text);

		undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("item", "撤销");
                MobclickAgent.onEvent(UIApplication.getApp(), "click_homeview", item);
				// A free undo is only allowed when the model says one is possible; otherwise a
				// short toast is shown and nothing changes.
				if (gameManager.canUndo()) {
                    // The white flash runs alongside the undo. Clearing the animation in
                    // onAnimationEnd keeps a finished fade from being attached to the view again.
                    if (whiteView != null) {
                        whiteView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                whiteView.setVisibility(View.GONE);
                                whiteView.setAnimation(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        whiteView.startAnimation(animation);
                    }
					// The model goes back first, and then the score and bomb texts and every cell
					// are redrawn from it.
					gameManager.undo();
					updateControllers();
					refreshViews();
				} else {
					Toast.makeText(MainActivity.this, "暂时不能撤销~", Toast.LENGTH_SHORT).show();
				}
			}
		});

		shopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("item", "商店");
                MobclickAgent.onEvent(UIApplication.getApp(), "click_homeview", item);
				buyBomb();
			}
		});

		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("item", "菜单");
                MobclickAgent.onEvent(UIApplication.getApp(), "click_homeview", item);

				// Restart from the menu opens a second confirmation dialog, so the board is reset
				// only after the player confirms twice.
				DialogInterface.OnClickListener restart = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                restart();
                            }
                        };
                        MyAlertDialog d = new MyAlertDialog(MainActivity.this, "确定要重新开始吗？", "确定", positiveClick, "取消", null);
                        d.show();
                    }
                };

                // A new MenuDialog is built on each press. Its dismiss listener drops the
                // reference.
                menuDialog = new MenuDialog(MainActivity.this, restart, gameManager);
                menuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        menuDialog = null;
                    }
                });
                menuDialog.show();
			}
		});

		Button restartBtn = (Button) findViewById(R.id.btn_restart);
		restartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Map<String, String> item = new HashMap<String, String>();
                // The restart and share actions log under the "click" key rather than "item".
                item.put("click", "重新开始");
                MobclickAgent.onEvent(UIApplication.getApp(), "click_homeview", item);
				DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restart();
					}
				};
				MyAlertDialog d = new MyAlertDialog(MainActivity.this, "确定要重新开始吗？", "确定", positiveClick, "取消", null);
				d.show();
			}
		});

    Button shareBtn = (Button) findViewById(R.id.btn_share);
    shareBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        shareToWeChat(gameManager.score());
      }
    });

    // Exactly one of the undo and shop buttons is visible: old users get undo, everyone else gets
    // the shop.
    if(Const.isOldUser()) {
        undoBtn.setVisibility(View.VISIBLE);
        shopBtn.setVisibility(View.GONE);
    } else {
        undoBtn.setVisibility(View.GONE);
        shopBtn.setVisibility(View.VISIBLE);
    }
	
    // This must run after mainView is found, because updateTile sizes each cell from mainView's
    // layout params.
    initMainView();

    TradeInfo.checkTradeInfos();

    Ubhrkk.initGoogleContext(this, "YOUR_UBHRKK_APP_KEY");
	Ubhrkk.setCustomActivity("com.norromex.UbhrkkNativeActivity");	
	Ubhrkk.setCustomService("com.norromex.UbhrkkNativeService");
        
    // The ad SDK is set up here, before onResume's delayed task loads spot and banner ads.
    AdManager.getInstance(this).init("YOUR_AD_APP_ID", "YOUR_AD_APP_SECRET", false);
    bannerView = (LinearLayout)findViewById(R.id.banner);
	}

    @Override
    public void onResume() {
        super.onResume();
        isRunning = true;
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        // The intro check runs on every resume, so the guide stays up until its skip button stores
        // the flag.
        showIntroduction();

        // Clears the shared moving flag on each resume, so taps are accepted again even if an
        // animation left the flag set.
        MovingStatus.sharedManager().stopMoving();

        RemoteManager.sharedManager().updateConfig(this);
        UIApplication.checkNewPoint();
        if(gameManager != null) {
            updateControllers();
            checkStatus();
        }

        // The Handler is created on the main thread, so the runnable runs there 1000 ms later and
        // can touch views. By then the banner container has been found in onCreate.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                if(RemoteManager.sharedManager().showSpot()) {
                    SpotManager.getInstance(MainActivity.this).loadSpotAds();
                }

                if(RemoteManager.sharedManager().showBanner()) {
                    // Old ad views are removed before a new AdView is added, so repeated resumes
                    // do not stack banners.
                    bannerView.removeAllViews();
                    bannerView.setVisibility(View.VISIBLE);
                    AdView adView = new AdView(MainActivity.this, AdSize.SIZE_320x50);
                    adView.setAdListener(new AdViewListener() {

                        @Override
                        public void onSwitchedAd(AdView adView) {
                        }

                        @Override
                        public void onReceivedAd(AdView adView) {

                        }

                        @Override
                        public void onFailedToReceivedAd(AdView adView) {

                        }
                    });
                    bannerView.addView(adView);
                } else {
                    bannerView.removeAllViews();
                    bannerView.setVisibility(View.GONE);
                }

                if(RemoteManager.sharedManager().marketOK()) {
                    YWQCUpdate update =new YWQCUpdate(MainActivity.this);
                    update.checkUpdate();
                }
            }
        };
        handler.postDelayed(r, 1000);

        // Registered here and removed in onPause, so "response" notifications are handled only
        // while the activity is in the foreground.
        NotificationCenter.defaultCenter().addObserver("response", mObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);

		// The board is saved on every pause, and initMainView's loadStatus restores it.
		gameManager.saveStatus();
        NotificationCenter.defaultCenter().removeObserver("response", mObserver);

        isRunning = false;
    }

	/**
	 * With zero or fewer bombs this opens the shop. Otherwise it toggles aim mode, swaps the bomb
	 * icon, detaches the panel's touch listener while aiming, and redraws the board.
	 */
	public void clickBomb(){
		if(UIApplication.getBombNum() <=0) {
			buyBomb();
		} else {
            mBombing = !mBombing;
            bombLogo.setBackgroundResource(mBombing ? R.drawable.home_bomb_selected : R.drawable.home_bomb_normal);
            mainPanel.setOnTouchListener(mBombing ? null : gestureListener);
            refreshViews();
            if(mBombing) {
                Toast.makeText(MainActivity.this, "请选择一个方块", Toast.LENGTH_SHORT).show();
            }
		}
	}

	public void bombTile(Point pos){
        // Called while aiming, so this toggle turns aim mode off. The model is damaged before the
        // view animation, because the animation ends with refreshViews, which reads the model's
        // weights.
        mBombing = !mBombing;
        bombLogo.setBackgroundResource(mBombing ? R.drawable.home_bomb_selected : R.drawable.home_bomb_normal);
        mainPanel.setOnTouchListener(mBombing ? null : gestureListener);
		gameManager.damageTile(pos);
		damageTile(pos);
		updateControllers();
	}

	public void updateControllers(){

        if (scoreText != null) {
            // Score and bomb count are written as plain numbers. The null checks cover views that
            // the layout may lack.
            scoreText.setText("" + gameManager.score());
        }

        if (bombText != null) {
			bombText.setText("" + UIApplication.getBombNum());
        }

	}

    public void refreshRank(){
	}

	public void connectTiles(ArrayList<Tile> tiles ){
		// Redraws each tile of the marked group, using the selected image when
		// gameManager.isSelected is true. Tiles with no view in tileMap are skipped.
		for (int i=0; i<tiles.size(); i++) {
			Tile tile = tiles.get(i);
			String key = gameManager.getMapKey(tile.realPos);
			View view = tileMap.get(key);
            if (view != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                loadImage(imageView, tile.weight, gameManager.isSelected);
            }
		}
	}

	public void releaseTiles(ArrayList<Tile> tiles ){
		for (int i=0; i<tiles.size(); i++) {
			Tile tile = tiles.get(i);
			String key = gameManager.getMapKey(tile.realPos);
			View view = tileMap.get(key);
            if (view != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
                // Same walk as connectTiles, but always uses the normal image, which undoes the
                // highlight.
                loadImage(imageView, tile.weight, false);
            }
		}
	}

	public void startMoving( ArrayList<Tile> movingTiles) {
		// All views share one list. Each finished animation removes its view, and the one that
		// empties the list starts mergeTiles.
		MovingStatus.sharedManager().startMoving();
		final ArrayList<View> views = new ArrayList<View>();
		for (int i=0; i<movingTiles.size(); i++) {
            Tile tile = movingTiles.get(i);
            String key = gameManager.getMapKey(tile.realPos);
            View view = tileMap.get(key);
            if (view != null) {
                views.add(view);
                // The offset is the cell distance to the merge point times the cell size. For
                // example, a tile at column 1 with merge column 3 and 60 px cells gets deltaW = 2
                // × 60 = 120 and slides 120 px right.
                int deltaW = (gameManager.mergePoint.n - tile.fromPos.n) * view.getWidth();
                int deltaH = (gameManager.mergePoint.m - tile.fromPos.m) * view.getHeight();
                moveTile(view, deltaW, deltaH, views, false);
            }
		}
	}

	public void moveTile(final View view, int deltaW, int deltaH, final ArrayList<View> views, final boolean isFall){
		Animation animation ;
		// A falling tile has already been moved to its new cell by updateTile, so it animates from
		// the negative offset back to zero and appears to drop from its old place. A merging tile
		// animates from zero toward the offset. For example, deltaH 120 makes a falling tile start
		// 120 px above its cell.
		if (isFall) {
			animation = new TranslateAnimation(-deltaW, 0, -deltaH, 0);
		} else {
			animation  = new TranslateAnimation(0, deltaW, 0, deltaH);
		}
		animation.setDuration(Const.MOVING_TIME);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setAnimation(null);
				// The contains check keeps a second end callback for the same view from removing
				// another entry.
				if (views.contains(view)) {
					views.remove(view);
				}
				// Only the last animation to finish continues the chain. Falls end the move: the
				// flag is cleared and the game-over check runs. Slides go on to the merge spin.
				if (views.size() == 0 ) {
					refreshViews();
					if (isFall) {
						MovingStatus.sharedManager().stopMoving();
						updateControllers();
                        checkStatus();
					} else {
						mergeTiles();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(animation);
	}

	public void mergeTiles(){
		String key = gameManager.getMapKey(gameManager.mergePoint);
		final View view = tileMap.get(key);
        if (view != null) {
            // The pivot is the tile's centre; Rotate3dAnimation gets 270 and 360 with that point.
            float cx = view.getWidth() / 2f;
            float cy = view.getHeight() / 2f;

            Rotate3dAnimation animation = new Rotate3dAnimation(270f, 360f, cx, cy, 0f, false);
            animation.setDuration(Const.MERGING_TIME);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After the spin, the cells are redrawn from the model (the merged group is
                    // now gone) before the falling step starts.
                    view.setAnimation(null);
                    refreshViews();
                    fallTiles();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
	}

	public void fallTiles(){
		// The model settles its tiles and returns the ones that moved. updateTile places each view
		// at its final cell before the fall animation plays back from the offset.
		ArrayList<Tile> movingTiles = gameManager.fallTiles();
		final ArrayList<View> views = new ArrayList<View>();
		for (int i=0; i<movingTiles.size(); i++) {
			Tile tile = movingTiles.get(i);
			View view = updateTile(tile.realPos);
            if (view != null) {
                views.add(view);
                // getDeltaN and getDeltaM are multiplied by the cell size, the same way
                // startMoving turns cell distances into pixels.
                int deltaW = tile.getDeltaN() * view.getWidth();
                int deltaH = tile.getDeltaM() * view.getHeight();
                moveTile(view, deltaW, deltaH, views, true);
            }
		}
	}
	
	public void damageTile(Point pos){
		String key = gameManager.getMapKey(pos);
		final View view = tileMap.get(key);
		// The tile's image is swapped for the bomb frame animation, which plays together with the
		// tile_out view animation.
		final ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(R.drawable.bomb_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getDrawable();
		animationDrawable.start();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.tile_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The view is kept visible while the animation runs; it is hidden only in
				// onAnimationEnd.
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the blast ends, the frame animation stops, the cell is hidden and the board
				// is redrawn from the already damaged model.
				MovingStatus.sharedManager().stopMoving();
				if(animationDrawable.isRunning()) {
					animationDrawable.stop();
				}
				view.setAnimation(null);
				view.setVisibility(View.GONE);
				refreshViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		view.startAnimation(animation);
	}


	public void gameover(){
        // The model is marked over and saved before the dialog opens, so a pause during the dialog
        // stores the finished state.
        Const.incGameCount();
        gameManager.setAlertable(false);
        gameManager.setGameOver();
		gameManager.saveStatus();

		// A spot ad may show, the score and level go to the ranking request, and one "game_report"
		// event records bomb use, the score band, the game count and the play time.
		showSpot();
        RankOnlineManager.submitableRequest(gameManager.score(), gameManager.getLevel());

        String scoreReport = Const.scoreReport(gameManager.score());
        Map<String, String> item = new HashMap<String, String>();
        item.put("BombUsed", gameManager.bombUsed() ? "YES" : "NO");
        item.put("Score", scoreReport);
        item.put("GameCount", Const.userGameCount());
        item.put("GameTime", Const.userTime());
        MobclickAgent.onEvent(UIApplication.getApp(), "game_report", item);

        DialogInterface.OnClickListener shareLt = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareToWeChat(gameManager.score());
            }
        };
		// The share button in the dialog shares the final score.
		gameoverDialog = new GameOverDialog(this, shareLt, gameManager);
        gameoverDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of dismissing the game-over dialog restarts the game and then clears
                // the reference, so checkStatus can fire again.
                restart();
                gameoverDialog = null;
            }
        });
		gameoverDialog.show();
	}
	
    public void restart(){
		// If aiming, this goes through clickBomb, which toggles aim mode back when bombs remain.
		// Then the board resets, the views redraw and a rank request may be sent.
		if (mBombing) {
			clickBomb();
		}
		MovingStatus.sharedManager().stopMoving();
		gameManager.restart();
		updateControllers();
		refreshViews();
        recalc();
	}
	
	public void switchLevel(){
		if (mBombing) {
			clickBomb();
		}
		MovingStatus.sharedManager().stopMoving();
		// Switching level resets the rank to -1 and the total times to 0, then redraws the board
		// the same way restart does.
		gameManager.setCurRank(-1);
		gameManager.setTotalTimes(0);
		updateControllers();
		refreshViews();
        recalc();
	}
		
	/** 介绍相关*/
	private class  MyPagerAdapter extends PagerAdapter{

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// The pages are the views in mIntroViews. instantiateItem returns each view itself as
			// the page key, and isViewFromObject matches by identity.
			return mIntroViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mIntroViews.get(position), 0);
			return mIntroViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return  view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page when its data changes.
			return POSITION_NONE;
		}
	}

    // 显示引导
    private void showIntroduction() {

        // The intro is controlled by the "isFirstUpdate" preference. It is shown while the
        // preference is true, which is also its default.
        if (!isFirstUpdate()) {
            ViewGroup introGroup = (ViewGroup)findViewById(R.id.intro_group);
            introGroup.setVisibility(View.GONE);
        } else {
            final ViewGroup introGroup = (ViewGroup)findViewById(R.id.intro_group);
            introGroup.setVisibility(View.VISIBLE);

            final ImageView pageIndicator = (ImageView)findViewById(R.id.pageindicator);
            pageIndicator.setVisibility(View.GONE);

            // Pages are rebuilt on each resume that shows the intro. Only one page is added, and
            // the page indicator stays hidden.
            mIntroViews.clear();

            {
                View introView = getLayoutInflater().inflate(R.layout.intro1_layout, null);
                ImageView imageView1 = (ImageView)introView.findViewById(R.id.imageview);
                imageView1.setImageResource(R.drawable.help_1);
                Button skipButton = (Button)introView.findViewById(R.id.skip_btn);
                skipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        introGroup.setVisibility(View.GONE);
                        // Skip hides the intro and stores false. commit writes synchronously, so
                        // the next resume hides it.
                        SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        info.edit().putBoolean("isFirstUpdate", false).commit();
                    }
                });
                mIntroViews.add(introView);
            }

            ViewPager pager = (ViewPager)findViewById(R.id.pager);
            pager.setAdapter(new MyPagerAdapter());
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }

                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                public void onPageSelected(int index) {
                    // The selected index is clamped to 0..1, and each index picks one indicator
                    // image.
                    if (index < 0) index = 0;
                    if (index > 1) index = 1;
                    if (index == 0) pageIndicator.setImageResource(R.drawable.page0);
                    if (index == 1) pageIndicator.setImageResource(R.drawable.page1);
                }
            });
        }

    }

    public boolean isFirstUpdate() {
        // Defaults to true, so a fresh install, with no preference stored, sees the intro.
        SharedPreferences info = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return info.getBoolean("isFirstUpdate", true);
    }

    public void initMainView(){

		// The saved board is loaded first, so the first draw shows the restored game.
		gameManager.loadStatus();
		
		for (int i=0; i<Const.ROW_NUM; i++) {
			for (int j=0; j<Const.COL_NUM; j++) {
				Point pos = new Point(i, j);
				View view = updateTile(pos);
				// This is the only place views are added to the grid; later redraws reuse the
				// cached views from tileMap.
				mainView.addView(view);
			}
		}

		updateControllers();		
	}	
	
	public void refreshViews(){
		// Walks every ROW_NUM × COL_NUM cell and calls updateTile to update its image, visibility
		// and position from the model, without adding views.
		for (int i=0; i<Const.ROW_NUM; i++) {
			for (int j=0; j<Const.COL_NUM; j++) {
				Point pos = new Point(i, j);
				updateTile(pos);
			}
		}
	}
	
	/**
	 * Maps GameManager map keys to cell views. Each view is inflated once and looked up here by
	 * the animation and highlight methods.
	 */
	private Map<String, View> tileMap = new HashMap<String, View>();
	
	public View updateTile(final Point pos){
		String key = gameManager.getMapKey(pos);
		View view = tileMap.get(key);
		if (view == null) {
			view = this.getLayoutInflater().inflate(R.layout.item_tile, null);
			tileMap.put(key, view);
		}
		
		// The click listener is rebuilt on each call and captures this cell's pos.
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		
		int weight = gameManager.getWeight(pos);

		View.OnClickListener clickTile = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tile taps run in two steps. The first tap marks the connected group. A second
				// tap inside the marked group merges it, but only if it holds at least 2 tiles. A
				// tap outside the group re-marks from the new position instead. In bomb-aim mode
				// every tap goes to bombConfirm.
				if (mBombing) {
					bombConfirm(pos);
				} else if (!MovingStatus.sharedManager().isMoving()) {
                    if (gameManager.isSelected) {
                        // The previous marked group is always drawn normal again before the tap is
                        // acted on.
                        ArrayList<Tile> needReleaseTiles = gameManager.priorSelectedTiles(pos);
                        releaseTiles(needReleaseTiles);
                        if (gameManager.isPosInPriorMap(pos)) {
                            gameManager.isSelected = false;
                            // A group of one tile is unmarked and nothing moves.
                            if (needReleaseTiles.size() >= 2) {
                                MovingStatus.sharedManager().startMoving();
                                // The tapped cell becomes the merge point that startMoving and
                                // mergeTiles read.
                                gameManager.setMergeTile(pos);
                                startMoving(needReleaseTiles);
                            }
                        } else {
                            ArrayList<Tile> tiles = gameManager.markConnectedTiles(pos);
                            connectTiles(tiles);
                        }
                    } else {
                        gameManager.isSelected = true;
                        ArrayList<Tile> tiles = gameManager.markConnectedTiles(pos);
                        connectTiles(tiles);
                    }
                }
			}
		};

		// Weight 0 means an empty cell, which is hidden; any other weight gets the matching digit
		// image.
		if (weight == 0) {
			view.setVisibility(View.GONE);
		} else {
            loadImage(imageView, weight, false);
			view.setVisibility(View.VISIBLE);
		}
		
		// Cell size comes from mainView's layout params, so these must hold pixel sizes. The
		// integer division drops any remainder: a 485 px width with 8 columns gives 60 px cells
		// and 5 px unused.
		int w = mainView.getLayoutParams().width/Const.COL_NUM;
		int h = mainView.getLayoutParams().height/Const.ROW_NUM;
		// Column n sets x and row m sets y. For example, with 60 px cells, n = 3 gives x = 180.
		int x = pos.n*w;
		int y = pos.m*h;
		
		AbsoluteLayout.LayoutParams viewLP = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
		// New params get the size and position. Existing params only get the new x and y, and keep
		// the size set when they were created.
		if (viewLP == null) {
			viewLP = new AbsoluteLayout.LayoutParams(w, h, x, y);
		} else {
			viewLP.x = x;
			viewLP.y = y;	
		}
		
		view.setLayoutParams(viewLP);
		view.setOnClickListener(clickTile);
        return view;
	}	
	
	public void buyBomb(){
        // A new ShopDialog is built on each call.
        shopDialog = new ShopDialog(this, gameManager);
        shopDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Alerts are off while the shop is open.
                gameManager.setAlertable(false);
            }
        });
        shopDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (gameManager != null) {
                    // On close, alerts come back on. Then the game restarts if the model asks for
                    // it; otherwise it is checked for game over if alerts are allowed. The bomb
                    // count text is refreshed either way.
                    gameManager.setAlertable(true);
                    if( gameManager.needRestart() ) {
                        restart();
                    } else if (gameManager.canAlert()) {
                        checkStatus();
                    }
                }
                shopDialog = null;
                updateControllers();
            }
        });
        shopDialog.show();
	}
	
	public void confirmUndo(){
		DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A paid undo goes ahead only when the player holds at least needBombCount bombs.
				// Otherwise aim mode is toggled off if it was on, and the shop opens.
				if(UIApplication.getBombNum() >= gameManager.needBombCount()) {
                    if (whiteView != null) {
                        whiteView.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                whiteView.setVisibility(View.GONE);
                                whiteView.setAnimation(null);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        whiteView.startAnimation(animation);
                    }
					gameManager.undo();
					updateControllers();
					refreshViews();
				} else {
					if (mBombing) {
						clickBomb();
					}
					buyBomb();
				}
			}
		};
		// The prompt shows the bomb cost through %d.
		String str = String.format("是否进行撤销操作?（消耗%d个炸弹）",  gameManager.needBombCount() );
		MyAlertDialog d = new MyAlertDialog(this, str, "确定", positiveClick, "取消", null);
		d.show();
	}	

	public void bombConfirm(final Point pos) {
		DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming checks the bomb count: with enough bombs the tile is blasted;
				// otherwise aim mode is dropped and the shop opens.
				if(UIApplication.getBombNum() >= gameManager.needBombCount()) {
					bombTile(pos);
				} else {
					if (mBombing) {
						clickBomb();
					}
					buyBomb();
				}
			}
		};
		DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel leaves aim mode through clickBomb.
				if (mBombing) {
					clickBomb();
				}
			}
		};
		String str = String.format("确定要进行爆破吗?\n（消耗%d个炸弹）",  gameManager.needBombCount() );
		BombDialog  d = new BombDialog(this, str, "确定", positiveClick, "取消", negativeClick);
		d.show();
	}

    public void checkStatus() {
        // The null check on gameoverDialog stops a second game-over dialog while one is open.
        if(gameManager.gameover() && gameoverDialog == null) {
            gameover();
        }
    }

    /**
     * One action per share-menu entry, matched to the entry by its index.
     */
    interface Operator{
      void work();
    }

    public void shareToWeChat(final int score){
      Map<String, String> item = new HashMap<String, String>();
      item.put("click", "分享");
      MobclickAgent.onEvent(UIApplication.getApp(), "click_homeview", item);

      // Two entries are built in the same order as their callbacks: friends, which passes false to
      // sendWebReqToSquare, and moments, which passes true.
      List<String> itemsList = new ArrayList<String>();
      final List<Operator> callbackList = new ArrayList<Operator>();
      itemsList.add("微信好友");
      callbackList.add(new Operator() {
        @Override
        public void work() {
          WeixinManager.sharedManager().sendWebReqToSquare(score,false);
        }
      });
      itemsList.add("微信朋友圈");
      callbackList.add(new Operator() {
        @Override
        public void work() {
          WeixinManager.sharedManager().sendWebReqToSquare(score,true);
        }
      });
      String[] items = new String[itemsList.size()];
      itemsList.toArray(items);

      MMAlert.showAlert(this, "分享到", items, null,
              new MMAlert.OnAlertSelectId() {
                @Override
                public void onClick(int whichButton) {
                  // Button ids at or past the callback count are ignored.
                  if (whichButton < callbackList.size()) {
                    callbackList.get(whichButton).work();
                  }
                }
              });
    }

    private Observer mObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Only HashMap payloads are handled. The first matching key in this fixed order
            // decides the action, so a map with several of these keys runs only one branch.
            if (data instanceof HashMap) {
                HashMap<String, Object> map = (HashMap<String, Object>)data;
                if (map.containsKey("topRank")) {
                    int score = (Integer) map.get("score");
                    InputDialog d = new InputDialog(MainActivity.this, score, true, gameManager);
                    d.show();
                } else if (map.containsKey("bottomRank")) {
                    int score = (Integer) map.get("score");
                    InputDialog d = new InputDialog(MainActivity.this, score, false, gameManager);
                    d.show();
                } else if (map.containsKey("notiRank")) {
                    RankDialog d = new RankDialog(MainActivity.this, (RankElements) map.get("rankElements"), true, gameManager);
                    d.show();
                } else if (map.containsKey("topList")) {
                    // A top list opens only when all four entries are present; otherwise the
                    // message is dropped.
                    if (map.containsKey("weekItems") && map.containsKey("dayItems") && map.containsKey("jiongItems") && map.containsKey("isTop")) {
                        List<ScoreItem> weekItems = (List<ScoreItem>)map.get("weekItems");
                        List<ScoreItem> dayItems = (List<ScoreItem>)map.get("dayItems");
                        List<ScoreItem> jiongItems = (List<ScoreItem>)map.get("jiongItems");
                        boolean isTop = (Boolean)map.get("isTop");
                        RankElements rankElements = new RankElements(weekItems, dayItems, jiongItems);
                        RankDialog d = new RankDialog(MainActivity.this, rankElements, isTop, gameManager);
                        d.show();
                    }
                } else if (map.containsKey("updateList")) {
                    if (map.containsKey("isTop")) {
                        boolean isTop = (Boolean)map.get("isTop");
                        RankOnlineManager.topListRequest(isTop, gameManager.getLevel());
                    }
                } else if (map.containsKey("updateBomb")) {
                    updateControllers();
                } else if (map.containsKey("refreshViews")) {
                    updateControllers();
                } else if (map.containsKey("buyBomb")) {
                    buyBomb();
                } else if(map.containsKey("showSpot")) {
                    showSpot();
                } else if(map.containsKey("switchLevel")) {
                    switchLevel();
                }
            }
        }
    };

    public void recalc() {
        if(gameManager.showRank()) {
            RankOnlineManager.curRankRequest(gameManager.score(), gameManager.getLevel());
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    public void showSpot() {
        // Spot ads show only when the remote config allows them. Success and failure each log a
        // "spot_show" event.
        if(RemoteManager.sharedManager().showSpot()) {
            SpotManager.getInstance(this).showSpotAds(this,new SpotDialogListener() {
                @Override
                public void onShowSuccess() {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("B_Youmi", "succ");
                    MobclickAgent.onEvent(UIApplication.getApp(), "spot_show", item);
                }

                /**
                 * 插播展示失败的回调，开发者应该继续执行应用内的逻辑
                 */
                @Override
                public void onShowFailed() {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("B_Youmi", "fail");
                    MobclickAgent.onEvent(UIApplication.getApp(), "spot_show", item);
                }
            });
        }
    }

    public void loadImage(ImageView imageView, int weight, boolean isSelected)
    {
        try {
            String fileName = "";
            if (isSelected) {
                // The asset name is built from Const.log2(weight), zero-padded to two digits. For
                // example, a result of 3 gives dig_normal_03.png, or dig_selected_03.png when
                // selected, read from the "digit/" folder.
                fileName = String.format("dig_selected_%02d.png", Const.log2(weight));
            } else {
                fileName = String.format("dig_normal_%02d.png", Const.log2(weight));
            }
            AssetManager am = UIApplication.getApp().getAssets();
            if (am != null) {

                // The stream is closed once decoded.
                InputStream is = am.open("digit/" + fileName);
                Bitmap b = BitmapFactory.decodeStream(is);
                is.close();
                imageView.setImageBitmap(b);
            }
        } catch (Exception e) {
            // Any failure, such as a missing asset, is printed and leaves the image unchanged.
            e.printStackTrace();
        }
    }
}
