/*
 * Runs the level-select map screen, where nine MapButton widgets sit over one map texture and each
 * shows an icon for its state. A tap goes from handleTouchEvent through
 * MapButton.handleMotionEvent, which calls back onClick to store pushedButton and records
 * selectedBackground. The next updateScene turns that button into a level number, hands it with
 * nextLevel to GsPlay and switches the game loop to it. onNewGame and onLevelFinished move button
 * states between unknown, unavailable, selectable and finished to unlock further levels.
 * setGameStates must run before onActivate or any touch, and initialize must run before onNewGame,
 * because the buttons are only created there.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.game.SoundManager;
import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLClickListener;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

/**
 * Gamestate - map
 * 
 */
public class GsMap
	extends
		GameState
	implements
		GLClickListener
{

	/**
	 * Index 1–9 of the button last accepted by handleTouchEvent; stays 0 until one is accepted.
	 * onLevelFinished marks the button with this index as finished.
	 */
	private int		selectedBackground;
	/**
	 * Set by onClick and read by updateScene to start a level; it is cleared only in onActivate,
	 * so a click from an earlier visit does not restart a level.
	 */
	private MapButton	pushedButton		= null;
	/**
	 * Set when all nine buttons are finished at once; it blocks the partial unlocks of levels 7, 8
	 * and 9 in enableFinalBackgrounds and is cleared only by onNewGame.
	 */
	private boolean	bAllLevelsFinished;

	/**
	 * onNewGame reads its finishedLevel4..9 flags to choose between the grey and the unknown icon.
	 */
	private Data	gameData;

	/**
	 * A 48x48 map marker that draws an icon for its state and reports a tap to its listener only
	 * while selectable. It uses the outer soundManager, so setGameStates must have run before it
	 * receives touches.
	 */
	public class MapButton
		extends
			GLWidgetBase
		implements
			Renderable.iRenderer
	{

		private GLClickListener	clickListener;

		/**
		 * Only STATE_SELECTABLE accepts touches; the other three choose which icon render draws.
		 */
		public static final int	STATE_SELECTABLE	= 1;
		public static final int	STATE_FINISHED		= 2;
		public static final int	STATE_UNKNOWN		= 3;
		public static final int	STATE_UNAVAILABLE	= 4;

		/**
		 * New buttons start unknown until onNewGame assigns their real state.
		 */
		public int				state				= STATE_UNKNOWN;
		private Texture2D		texture2D;
		/**
		 * Sub-texture ids returned by createSubTextures in initialize and passed back to
		 * Texture2D.render.
		 */
		private int				iconUnknown;
		private int				iconGray;
		private int				iconFinished;

		// Anti multiple click stuff
		private long			lastClickTime;

		public MapButton(int x, int y, int width, int height, GLClickListener cl)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			clickListener = cl;
		}

		/**
		 * Must be called before render, which uses texture2D for every state except selectable.
		 */
		public void setData(Texture2D tex, int unknown, int gray, int finished)
		{
			texture2D = tex;
			iconUnknown = unknown;
			iconGray = gray;
			iconFinished = finished;
		}

		public void setState(int s)
		{
			state = s;
		}

		public int getState()
		{
			return state;
		}

		public final void updateSelectionCursor()
		{}

		@Override
		public void onDeinit(GL10 gl)
		{}

		@Override
		public void onInit(GL10 gl)
		{}

		/**
		 * Draws at the button's own x and y and ignores xPos, yPos and subTexId. A selectable
		 * button draws nothing, so only the map beneath shows at its place.
		 */
		@Override
		public void render(GL10 gl, int xPos, int yPos, int subTexId)
		{

			if (STATE_SELECTABLE == state)
			{
				// draw nothing
			}
			else if (STATE_FINISHED == state)
			{
				texture2D.render(gl, x, y, iconFinished);
			}
			else if (STATE_UNKNOWN == state)
			{
				texture2D.render(gl, x, y, iconUnknown);
			}
			else if (STATE_UNAVAILABLE == state)
			{
				texture2D.render(gl, x, y, iconGray);
			}

		}

		/**
		 * Returns true only when the tap was accepted and the listener was called.
		 */
		public final boolean handleMotionEvent(MotionEvent event)
		{
			if (state != STATE_SELECTABLE) { return false; }

			boolean bHandled = false;

			int xPos = (int) (event.getX());
			int yPos = (int) (event.getY());

			switch (event.getAction())
			{

			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
				if (isInside(xPos, yPos))
				{
					// is this a real double-tap attempt?
					long thisClickTime;

					thisClickTime = System.currentTimeMillis();

					// Debounce: a tap is accepted only if more than 1000 ms passed since the last
					// accepted one. One tap sends DOWN, then UP, inside the button; with DOWN at
					// 5000 ms accepted, UP at 5150 ms gives 150, not over 1000, so the level is
					// not started twice. lastClickTime starts at 0, so the first tap passes.
					if (thisClickTime - lastClickTime > 1000)
					{
						lastClickTime = thisClickTime;
						soundManager.playSoundFx(SoundManager.FX_MENUITEMSELECTED);
						// FIRE_UP is passed for MOVE, DOWN and UP alike.
						clickListener.onClick(this, GLClickListener.FIRE_UP);

						bHandled = true;
					}

				}

				break;
			}

			// Also false for a press outside the button or inside the debounce window, so
			// handleTouchEvent goes on to the next button.
			return bHandled;
		}
	}

	/**
	 * Set by setGameStates; used by button taps and by onActivate.
	 */
	private SoundManager	soundManager;

	// Rendering
	private Texture2D		background;

	// Buttons
	private MapButton		buttonLvl1;
	private MapButton		buttonLvl2;
	private MapButton		buttonLvl3;
	private MapButton		buttonLvl4;
	private MapButton		buttonLvl5;
	private MapButton		buttonLvl6;
	private MapButton		buttonLvl7;
	private MapButton		buttonLvl8;
	private MapButton		buttonLvl9;

	private int				iconGrayLvl1;
	private int				iconGrayLvl2;
	private int				iconGrayLvl3;
	private int				iconGrayLvl4;
	private int				iconGrayLvl5;
	private int				iconGrayLvl6;
	private int				iconGrayLvl7;
	private int				iconGrayLvl8;
	private int				iconGrayLvl9;
	private int				iconUnknown;
	private int				iconFinished;

	private GsMainMenu		gsMainMenu;
	private GsPlay			gsPlay;

	/**
	 * Starts at 1 in onNewGame and grows by one with each onLevelFinished; passed to
	 * GsPlay.onNewLevel together with the button index.
	 */
	private int				nextLevel;

	// Labels
	private LabelMaker		mLabels;
	/**
	 * The constructor sets a text size of 17f, and initialize later changes it to 12f.
	 */
	private Paint			mLabelPaint;

	/**
	 * Only prepares the label paint and the data reference; textures and buttons wait for
	 * initialize, which needs a GL10.
	 */
	public GsMap(Context c, GameLoop loop)
	{
		super(c, loop);

		mLabelPaint = new Paint();

		mLabelPaint.setTextSize(17f);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setFakeBoldText(true);

		// Get game data
		gameData = Data.getInstance();
	}

	@Override
	public final void updateScene(GL10 gl)
	{
		// Update states
		if (null != pushedButton)
		{
			int level;

			// Maps button identity to its 1–9 index. The fallback 1 covers a pushedButton that is
			// none of the nine current objects.
			if (buttonLvl1 == pushedButton)
			{
				level = 1;
			}
			else if (buttonLvl2 == pushedButton)
			{
				level = 2;
			}
			else if (buttonLvl3 == pushedButton)
			{
				level = 3;
			}
			else if (buttonLvl4 == pushedButton)
			{
				level = 4;
			}
			else if (buttonLvl5 == pushedButton)
			{
				level = 5;
			}
			else if (buttonLvl6 == pushedButton)
			{
				level = 6;
			}
			else if (buttonLvl7 == pushedButton)
			{
				level = 7;
			}
			else if (buttonLvl8 == pushedButton)
			{
				level = 8;
			}
			else if (buttonLvl9 == pushedButton)
			{
				level = 9;
			}
			else
			{
				// Invalid level!
				level = 1;
			}

			// nextLevel goes as the second argument and the chosen button's index as the third.
			// pushedButton is not cleared here.
			gsPlay.onNewLevel(gameLoop.getGLContext(), nextLevel, level);

			// Set new game state
			gameLoop.setGameState(gsPlay);
		}

		// Render everything
		Renderable.RenderList rq = Renderable.renderQ;

		// The background is queued before the buttons. Every button is queued, even selectable
		// ones that draw nothing, and offsets are 0 because MapButton.render uses its own
		// position.
		rq.addToRenderQ(background, 0, 0, 0);
		rq.addToRenderQ(buttonLvl1, 0, 0, 0);
		rq.addToRenderQ(buttonLvl2, 0, 0, 0);
		rq.addToRenderQ(buttonLvl3, 0, 0, 0);
		rq.addToRenderQ(buttonLvl4, 0, 0, 0);
		rq.addToRenderQ(buttonLvl5, 0, 0, 0);
		rq.addToRenderQ(buttonLvl6, 0, 0, 0);
		rq.addToRenderQ(buttonLvl7, 0, 0, 0);
		rq.addToRenderQ(buttonLvl8, 0, 0, 0);
		rq.addToRenderQ(buttonLvl9, 0, 0, 0);
	}

	@Override
	public final void initialize(GL10 gl)
	{
		// The map is the 480x320 region at the top left of the bitmap; the icons are 48x48 cells
		// cut from rows at y 336 and y 400 of the same bitmap.
		final int tileWidth = 480;
		final int tileHeight = 320;

		final int iconWidth = 48;
		final int iconHeight = 48;

		// These become each MapButton's x and y; with the 48x48 size they define both where the
		// icon is drawn and the area that is hit-tested.
		final int level1X = 393;
		final int level1Y = 58;

		final int level2X = 362;
		final int level2Y = 186;

		final int level3X = 142;
		final int level3Y = 268;

		final int level4X = 80;
		final int level4Y = 96;

		final int level5X = 80;
		final int level5Y = 192;

		final int level6X = 257;
		final int level6Y = 196;

		final int level7X = 218;
		final int level7Y = 247;

		final int level8X = 120;
		final int level8Y = 32;

		final int level9X = 240;
		final int level9Y = 144;

		final int iconNbPerRow = 1;

		final int iconFinishedX = 128;
		final int iconFinishedY = 400;

		final int iconUnknownX = 64;
		final int iconUnknownY = 400;

		final int iconGrayLvl1X = 0;
		final int iconGrayLvl1Y = 400;

		final int iconGrayLvl2X = 448;
		final int iconGrayLvl2Y = 336;

		final int iconGrayLvl3X = 192;
		final int iconGrayLvl3Y = 336;

		final int iconGrayLvl4X = 64;
		final int iconGrayLvl4Y = 336;

		final int iconGrayLvl5X = 128;
		final int iconGrayLvl5Y = 336;

		final int iconGrayLvl6X = 320;
		final int iconGrayLvl6Y = 336;

		final int iconGrayLvl7X = 256;
		final int iconGrayLvl7Y = 336;

		final int iconGrayLvl8X = 0;
		final int iconGrayLvl8Y = 336;

		final int iconGrayLvl9X = 384;
		final int iconGrayLvl9Y = 336;

		background = new Texture2D(gl, loadBitmap(R.drawable.map));
		// The map region is made first on the shared texture; each later createSubTextures call
		// returns the id of the region it made.
		background.createSubTextures(0, 0, tileWidth, tileHeight, iconNbPerRow);

		//
		// Labels
		//
		if (null != mLabels)
		{
			mLabels.shutdown(gl);
		}
		else
		{
			mLabels = new LabelMaker(true, 256, 128);
		}

		mLabels.beginAdding(gl);

		mLabelPaint.setARGB(255, 255, 204, 102);
		mLabelPaint.setARGB(192, 255, 204, 102);

		mLabelPaint.setTextSize(12f);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setFakeBoldText(true);

		mLabels.endAdding(gl);

		// Stored in fields so that setData can share the finished and unknown icons across all
		// nine buttons, while each button gets its own grey icon.
		iconFinished = background.createSubTextures(iconFinishedX, iconFinishedY, iconWidth, iconHeight, iconNbPerRow);
		iconUnknown = background.createSubTextures(iconUnknownX, iconUnknownY, iconWidth, iconHeight, iconNbPerRow);

		iconGrayLvl1 = background.createSubTextures(iconGrayLvl1X, iconGrayLvl1Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl2 = background.createSubTextures(iconGrayLvl2X, iconGrayLvl2Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl3 = background.createSubTextures(iconGrayLvl3X, iconGrayLvl3Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl4 = background.createSubTextures(iconGrayLvl4X, iconGrayLvl4Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl5 = background.createSubTextures(iconGrayLvl5X, iconGrayLvl5Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl6 = background.createSubTextures(iconGrayLvl6X, iconGrayLvl6Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl7 = background.createSubTextures(iconGrayLvl7X, iconGrayLvl7Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl8 = background.createSubTextures(iconGrayLvl8X, iconGrayLvl8Y, iconWidth, iconHeight, iconNbPerRow);
		iconGrayLvl9 = background.createSubTextures(iconGrayLvl9X, iconGrayLvl9Y, iconWidth, iconHeight, iconNbPerRow);

		// Buttons are rebuilt on every initialize, so they fall back to STATE_UNKNOWN and
		// onNewGame must run again before play.
		buttonLvl1 = new MapButton(level1X, level1Y, iconWidth, iconHeight, this);
		buttonLvl1.setData(background, iconUnknown, iconGrayLvl1, iconFinished);

		buttonLvl2 = new MapButton(level2X, level2Y, iconWidth, iconHeight, this);
		buttonLvl2.setData(background, iconUnknown, iconGrayLvl2, iconFinished);

		buttonLvl3 = new MapButton(level3X, level3Y, iconWidth, iconHeight, this);
		buttonLvl3.setData(background, iconUnknown, iconGrayLvl3, iconFinished);

		buttonLvl4 = new MapButton(level4X, level4Y, iconWidth, iconHeight, this);
		buttonLvl4.setData(background, iconUnknown, iconGrayLvl4, iconFinished);

		buttonLvl5 = new MapButton(level5X, level5Y, iconWidth, iconHeight, this);
		buttonLvl5.setData(background, iconUnknown, iconGrayLvl5, iconFinished);

		buttonLvl6 = new MapButton(level6X, level6Y, iconWidth, iconHeight, this);
		buttonLvl6.setData(background, iconUnknown, iconGrayLvl6, iconFinished);

		buttonLvl7 = new MapButton(level7X, level7Y, iconWidth, iconHeight, this);
		buttonLvl7.setData(background, iconUnknown, iconGrayLvl7, iconFinished);

		buttonLvl8 = new MapButton(level8X, level8Y, iconWidth, iconHeight, this);
		buttonLvl8.setData(background, iconUnknown, iconGrayLvl8, iconFinished);

		buttonLvl9 = new MapButton(level9X, level9Y, iconWidth, iconHeight, this);
		buttonLvl9.setData(background, iconUnknown, iconGrayLvl9, iconFinished);
	}

	/**
	 * Levels 1–3 always open. Levels 4–9 are grey if gameData says they were finished in an
	 * earlier game, otherwise unknown. For example, with only finishedLevel5 set, 5 is grey and 4
	 * and 6–9 show the unknown icon. enableNewBackground treats both states alike, so only the
	 * icon differs. Requires initialize first.
	 */
	public void onNewGame()
	{
		// Reset all states to default
		// Is also called if gamer selects main menu / new game
		buttonLvl1.setState(MapButton.STATE_SELECTABLE);
		buttonLvl2.setState(MapButton.STATE_SELECTABLE);
		buttonLvl3.setState(MapButton.STATE_SELECTABLE);

		// Levels that were not solved in previous gameplay have unknown state
		if (gameData.finishedLevel4)
		{
			buttonLvl4.setState(MapButton.STATE_UNAVAILABLE);
		}
		else
		{
			buttonLvl4.setState(MapButton.STATE_UNKNOWN);
		}

		if (gameData.finishedLevel5)
		{
			buttonLvl5.setState(MapButton.STATE_UNAVAILABLE);
		}
		else
		{
			buttonLvl5.setState(MapButton.STATE_UNKNOWN);
		}

		if (gameData.finishedLevel6)
		{
			buttonLvl6.setState(MapButton.STATE_UNAVAILABLE);
		}
		else
		{
			buttonLvl6.setState(MapButton.STATE_UNKNOWN);
		}

		if (gameData.finishedLevel7)
		{
			buttonLvl7.setState(MapButton.STATE_UNAVAILABLE);
		}
		else
		{
			buttonLvl7.setState(MapButton.STATE_UNKNOWN);
		}

		if (gameData.finishedLevel8)
		{
			buttonLvl8.setState(MapButton.STATE_UNAVAILABLE);
		}
		else
		{
			buttonLvl8.setState(MapButton.STATE_UNKNOWN);
		}

		if (gameData.finishedLevel9)
		{
			buttonLvl9.setState(MapButton.STATE_UNAVAILABLE);
		}
		else
		{
			buttonLvl9.setState(MapButton.STATE_UNKNOWN);
		}

		// Level 1 is default selection
		nextLevel = 1;

		// Clearing this makes the level 9 and level 7/8 unlocks in enableFinalBackgrounds possible
		// again.
		bAllLevelsFinished = false;
	}

	/**
	 * Marks the selected button finished, then opens the first of levels 4–6 in a preference order
	 * that depends on that button; if none can open, it falls back to enableFinalBackgrounds.
	 * nextLevel then increases by one. Example: level 1 finished, with 4 finished and 5 unknown,
	 * opens 5 and leaves 6 alone. If selectedBackground is still 0, only nextLevel changes.
	 */
	public void onLevelFinished()
	{
		if (1 == selectedBackground)
		{
			buttonLvl1.setState(MapButton.STATE_FINISHED);

			// Give some possible choices to gamer for next background
			if (!enableNewBackground(4))
			{
				if (!enableNewBackground(5))
				{
					if (!enableNewBackground(6))
					{
						// All unfinished / unknown valleys already done!
						enableFinalBackgrounds();
					}
				}
			}
		}
		else if (2 == selectedBackground)
		{
			buttonLvl2.setState(MapButton.STATE_FINISHED);

			// Give some possible choices to gamer for next background
			if (!enableNewBackground(5))
			{
				if (!enableNewBackground(6))
				{
					if (!enableNewBackground(4))
					{
						// All unfinished / unknown valleys already done!
						enableFinalBackgrounds();
					}
				}
			}
		}
		else if (3 == selectedBackground)
		{
			buttonLvl3.setState(MapButton.STATE_FINISHED);

			// Give some possible choices to gamer for next background
			if (!enableNewBackground(6))
			{
				if (!enableNewBackground(4))
				{
					if (!enableNewBackground(5))
					{
						// All unfinished / unknown valleys already done!
						enableFinalBackgrounds();
					}
				}
			}
		}
		else if (4 == selectedBackground)
		{
			buttonLvl4.setState(MapButton.STATE_FINISHED);

			// Give some possible choices to gamer for next background
			if (!enableNewBackground(5))
			{
				if (!enableNewBackground(6))
				{
					// No unknown / unfinished levels left
					// Make it superhard, then!
					enableFinalBackgrounds();
				}
			}
		}
		else if (5 == selectedBackground)
		{
			buttonLvl5.setState(MapButton.STATE_FINISHED);

			// Finishing 5 tries 4, then 6; finishing 6 tries 4, then 5.
			if (!enableNewBackground(4))
			{
				if (!enableNewBackground(6))
				{
					// No unknown / unfinished levels left
					// Make it superhard, then!
					enableFinalBackgrounds();
				}
			}
		}
		else if (6 == selectedBackground)
		{
			buttonLvl6.setState(MapButton.STATE_FINISHED);

			if (!enableNewBackground(4))
			{
				if (!enableNewBackground(5))
				{
					// No unknown / unfinished levels left
					// Make it superhard, then!
					enableFinalBackgrounds();
				}
			}
		}
		else if (7 == selectedBackground)
		{
			// Levels 7–9 never reopen 4–6; they only trigger the final checks.
			buttonLvl7.setState(MapButton.STATE_FINISHED);

			enableFinalBackgrounds();
		}
		else if (8 == selectedBackground)
		{
			buttonLvl8.setState(MapButton.STATE_FINISHED);

			enableFinalBackgrounds();
		}
		else if (9 == selectedBackground)
		{
			buttonLvl9.setState(MapButton.STATE_FINISHED);

			enableFinalBackgrounds();
		}

		// Next game will be on increased level
		nextLevel++;
	}

	/**
	 * Returns true only when it turned a grey or unknown button selectable. A button that is
	 * already selectable or finished returns false, so the caller tries the next one; values
	 * outside 1–9 also return false.
	 */
	private final boolean enableNewBackground(int newBackground)
	{
		MapButton button = null;

		//
		// Check, if there are still some ways
		//

		if (1 == newBackground)
		{
			button = buttonLvl1;
		}
		else if (2 == newBackground)
		{
			button = buttonLvl2;
		}
		else if (3 == newBackground)
		{
			button = buttonLvl3;
		}
		else if (4 == newBackground)
		{
			button = buttonLvl4;
		}
		else if (5 == newBackground)
		{
			button = buttonLvl5;
		}
		else if (6 == newBackground)
		{
			button = buttonLvl6;
		}
		else if (7 == newBackground)
		{
			button = buttonLvl7;
		}
		else if (8 == newBackground)
		{
			button = buttonLvl8;
		}
		else if (9 == newBackground)
		{
			button = buttonLvl9;
		}
		else
		{
			// Invalid new background...
			return false;
		}

		int state = button.getState();

		if ((MapButton.STATE_UNKNOWN == state) || (MapButton.STATE_UNAVAILABLE == state))
		{
			// Make the level-associated button selectable
			button.setState(MapButton.STATE_SELECTABLE);

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks three tiers from the most finished to the fewest: all nine finished reopens every
	 * level; 1–8 finished opens 9; 1–6 finished opens 7 and 8. The last two tiers are skipped once
	 * all levels have been finished. If fewer than 1–6 are finished, nothing changes.
	 */
	private final void enableFinalBackgrounds()
	{
		//
		// Check all this stuff for hardest possible levels..
		//

		if (MapButton.STATE_FINISHED == buttonLvl1.getState()
				&& MapButton.STATE_FINISHED == buttonLvl2.getState()
				&& MapButton.STATE_FINISHED == buttonLvl3.getState()
				&& MapButton.STATE_FINISHED == buttonLvl4.getState()
				&& MapButton.STATE_FINISHED == buttonLvl5.getState()
				&& MapButton.STATE_FINISHED == buttonLvl6.getState()
				&& MapButton.STATE_FINISHED == buttonLvl7.getState()
				&& MapButton.STATE_FINISHED == buttonLvl8.getState()
				&& MapButton.STATE_FINISHED == buttonLvl9.getState())
		{
			// Give very hardest ways if all others are finished
			bAllLevelsFinished = true;

			// After the reset, no button is finished, so later calls reach the lower tiers, but
			// bAllLevelsFinished keeps those tiers from acting.
			buttonLvl1.setState(MapButton.STATE_SELECTABLE);
			buttonLvl2.setState(MapButton.STATE_SELECTABLE);
			buttonLvl3.setState(MapButton.STATE_SELECTABLE);
			buttonLvl4.setState(MapButton.STATE_SELECTABLE);
			buttonLvl5.setState(MapButton.STATE_SELECTABLE);
			buttonLvl6.setState(MapButton.STATE_SELECTABLE);
			buttonLvl7.setState(MapButton.STATE_SELECTABLE);
			buttonLvl8.setState(MapButton.STATE_SELECTABLE);
			buttonLvl9.setState(MapButton.STATE_SELECTABLE);
		}
		else if (MapButton.STATE_FINISHED == buttonLvl1.getState()
				&& MapButton.STATE_FINISHED == buttonLvl2.getState()
				&& MapButton.STATE_FINISHED == buttonLvl3.getState()
				&& MapButton.STATE_FINISHED == buttonLvl4.getState()
				&& MapButton.STATE_FINISHED == buttonLvl5.getState()
				&& MapButton.STATE_FINISHED == buttonLvl6.getState()
				&& MapButton.STATE_FINISHED == buttonLvl7.getState()
				&& MapButton.STATE_FINISHED == buttonLvl8.getState())
		{
			// Give hardest way 9
			// But only if player has not ever won all levels
			if (!bAllLevelsFinished)
			{
				buttonLvl9.setState(MapButton.STATE_SELECTABLE);
			}
		}
		else if (MapButton.STATE_FINISHED == buttonLvl1.getState()
				&& MapButton.STATE_FINISHED == buttonLvl2.getState()
				&& MapButton.STATE_FINISHED == buttonLvl3.getState()
				&& MapButton.STATE_FINISHED == buttonLvl4.getState()
				&& MapButton.STATE_FINISHED == buttonLvl5.getState()
				&& MapButton.STATE_FINISHED == buttonLvl6.getState())
		{
			//
			// Obvious superhard areas
			//

			if (bAllLevelsFinished)
			{
				// nothing if all levels were finished at least ONCE
			}
			else
			{
				// 7 and 8 are opened together, and only when neither has been opened or finished;
				// if either is selectable or finished, nothing changes.
				int state7 = buttonLvl7.getState();
				int state8 = buttonLvl8.getState();

				if ((MapButton.STATE_UNKNOWN == state7 || MapButton.STATE_UNAVAILABLE == state7)
						&& (MapButton.STATE_UNKNOWN == state8 || MapButton.STATE_UNAVAILABLE == state8))
				{
					// Make all savereable / known places available again
					buttonLvl7.setState(MapButton.STATE_SELECTABLE);
					buttonLvl8.setState(MapButton.STATE_SELECTABLE);
				}
			}
		}
	}

	/**
	 * Each entry to the map starts the map music, forgets any earlier click and asks GsPlay to
	 * free its enemy lines; gsPlay must already be set.
	 */
	@Override
	public final void onActivate(GL10 gl)
	{
		soundManager.playMusic(R.raw.map, 0.25f);

		pushedButton = null;

		// Free enemy respawn lines
		gsPlay.freeEnemyLines();
	}

	/**
	 * Must be called before onActivate and before any touch, since both use these references.
	 */
	public final void setGameStates(SoundManager sm, GsMainMenu gsmm, GsPlay gsp)
	{
		soundManager = sm;
		gsMainMenu = gsmm;
		gsPlay = gsp;
	}

	@Override
	public final boolean handleKeyEvent(KeyEvent event)
	{
		boolean bDone = false;

		// Only the release of the back key returns to the main menu; every other key returns
		// false.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			gameLoop.setGameState(gsMainMenu);
			bDone = true;
		}

		return bDone;
	}

	/**
	 * Buttons are tried in order 1 to 9 and the chain stops at the first that accepts the tap. It
	 * always returns true, even when no button took the event.
	 */
	@Override
	public final boolean handleTouchEvent(MotionEvent event)
	{
		// Move everything into button-specific handlers
		if (buttonLvl1.handleMotionEvent(event))
		{
			selectedBackground = 1;
		}
		else if (buttonLvl2.handleMotionEvent(event))
		{
			selectedBackground = 2;
		}
		else if (buttonLvl3.handleMotionEvent(event))
		{
			selectedBackground = 3;
		}
		else if (buttonLvl4.handleMotionEvent(event))
		{
			selectedBackground = 4;
		}
		else if (buttonLvl5.handleMotionEvent(event))
		{
			selectedBackground = 5;
		}
		else if (buttonLvl6.handleMotionEvent(event))
		{
			selectedBackground = 6;
		}
		else if (buttonLvl7.handleMotionEvent(event))
		{
			selectedBackground = 7;
		}
		else if (buttonLvl8.handleMotionEvent(event))
		{
			selectedBackground = 8;
		}
		else if (buttonLvl9.handleMotionEvent(event))
		{
			selectedBackground = 9;
		}

		return true;
	}

	/**
	 * Returns 0 if no button has been accepted yet.
	 */
	public int getSelectedBackground()
	{
		return selectedBackground;
	}

	/**
	 * The cast holds because, in the code shown, only MapButtons are created with this object as
	 * their listener.
	 */
	@Override
	public final void onClick(GLWidgetBase widget, int buttonId)
	{
		// Only remember the pushed button here; the level switch
		// itself is done in the updateScene-method of this gamestate-object
		pushedButton = (MapButton) widget;
	}
}
