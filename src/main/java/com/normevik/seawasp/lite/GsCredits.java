/*
 * Draws a scrollable screen that thanks the player, lists upgrade advantages and credits, and
 * offers Back and Upgrade buttons. initialize builds the icon sub-textures, all text labels and
 * both buttons, so it must run before onActivate or updateScene use the buttons. Touch input goes
 * first to the buttons and then to the vertical scroll bar. onClick only records which button was
 * pressed, and the next updateScene acts on it: Back switches to the main menu state given by
 * setGameStates, and Upgrade opens a store search. Each frame updateScene queues every element
 * from the top downward, offset by the scroll position.
 */
package com.normevik.seawasp.lite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.normevik.seawasp.lite.gameengine.GameLoop;
import com.normevik.seawasp.lite.gameengine.GameState;
import com.normevik.seawasp.lite.gfxengine.LabelMaker;
import com.normevik.seawasp.lite.gfxengine.Rectangle;
import com.normevik.seawasp.lite.gfxengine.Renderable;
import com.normevik.seawasp.lite.gfxengine.Texture2D;
import com.normevik.seawasp.lite.gfxwidgets.GLButton;
import com.normevik.seawasp.lite.gfxwidgets.GLClickListener;
import com.normevik.seawasp.lite.gfxwidgets.GLScrollBar;
import com.normevik.seawasp.lite.gfxwidgets.GLWidgetBase;

import javax.microedition.khronos.opengles.GL10;

/**
 * Also acts as the click listener for both of its own buttons.
 */
public class GsCredits extends GameState implements GLClickListener {
	// Screen width
	private static final int SCREENW = 480;

	// Buttons
	private final static int BUTTONWIDTH = 95;
	private final static int BUTTONHEIGHT = 50;

	// Textures
	private int iconCup1;
	private int iconCup2;
	private int iconCup3;

	// Labels
	private int labelBackUp;
	private int labelBackDown;
	private int labelUpgradeUp;
	private int labelUpgradeDown;

	private int labelCredits;
	private int labelCreditsProgramming;
	private int labelCreditsProgrammingName;
	private int labelCreditsGfx;
	private int labelCreditsGfxName;
	private int labelCreditsSfx;
	private int labelCreditsSfxName;

	private int labelThanks;

	private int labelUpgrade1;
	private int labelUpgrade2;
	private int labelUpgrade3;
	private int labelUpgradeEnd1;
	private int labelUpgradeEnd2;
	private int labelAdvantage1;
	private int labelAdvantage2;
	private int labelAdvantage3;

	private int labelSupport;
	private int labelFeedback;
	private int labelAddress;

	/**
	 * Target of both the Back button and any key release; it is supplied by setGameStates.
	 */
	private GsMainMenu gsMainMenu;

	private GLButton buttonBack;
	private GLButton buttonUpgrade;

	/**
	 * Drawn right after the background as a dark overlay, one unit beyond each screen edge.
	 */
	private Rectangle rect;

	private Texture2D background;
	private Texture2D icons;

	private Paint mLabelPaint;
	private LabelMaker mLabels;

	private GLScrollBar verScrollBar;
	/**
	 * Set by onClick and cleared by updateScene once acted on, so each press triggers only one
	 * action.
	 */
	private GLButton pushedButton = null;

	// Vertical spaces and horizontal positions
	private static final int YSPACE = 30;
	private static final int YSPACELIST = 35;
	private static final int ICONX = 40;
	private static final int TEXTX = 70;
	private static final int ICONOFFSETY = 3;

