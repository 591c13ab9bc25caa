/*
 * Shows a scrollable upgrade shop where the player spends reward points kept in the shared Data
 * object. initialize must run first with a GL context: it renders every text label in one
 * LabelMaker pass, builds twelve reward widgets and the Back button, and updateScene assumes these
 * already exist. Each frame, updateScene sets every widget's face from its stored level and the
 * current points, then queues the widgets at positions shifted by the scroll bar. Touches go to
 * Back, then to each widget in turn, then to the scroll bar. A widget selection reaches
 * onRewardSelected, which deducts the price and raises the matching counter in Data, and
 * onDeactivate saves Data.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.ComposedLabel;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.NumericSprite;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLClickListener;
import com.normevik.seawasp.lite.gfxwidgets.GLRewardWidget;
import com.normevik.seawasp.lite.gfxwidgets.GLScrollBar;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

/**
 * Registers itself as the click listener of the Back button and as the reward listener of all
 * twelve widgets, so both kinds of callback arrive in this one object.
 */
public class GsRewards extends GameState implements GLClickListener, GLRewardWidget.GLRewardListener
{    
	/**
	 * Shared x coordinate for every reward widget and for the Back button.
	 */
	static private final int ICONX = 35;
	/**
	 * Vertical step used twice above the first widget and once more below the last group before
	 * Back.
	 */
	static private final int YSPACELIST = 35;
	
	/**
	 * REWARDGAP separates consecutive widgets, and YSPACE adds extra room between the three groups
	 * of widgets.
	 */
	static private final int REWARDGAP = 70;
	static private final int REWARDRECTHEIGHT = 70;

	/**
	 * Baseline of the points line; rewardBackgroundRect spans from 37 below it to 33 above it,
	 * which is y 250 to 320.
	 */
	static private final int YPOS_REWARDPTS = 287;
	
	static private final int YSPACE = 30;
	
    /**
     * The three level prices go into the faces of the three-level widgets and are also printed
     * into the level labels, so changing one value updates both the charge and the text.
     */
    static private final int PRICE_LVL1 = 1000;
    static private final int PRICE_LVL2 = 2000;
    static private final int PRICE_LVL3 = 3000;
    static private final int PRICE_HIGH = 5000;
    /**
     * Minimum number of milliseconds between two accepted purchase attempts.
     */
    static private final long BUYDELAY = 250;
	
	private LabelMaker mLabels = null;
	private NumericSprite mNumericSprite;

	private int labelBackUp, labelBackDown;
	private int labelUpgradeUp, labelUpgradeDown;
	private int labelLevel1, labelLevel2, labelLevel3, labelLevelHi;
	private int labelLastLevel1, labelLastLevel3;
	private int labelMinus10Percent, labelMinus20Percent, labelMinus30Percent;
	private int labelPlus10Percent, labelPlus20Percent, labelPlus30Percent;
	private int labelYouHave, labelRewardPoints;
	private int labelCollectRewardPoints;
	private int labelWantMoreRewards;
	
	/**
	 * Id of the label drawn under the points line; onActivate and isRewardAllowed switch it
	 * between two messages.
	 */
	private int labelSecondLine;
	private Paint mLabelPaint;
	
	/**
	 * Set by onClick and consumed at the start of updateScene, so the state change happens during
	 * the next frame update rather than inside touch handling.
	 */
	private GLButton pushedButton = null;
	
    private Data gameData;
    
    private GsMainMenu gsMainMenu;
    private Texture2D background;
    
    private Rectangle rect;
    private Rectangle rewardBackgroundRect;
    
    private GLButton buttonBack;
    
    private GLScrollBar verScrollBar;

    // rewards
    private GLRewardWidget rewardAddTorpedo;
    private GLRewardWidget rewardAddLife;
    private GLRewardWidget rewardAddEnemy;
    private GLRewardWidget rewardLowerPenalty;
    private GLRewardWidget rewardMorePowerUps;
    private GLRewardWidget rewardSmallerPlayer;
    private GLRewardWidget rewardPlayerVelocity;
    private GLRewardWidget rewardPlayerTorpedoVelocity;
    private GLRewardWidget rewardPlayerReload;
    private GLRewardWidget rewardEnemyVelocity;
    private GLRewardWidget rewardEnemyTorpedoVelocity;
    private GLRewardWidget rewardEnemyShotRate;
    
    /**
     * Starts at 0, so the first purchase attempt always passes the delay check.
     */
    private long lastBuyTime;
    
	public GsRewards(Context ctx, GameLoop gLoop, Data data, Texture2D gsBackground)
	{
		super(ctx, gLoop);
		
		gameData = data;
		
		background = gsBackground;

		// Text size, colour and bold flag are changed repeatedly in initialize; these are only the
		// starting values.
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(22);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
		mLabelPaint.setFakeBoldText(false);

		// Overlay one pixel larger than the screen on every side, so the dimming over the
		// background leaves no uncovered edge.
		rect = new Rectangle(-1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2);
		rect.setBodyColor(0x00,  0x00, 0x00, 0xC000);

		rewardBackgroundRect = new Rectangle(0, YPOS_REWARDPTS - 37, Config.DESIRED_WIDTH, 70);
		rewardBackgroundRect.setBodyColor(0x00, 0x00, 0x00, 0xB000);

		// The scroll position is added to the list's base y in updateScene, so the max value
		// bounds how far the list can move.
		verScrollBar = new GLScrollBar(
			476, 5,			// pos
			310,			// height
			1090,			// max
			GLScrollBar.MODE_VERTICAL);	// mode
	}
 
	@Override
	public void onActivate(GL10 gl)
	{
		// Each visit starts at the top of the list, with Back released and the default hint shown
		// again, even if the purchase limit was hit earlier.
		verScrollBar.setScrollPos(0);

    	buttonBack.unPush();
    	
    	labelSecondLine = labelCollectRewardPoints;
	}

	@Override
	public void onDeactivate(GL10 gl)
	{
		// Writes the changed point total and reward levels to storage when the screen is left.
		gameData.save();
	}

	@Override
	public final void updateScene(GL10 gl)
	{
		// pushedButton is cleared so the switch to the main menu is requested only once.
		if (pushedButton==buttonBack) {gameLoop.setGameState(gsMainMenu);pushedButton=null;}
		
		Renderable.RenderList rq = Renderable.renderQ;

		rq.addToRenderQ(background, 0, 0, 0);
		rq.addToRenderQ(rect, 0, 0, 0);
		
		// Widget positions are found by subtracting gaps from this base. With scroll 0 the widgets
		// sit at y 210, 140, 70, 0, -70, -140, then -240, -310, -380, then -480, -550, -620, and
		// Back sits at -755.
		int ypos = verScrollBar.getScrollPos() + 280;
		
		int rewardPoints = gameData.rewardPoints;
		
		// Faces are refreshed from the stored levels every frame, so a purchase is reflected on
		// the next frame without extra bookkeeping.
		rewardAddTorpedo.setFace(gameData.rewardAddTorpedo, rewardPoints);
		rewardAddLife.setFace(gameData.rewardAddLife, rewardPoints);
		rewardAddEnemy.setFace(gameData.rewardAddEnemy, rewardPoints);
		rewardLowerPenalty.setFace(gameData.rewardLowerPenalty, rewardPoints);
		rewardMorePowerUps.setFace(gameData.rewardMorePowerUps, rewardPoints);
		rewardSmallerPlayer.setFace(gameData.rewardSmallerPlayer, rewardPoints);
		
		rewardPlayerVelocity.setFace(gameData.rewardPlayerVelocity, rewardPoints);
		rewardPlayerTorpedoVelocity.setFace(gameData.rewardPlayerTorpedoVelocity, rewardPoints);
		rewardPlayerReload.setFace(gameData.rewardPlayerReload, rewardPoints);
		
		rewardEnemyVelocity.setFace(gameData.rewardEnemyVelocity, rewardPoints);
		rewardEnemyTorpedoVelocity.setFace(gameData.rewardEnemyTorpedoVelocity, rewardPoints);
		rewardEnemyShotRate.setFace(gameData.rewardEnemyShotRate, rewardPoints);

		ypos -= YSPACELIST;
		ypos -= YSPACELIST;
		rq.addToRenderQ(rewardAddTorpedo, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardAddLife, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardAddEnemy, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardLowerPenalty, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardMorePowerUps, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardSmallerPlayer, ICONX, ypos, 0);
		ypos -= REWARDGAP + YSPACE;
		rq.addToRenderQ(rewardPlayerVelocity, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardPlayerTorpedoVelocity, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardPlayerReload, ICONX, ypos, 0);
		ypos -= REWARDGAP + YSPACE;
		rq.addToRenderQ(rewardEnemyVelocity, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardEnemyTorpedoVelocity, ICONX, ypos, 0);
		ypos -= REWARDGAP;
		rq.addToRenderQ(rewardEnemyShotRate, ICONX, ypos, 0);
		
		int y = ypos - REWARDGAP - YSPACE - YSPACELIST;
		
		buttonBack.setPos(ICONX, y);
		buttonBack.addToRenderQ();

		rq.addToRenderQ(verScrollBar, 0, 0, 0);

		mNumericSprite.setValue(rewardPoints);

		// center the reward points text in the middle of the screen
		int w = (int)(mLabels.getWidth(labelYouHave) + 
				mLabels.getWidth(labelRewardPoints));
		w += mNumericSprite.getWidth();

		int x = (Config.DESIRED_WIDTH - w) >> 1;
		rq.addToRenderQ(rewardBackgroundRect, 0, 0, 0);

		rq.addToRenderQ(mLabels, x, YPOS_REWARDPTS, labelYouHave);
        x += mLabels.getWidth(labelYouHave) ;
        // The number is drawn directly between the two queued labels, using the running x.
        mNumericSprite.draw(x, YPOS_REWARDPTS);
        x += mNumericSprite.getWidth();
        rq.addToRenderQ(mLabels, x, YPOS_REWARDPTS, labelRewardPoints);
       
        // The hint line is centred on its own width, 22 units below the points line.
        x = (int)((Config.DESIRED_WIDTH - mLabels.getWidth(labelSecondLine)) / 2);
        rq.addToRenderQ(mLabels, x, YPOS_REWARDPTS - 22, labelSecondLine);
	}
	