	public GsCredits( Context context, GameLoop gameLoop, Texture2D background, Texture2D icons ) {
		super( context, gameLoop );
		this.background = background;
		this.icons = icons;

		mLabelPaint = new Paint();
		mLabelPaint.setTextSize( 22 );
		mLabelPaint.setAntiAlias( true );
		mLabelPaint.setARGB( 0xff, 0xff, 0xcc, 0x66 );
		mLabelPaint.setFakeBoldText( false );

		// The rectangle spans 482 by 322 starting at -1,-1, so it covers the full 480 by 320
		// target with no gap at the edges.
		rect = new Rectangle( -1, -1, Config.DESIRED_WIDTH + 2, Config.DESIRED_HEIGHT + 2 );
		rect.setBodyColor( 0x00, 0x00, 0x00, 0xc000 );

		// Create the ScrollBars
		verScrollBar = new GLScrollBar( 476, 5, 310, 940, GLScrollBar.MODE_VERTICAL );

	}

	@Override
	public void onActivate( GL10 gl ) {
		// Make sure we're not scrolled down
		verScrollBar.setScrollPos( 0 );
		// Both buttons are reset, so returning to this screen never shows a button still pressed
		// from the last visit.
		buttonBack.unPush();
		buttonUpgrade.unPush();
	}

	@Override
	public final void updateScene( GL10 gl ) {
		// Clicks are acted on here rather than in onClick, so the state change happens during the
		// frame update. The field is cleared afterwards so the next frame does not act again.
		if ( pushedButton == buttonBack ) {
			gameLoop.setGameState( gsMainMenu );
			pushedButton = null;
		}
		else if ( pushedButton == buttonUpgrade ) {
			Intent intent = new Intent();
			intent.setAction( Intent.ACTION_VIEW );
			intent.addCategory( Intent.CATEGORY_BROWSABLE );
			// Sends a browsable VIEW intent that asks a store app to search for the full package.
			intent.setData( Uri.parse( "market://search?q=pname:com.normevik.seawasp.full" ) );
			context.startActivity( intent );
			pushedButton = null;
		}

		Renderable.RenderList rq = Renderable.renderQ;
		int cursor;

		// Add the background
		rq.addToRenderQ( background, 0, 0, 0 );
		rq.addToRenderQ( rect, 0, 0, 0 );

		// Window as top starting position
		int ypos = 270 + verScrollBar.getScrollPos();

		// Thanks for playing
		cursor = (int) ( ( SCREENW - mLabels.getWidth( labelThanks ) ) / 2.0f );
		rq.addToRenderQ( mLabels, cursor, ypos, labelThanks );
		ypos -= YSPACE;

		// Intro lines 1-3
		ypos -= YSPACE;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelUpgrade1 );