	@Override
	public final void initialize(GL10 gl)
	{
       	// On re-initialisation the existing label set and digit sprite are shut down and reused;
       	// on the first call they are created.
       	if (mLabels != null) {mLabels.shutdown(gl);} else {mLabels = new LabelMaker(true, 512, 512);}
       	if (mNumericSprite != null) {mNumericSprite.shutdown(gl);} else {mNumericSprite = new NumericSprite();}
       	
   		// Every mLabels.add, including those inside the widget factories, must happen between
   		// beginAdding and endAdding.
   		mLabels.beginAdding(gl);
       	mLabelPaint.setTextSize(18);
		
		labelLevel1 = mLabels.add(gl, "[Level: 1 Points: " + PRICE_LVL1 + "]", mLabelPaint);
		labelLevel2 = mLabels.add(gl, "[Level: 2 Points: " + PRICE_LVL2 + "]", mLabelPaint);
		labelLevel3 = mLabels.add(gl, "[Level: 3 Points: " + PRICE_LVL3 + "]", mLabelPaint);
		// The price shown is PRICE_HIGH, which matches the price given to the first face in
		// createExpensiveRewardWidget.
		labelLevelHi= mLabels.add(gl, "[Level: 1 Points: " + PRICE_HIGH + "]", mLabelPaint);
		labelLastLevel1 = mLabels.add(gl, "[Level: 1/1 - Sold Out!]", mLabelPaint);
		labelLastLevel3 = mLabels.add(gl, "[Level: 3/3 - Sold Out!]", mLabelPaint);
	
		labelCollectRewardPoints = mLabels.add(gl, "Collect reward points by playing the game!", mLabelPaint);
		// Only the upgrade hint is white; the default colour is restored straight after.
		mLabelPaint.setARGB(0xff, 0xff, 0xff, 0xff);
		labelWantMoreRewards = mLabels.add(gl, "Please upgrade to the full version to get more rewards.", mLabelPaint);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);

		mLabelPaint.setTextSize(22);
		mLabelPaint.setFakeBoldText(true);
		mNumericSprite.initialize(gl, mLabelPaint);
		labelYouHave = mLabels.add(gl, "You have ", mLabelPaint);
		labelRewardPoints = mLabels.add(gl, " reward points", mLabelPaint);
		labelUpgradeUp = mLabels.add(gl, "Upgrade", mLabelPaint);
		mLabelPaint.setFakeBoldText(false);
		mLabelPaint.setARGB(0xcc, 0xff, 0xcc, 0x66);
		labelUpgradeDown = mLabels.add(gl, "Upgrade", mLabelPaint);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
		mLabelPaint.setFakeBoldText(true);

		mLabelPaint.setTextSize(18);
		// These 18-point ids replace the 22-point Upgrade ids assigned above, so every reward
		// button uses the 18-point text.
		labelUpgradeUp = mLabels.add(gl, "Upgrade", mLabelPaint);
		mLabelPaint.setARGB(0xcc, 0xff, 0xcc, 0x66);
		labelUpgradeDown = mLabels.add(gl, "Upgrade", mLabelPaint);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);

		mLabelPaint.setTextSize(22);
		labelPlus10Percent = mLabels.add(gl, " +10%", mLabelPaint);
		labelPlus20Percent = mLabels.add(gl, " +20%", mLabelPaint);
		labelPlus30Percent = mLabels.add(gl, " +30%", mLabelPaint);
		labelMinus10Percent = mLabels.add(gl, " -10%", mLabelPaint);
		labelMinus20Percent = mLabels.add(gl, " -20%", mLabelPaint);
		labelMinus30Percent = mLabels.add(gl, " -30%", mLabelPaint);
		
		// Must come after the level and sold-out labels above, because the factories reference
		// their ids.
		rewardAddTorpedo = createExpensiveRewardWidget(gl, "+1 torpedo");
		rewardAddLife = createExpensiveRewardWidget(gl, "+1 life");
		rewardAddEnemy = createExpensiveRewardWidget(gl, "Allow +1 crossing enemy");
		rewardLowerPenalty = createExpensiveRewardWidget(gl, "Crossing enemy penalty -1");
		rewardMorePowerUps = createExpensiveRewardWidget(gl, "Spawn more power-ups");
		rewardSmallerPlayer = createExpensiveRewardWidget(gl, "Smaller submarine");

		// The third argument chooses the plus or minus percentage labels for each level's summary.
		rewardPlayerVelocity = create3LevelRewardWidget(gl, "Player velocity", true);
		rewardPlayerTorpedoVelocity = create3LevelRewardWidget(gl, "Faster torpedo velocity", true);
		rewardPlayerReload = create3LevelRewardWidget(gl, "Fater torpedo reload", true);
		
		rewardEnemyVelocity = create3LevelRewardWidget(gl, "Enemy velocity", false);
		rewardEnemyTorpedoVelocity = create3LevelRewardWidget(gl, "Enemy torpedo velocity", false);
		rewardEnemyShotRate = create3LevelRewardWidget(gl, "Enemy fire rate", false);

		mLabelPaint.setTextSize(17);
		mLabelPaint.setFakeBoldText(true);
		labelBackUp = mLabels.add(gl, "Back", mLabelPaint);
		mLabelPaint.setARGB(0xcc, 0xff, 0xcc, 0x66);
		labelBackDown = mLabels.add(gl, "Back", mLabelPaint);
		mLabelPaint.setARGB(0xff, 0xff, 0xcc, 0x66);
		mLabels.endAdding(gl);
		
        // Created after endAdding, with a placeholder position; updateScene moves it below the
        // list every frame.
        buttonBack = new GLButton(0, 0, 95, 50);
        buttonBack.setTexture(mLabels, labelBackUp, labelBackDown);
        buttonBack.setBodyColor(0xffffff50, 0xffffff40);
        buttonBack.setBorderColor(0xffffffff, 0xffffff80);
        buttonBack.setOnClickListener(this);
	}
	
	public final void setGameStates(GsMainMenu mainMenu) 
	{
		gsMainMenu = mainMenu;
	}
    
    @Override
    public final boolean handleKeyEvent(KeyEvent event)
    {
    	// Any key release returns to the main menu, and every key event is reported as handled.
    	if (event.getAction()==KeyEvent.ACTION_UP) gameLoop.setGameState(gsMainMenu);
    	return true;
    }
    
    @Override
    public final boolean handleTouchEvent(MotionEvent event)
    {
    	// Touch releases in the top 75 pixels are swallowed before any widget sees them.
    	if (event.getY()<75 && event.getAction()==MotionEvent.ACTION_UP) return true;
    	
    	// The || chain stops at the first widget that handles the event, so at most one widget
    	// reacts to it.
    	if (
    		buttonBack.handleMotionEvent(event)
    		|| rewardAddTorpedo.handleMotionEvent(event)
    		|| rewardAddLife.handleMotionEvent(event)
    		|| rewardAddEnemy.handleMotionEvent(event)
    		|| rewardLowerPenalty.handleMotionEvent(event)
    		|| rewardMorePowerUps.handleMotionEvent(event)
    		|| rewardSmallerPlayer.handleMotionEvent(event)
    		
    		|| rewardPlayerVelocity.handleMotionEvent(event) 
    		|| rewardPlayerTorpedoVelocity.handleMotionEvent(event) 
    		|| rewardPlayerReload.handleMotionEvent(event) 
    		
    		|| rewardEnemyVelocity.handleMotionEvent(event) 
    		|| rewardEnemyTorpedoVelocity.handleMotionEvent(event) 
    		|| rewardEnemyShotRate.handleMotionEvent(event) 
		)
    		return true;
    		
    	// The scroll bar gets only the events that no button or widget took.
    	verScrollBar.onTouchEvent(event);
    	
    	return true;
    }

	@Override
	public final void onClick(GLWidgetBase button, int pos)
	{
		// Only Back is recorded, and the pos argument is not used.
		if (button == buttonBack) pushedButton = buttonBack;
	}

	@Override
	public void onRewardSelected(GLRewardWidget widget)
	{
		// avoid too fast buy touches
		long thisTime = System.currentTimeMillis();
		// Math.abs keeps a clock change from blocking purchases indefinitely; lastBuyTime is
		// updated even when the purchase is then refused.
		long delayTime = Math.abs(thisTime - lastBuyTime);
		if (delayTime < BUYDELAY) return;
		lastBuyTime = thisTime;
		
    	// Checked before the price, so once the limit is reached the hint changes even if the
    	// player could not afford the reward anyway.
    	if (!isRewardAllowed()) return;
    	
		int price = widget.getPrice();
	
		// Too few points leaves both the points and the levels unchanged.
		if (gameData.rewardPoints < price) return;
		
		// The points are deducted first, then the counter of the matching widget is raised by one.
		gameData.rewardPoints -= price;
		
		if (widget == rewardAddTorpedo) gameData.rewardAddTorpedo += 1;
		else if (widget == rewardAddLife) gameData.rewardAddLife += 1;
		else if (widget == rewardAddEnemy) gameData.rewardAddEnemy += 1;
		else if (widget == rewardLowerPenalty) gameData.rewardLowerPenalty += 1;
		else if (widget == rewardMorePowerUps) gameData.rewardMorePowerUps += 1;
		else if (widget == rewardSmallerPlayer) gameData.rewardSmallerPlayer += 1;
		else if (widget == rewardPlayerVelocity) gameData.rewardPlayerVelocity += 1;
		else if (widget == rewardPlayerTorpedoVelocity) gameData.rewardPlayerTorpedoVelocity += 1;
		else if (widget == rewardPlayerReload) gameData.rewardPlayerReload += 1;
		else if (widget == rewardEnemyVelocity) gameData.rewardEnemyVelocity += 1;
		else if (widget == rewardEnemyTorpedoVelocity) gameData.rewardEnemyTorpedoVelocity += 1;
		else if (widget == rewardEnemyShotRate) gameData.rewardEnemyShotRate += 1;
	}
	
	/**
	 * Adds up all twelve reward counters, so the limit covers the total number of purchases, not
	 * each reward. For example, counters 1, 2 and 0 give 3, which blocks further buys and switches
	 * the hint line.
	 */
	private boolean isRewardAllowed() 
	{
		int cnt = 0;
		
		cnt += gameData.rewardAddTorpedo;
		cnt += gameData.rewardAddLife;
		cnt += gameData.rewardAddEnemy;
		cnt += gameData.rewardLowerPenalty;
		cnt += gameData.rewardMorePowerUps;
		cnt += gameData.rewardSmallerPlayer;
		cnt += gameData.rewardPlayerVelocity;
		cnt += gameData.rewardPlayerTorpedoVelocity;
		cnt += gameData.rewardPlayerReload;
		cnt += gameData.rewardEnemyVelocity;
		cnt += gameData.rewardEnemyTorpedoVelocity;
		cnt += gameData.rewardEnemyShotRate;
		
		if (cnt >= 3) 
		{
			labelSecondLine = labelWantMoreRewards;
			return false;
		}
		
		return true;
	}

	/**
	 * Builds a two-face widget: face 0 sells the single level at PRICE_HIGH, and face 1 is the
	 * sold-out face with price 0. Both faces share one summary label.
	 */
	private GLRewardWidget createExpensiveRewardWidget(GL10 gl, String label)
	{
		GLRewardWidget retVal = new GLRewardWidget(2, this);
		
		GLButton button = retVal.getButton();
		
		button.setTexture(mLabels, labelUpgradeUp, labelUpgradeDown);
		button.setBodyColor(0xffffff50, 0xffffff40);
		button.setBorderColor(0xffffffff, 0xffffff80);
    	
    	// The caption is rendered with whatever paint state initialize has at this point, which is
    	// 22-point text.
    	int labelId = mLabels.add(gl, label, mLabelPaint);
    	
    	ComposedLabel summaryLabel = new ComposedLabel(1);
    	summaryLabel.appendLabel(mLabels, labelId, 0, 0);
    	
    	ComposedLabel priceLabel = new ComposedLabel(1);
    	priceLabel.appendLabel(mLabels, labelLevelHi, 0, 0);
		
    	retVal.appendFace(summaryLabel, priceLabel, PRICE_HIGH);
    	
    	priceLabel = new ComposedLabel(1);
    	priceLabel.appendLabel(mLabels, labelLastLevel1, 0, 0);
    	
    	retVal.appendFace(summaryLabel, priceLabel, 0);

		return retVal;
	}

	/**
	 * Builds a four-face widget: three priced levels with rising percentages, then a sold-out
	 * face.
	 */
	private GLRewardWidget create3LevelRewardWidget(GL10 gl,  String label, boolean plus)
	{
		GLRewardWidget retVal = new GLRewardWidget(4, this);
		
		GLButton button = retVal.getButton();
		
		button.setTexture(mLabels, labelUpgradeUp, labelUpgradeDown);
		button.setBodyColor(0xffffff50, 0xffffff40);
		button.setBorderColor(0xffffffff, 0xffffff80);
    	
    	int labelId = mLabels.add(gl, label, mLabelPaint);
    	
    	ComposedLabel summaryLabel = new ComposedLabel(2);
    	summaryLabel.appendLabel(mLabels, labelId, 0, 0);
		if (plus) summaryLabel.appendLabel(mLabels, labelPlus10Percent, 0, 0);
    	else summaryLabel.appendLabel(mLabels, labelMinus10Percent, 0, 0);
		
    	ComposedLabel priceLabel = new ComposedLabel(1);
    	priceLabel.appendLabel(mLabels, labelLevel1, 0, 0);
		
    	retVal.appendFace(summaryLabel, priceLabel, PRICE_LVL1);
    	
    	// Level 2
    	summaryLabel = new ComposedLabel(2);
    	summaryLabel.appendLabel(mLabels, labelId, 0, 0);
		if (plus) summaryLabel.appendLabel(mLabels, labelPlus20Percent, 0, 0);
    	else summaryLabel.appendLabel(mLabels, labelMinus20Percent, 0, 0);
		
    	priceLabel = new ComposedLabel(1);
    	priceLabel.appendLabel(mLabels, labelLevel2, 0, 0);
		
    	retVal.appendFace(summaryLabel, priceLabel, PRICE_LVL2);
    	
    	// Level 3
    	summaryLabel = new ComposedLabel(2);
    	summaryLabel.appendLabel(mLabels, labelId, 0, 0);
		if (plus) summaryLabel.appendLabel(mLabels, labelPlus30Percent, 0, 0);
    	else summaryLabel.appendLabel(mLabels, labelMinus30Percent, 0, 0);
		
    	priceLabel = new ComposedLabel(1);
    	priceLabel.appendLabel(mLabels, labelLevel3, 0, 0);
		
    	retVal.appendFace(summaryLabel, priceLabel, PRICE_LVL3);
    	
    	// The sold-out face reuses the level-3 summary, so the final percentage stays visible
    	// after the last purchase.
    	priceLabel = new ComposedLabel(1);
    	priceLabel.appendLabel(mLabels, labelLastLevel3, 0, 0);
    	
    	retVal.appendFace(summaryLabel, priceLabel, 0);
		
		return retVal;
	}


}