		ypos -= YSPACE;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelUpgrade2 );

		ypos -= YSPACE;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelUpgrade3 );

		// Line 1
		ypos -= YSPACELIST;
		// Each icon is raised by 3 so it lines up with the label text placed beside it at TEXTX.
		rq.addToRenderQ( icons, ICONX, ypos + ICONOFFSETY, iconCup1 );
		rq.addToRenderQ( mLabels, TEXTX, ypos, labelAdvantage1 );

		// Line 2
		ypos -= YSPACELIST;
		rq.addToRenderQ( icons, ICONX, ypos + ICONOFFSETY, iconCup2 );
		rq.addToRenderQ( mLabels, TEXTX, ypos, labelAdvantage2 );

		// Line 3
		ypos -= YSPACELIST;
		rq.addToRenderQ( icons, ICONX, ypos + ICONOFFSETY, iconCup3 );
		rq.addToRenderQ( mLabels, TEXTX, ypos, labelAdvantage3 );

		// Line 4-5
		ypos -= YSPACELIST;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelUpgradeEnd1 );

		ypos -= YSPACE;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelUpgradeEnd2 );

		ypos -= YSPACELIST;
		ypos -= YSPACE;
		buttonUpgrade.setPos( ICONX, ypos );
		buttonUpgrade.addToRenderQ();

		// Jump below button.
		ypos -= BUTTONHEIGHT;
		ypos -= YSPACELIST;

		// Credits header
		rq.addToRenderQ( mLabels, ICONX, ypos, labelCredits );

		// SFX
		ypos -= YSPACELIST;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelCreditsSfx );

		ypos -= YSPACE;
		rq.addToRenderQ( mLabels, TEXTX, ypos, labelCreditsSfxName );

		// GFX
		ypos -= YSPACELIST;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelCreditsGfx );

		ypos -= YSPACE;
		rq.addToRenderQ( mLabels, TEXTX, ypos, labelCreditsGfxName );

		// Programming
		ypos -= YSPACELIST;
		rq.addToRenderQ( mLabels, ICONX, ypos, labelCreditsProgramming );

		ypos -= YSPACE;
		rq.addToRenderQ( mLabels, TEXTX, ypos, labelCreditsProgrammingName );

		ypos -= YSPACELIST;
		ypos -= YSPACELIST;

		// Support us.
		cursor = (int) ( ( SCREENW - mLabels.getWidth( labelSupport ) ) / 2.0f );
		rq.addToRenderQ( mLabels, cursor, ypos, labelSupport );

		ypos -= YSPACELIST;

		// Give us feedback.
		cursor = (int) ( ( SCREENW - mLabels.getWidth( labelFeedback ) ) / 2.0f );
		rq.addToRenderQ( mLabels, cursor, ypos, labelFeedback );

		ypos -= YSPACELIST;

		// Address
		cursor = (int) ( ( SCREENW - mLabels.getWidth( labelAddress ) ) / 2.0f );
		rq.addToRenderQ( mLabels, cursor, ypos, labelAddress );

		ypos -= YSPACELIST;
		ypos -= YSPACELIST;
		ypos -= YSPACELIST;

		// The Back button is placed last, so it only comes into view when the page is scrolled to
		// near its end.
		buttonBack.setPos( ICONX, ypos );
		buttonBack.addToRenderQ();

		rq.addToRenderQ( verScrollBar, 0, 0, 0 );
	}

	@Override
	public final void initialize( GL10 gl ) {
		// The three cup icons are 21x21 cells cut from the shared icon texture at x 320, 352 and
		// 384; each returned id is later passed to addToRenderQ.
		iconCup1 = icons.createSubTextures( 16 * 20, 0, 21, 21, 1 );
		iconCup2 = icons.createSubTextures( 16 * 22, 0, 21, 21, 1 );
		iconCup3 = icons.createSubTextures( 16 * 24, 0, 21, 21, 1 );

		// Create the labels
		if ( mLabels != null ) {
			// On a repeated initialize, the existing label maker is shut down and refilled instead
			// of being replaced, so one label texture is kept.
			mLabels.shutdown( gl );
		}
		else {
			mLabels = new LabelMaker( true, 512, 512 );
		}

		mLabels.beginAdding( gl );

		// The paint is shared, so bold is switched on only around these labels and switched off
		// again. The size is set again, as a repeated initialize finds the buttons' 17.
		mLabelPaint.setTextSize( 22 );
		mLabelPaint.setFakeBoldText( true );
		labelSupport = mLabels.add( gl, "Support your developers! ", mLabelPaint );
		labelCredits = mLabels.add( gl, "Credits:", mLabelPaint );
		mLabelPaint.setFakeBoldText( false );

		labelFeedback = mLabels.add( gl, "Give us feedback at", mLabelPaint );
		labelAddress = mLabels.add( gl, "www.studio.example", mLabelPaint );

		labelCreditsSfx = mLabels.add( gl, "Music and SFX produced by: ", mLabelPaint );
		labelCreditsSfxName = mLabels.add( gl, "Alex Sample", mLabelPaint );

		labelCreditsGfx = mLabels.add( gl, "Graphics produced by:", mLabelPaint );
		labelCreditsGfxName = mLabels.add( gl, "Jamie Example", mLabelPaint );

		labelCreditsProgramming = mLabels.add( gl, "Programming by:", mLabelPaint );
		labelCreditsProgrammingName = mLabels.add( gl, "studio.example", mLabelPaint );

		mLabelPaint.setFakeBoldText( true );
		labelThanks = mLabels.add( gl, "Thank you for playing Seawasp!", mLabelPaint );
		mLabelPaint.setFakeBoldText( false );

		labelUpgrade1 = mLabels.add( gl, "This is the 'Lite' version of Seawasp.", mLabelPaint );
		labelUpgrade2 = mLabels.add( gl, "You can upgrade to the 'Full' version to", mLabelPaint );
		labelUpgrade3 = mLabels.add( gl, "gain access to the following advantages:", mLabelPaint );

		labelAdvantage1 = mLabels.add( gl, "No Ads.", mLabelPaint );
		labelAdvantage2 = mLabels.add( gl, "All rewards.", mLabelPaint );
		labelAdvantage3 = mLabels.add( gl, "A 'Full' version exclusive surprise.", mLabelPaint );

		labelUpgradeEnd1 = mLabels.add( gl, "All for just 1.99 Euros!", mLabelPaint );
		labelUpgradeEnd2 = mLabels.add( gl, "Just push the upgrade button.", mLabelPaint );

		// Back Button
		mLabelPaint.setTextSize( 17 );
		mLabelPaint.setFakeBoldText( true );
		labelBackUp = mLabels.add( gl, "Back", mLabelPaint );
		labelUpgradeUp = mLabels.add( gl, "Upgrade", mLabelPaint );

		// Each "down" label copy uses alpha (int)(0.8*255) = 204, so a pressed button looks
		// slightly dimmer. Full alpha is restored right after.
		mLabelPaint.setARGB( (int) ( 0.8f * 0xff ), 0xff, 0xcc, 0x66 );
		labelBackDown = mLabels.add( gl, "Back", mLabelPaint );
		labelUpgradeDown = mLabels.add( gl, "Upgrade", mLabelPaint );
		mLabelPaint.setARGB( 0xff, 0xff, 0xcc, 0x66 );

		mLabels.endAdding( gl );

		// The buttons start at 0,0 because updateScene sets their real positions every frame from
		// the scrolled layout.
		buttonBack = new GLButton( 0, 0, BUTTONWIDTH, BUTTONHEIGHT );
		buttonBack.setTexture( mLabels, labelBackUp, labelBackDown );
		buttonBack.setBodyColor( 0xffffff50, 0xffffff40 );
		buttonBack.setBorderColor( 0xffffffff, 0xffffff80 );
		buttonBack.setOnClickListener( this );

		buttonUpgrade = new GLButton( 0, 0, BUTTONWIDTH, BUTTONHEIGHT );
		buttonUpgrade.setTexture( mLabels, labelUpgradeUp, labelUpgradeDown );
		buttonUpgrade.setBodyColor( 0xffffff50, 0xffffff40 );
		buttonUpgrade.setBorderColor( 0xffffffff, 0xffffff80 );
		buttonUpgrade.setOnClickListener( this );
	}

	public final void setGameStates( GsMainMenu _gsMainMenu ) {
		gsMainMenu = _gsMainMenu;
	}

	@Override
	public final boolean handleKeyEvent( KeyEvent event ) {
		// Any key release returns to the main menu. Every key event is reported as handled,
		// including presses.
		if ( event.getAction() == KeyEvent.ACTION_UP ) {
			gameLoop.setGameState( gsMainMenu );
		}
		return true;
	}

	@Override
	public final boolean handleTouchEvent( MotionEvent event ) {
		// The scroll bar gets the touch only when both buttons return false. The second button is
		// not asked if the first one handled the event.
		if ( !buttonBack.handleMotionEvent( event ) &&
				!buttonUpgrade.handleMotionEvent( event ) ) {
			verScrollBar.onTouchEvent( event );
		}

		return true;
	}

	@Override
	public final void onClick( GLWidgetBase button, int id ) {
		// Only the clicked button is recorded; the id argument is not used.
		if ( button == buttonBack ) {
			pushedButton = buttonBack;
		}
		else if ( button == buttonUpgrade ) {
			pushedButton = buttonUpgrade;
		}
	}
}
