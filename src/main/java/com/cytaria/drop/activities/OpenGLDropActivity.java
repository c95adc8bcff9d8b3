/*
 * Sets up and runs the game screen. onCreate reads the "DropSettings" preferences and works out a
 * logical screen size and zoom. It builds the stage list, the level screen, the heads-up display
 * (score and star rollers, star icon, star particles), the chained transition and result screen,
 * and the game-over controller, then gives the renderer and event handler to the GL surface view.
 * onPause and onResume set the render thread's paused flag under that thread's monitor, and in
 * control mode 2 they unregister and register an accelerometer listener. onTouchEvent either flags
 * a pending action while the transition runs or, in control mode 0, turns touches into left or
 * right thrust. The static tuning fields of TiltListener and GravityAffector are set here, so they
 * outlive this Activity instance.
 */
package com.cytaria.drop.activities;

import app.drop.ActionRunner;
import app.drop.DigitRoller;
import app.drop.DropController;
import app.drop.FrameAnimation;
import app.drop.FrameAnimator;
import app.drop.GameOverController;
import app.drop.GravityAffector;
import app.drop.LevelScreen;
import app.drop.ParticleEmitter;
import app.drop.PhaseAction;
import app.drop.PlayerBody;
import app.drop.ReleaseStep;
import app.drop.Segment;
import app.drop.StageConfig;
import app.drop.TiltListener;
import app.drop.TimedStep;

import app.listeners.ActivityTransitions;
import app.listeners.GameOverTask;

import app.render.Actor;
import app.render.Controller;
import app.render.BezierAnimator;
import app.render.PeriodicTrigger;
import app.render.Animator;
import app.render.EventHandler;
import app.render.FrameStats;
import app.render.PerformanceStats;
import app.render.RenderThread;
import app.render.SpriteRenderer;
import app.render.Glyph;
import app.render.TextureSprite;
import app.render.TileSprite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cytaria.drop.R;

import java.util.List;

import oop.game.GLSurfaceView;

/**
 * Main game Activity hosting the OpenGL game view
 */
public class OpenGLDropActivity extends Activity
{
	/* Class members */
	public GameOverController gameLoop;
	/**
	 * Set from the layout in onCreate; onPause and onResume dereference its renderThread, so both
	 * rely on onCreate having run first. onDestroy sets it to null.
	 */
	public GLSurfaceView glView;
	public EventHandler eventHandler;
	/**
	 * Owns the score and star rollers, the star icon animation, the particle emitter and the
	 * segment array built in onCreate.
	 */
	public DropController obstacleAvoidance;
	public LevelScreen levels;
	public ActionRunner levelTransition;
	public TiltListener tiltListener;
	/**
	 * Alias of levels.gravity, taken in onCreate; onTouchEvent checks it for null before writing
	 * thrust, and onDestroy clears it.
	 */
	public GravityAffector beamSteering;
	/**
	 * Logical width after zooming; multiplied by scaleFactor it gives back roughly the physical
	 * width that touch coordinates use.
	 */
	public int levelWidth;
	public float scaleFactor;
	/**
	 * Control mode from preferences, default 2. Mode 0 enables touch steering, mode 2 registers
	 * the accelerometer, and modes 0 and 1 both get the thirteen built-in stages.
	 */
	public int inputMode;

	/** Called when the Activity is first created. */
	@Override
	public final void onCreate( final Bundle savedInstanceState )
	{
		// Call the base class method
		super.onCreate( savedInstanceState );

		// Read preferences
		SharedPreferences settings = getSharedPreferences( "DropSettings", Context.MODE_PRIVATE );
		// Defaults of 480 by 640 apply when no full-screen size has been stored.
		int screenWidth = settings.getInt( "fullScreenWidth", 480 );
		int screenHeight = settings.getInt( "fullScreenHeight", 640 );

		// Screens wider than 480 are scaled down to a width of about 360
		// (the zoom factor is rounded while it is below 3)
		float scale = 1.0f;
		// Zoom example: 720 wide gives 720 / 360 = 2.0, so the logical width is 360. 600 wide
		// gives 1.67, rounded to 2, so the width is 300. 1200 wide gives 3.33, which is not
		// rounded, so the width is 360. Widths of 480 or less keep a zoom of 1.
		if ( screenWidth > 480 )
		{
			scale = screenWidth / 360.0f;
			if ( scale < 3.0f )
			{
				scale = Math.round( scale );
			}
			// The int casts truncate, so a height of 1280 at zoom 2 becomes 640, but fractional
			// zooms can lose up to one unit.
			screenWidth = (int) ( screenWidth / scale );
			screenHeight = (int) ( screenHeight / scale );
		}
		// Both values are kept in fields because onTouchEvent uses their product to find the
		// middle of the screen.
		levelWidth = screenWidth;
		scaleFactor = scale;

		// The game area in scaled units, top above bottom
		RectF area = new RectF( 0.0f, screenHeight, screenWidth, -1.0f );

		// Create the Renderer instance
		SpriteRenderer renderer = new SpriteRenderer( getApplicationContext(), scaleFactor );

		// Get the vibrate setting and check if we should use it
		boolean useVibration = settings.getBoolean( "useVibration", true );
		// When true, gameLoop is never registered with the event handler.
		boolean godMode = settings.getBoolean( "godMode", false );
		int ballType = settings.getInt( "ballType", 0 );

		// Get the highest score and configure the game loop
		int highScore = Math.max( settings.getInt( "highScore", 0 ), Math.max( settings.getInt( "tiltHighScore", 0 ), settings.getInt( "touchHighScore", 0 ) ) );

		// Get the control mode
		inputMode = settings.getInt( "controlMode", 2 );

		// These flags are independent. The first replaces the stage list with one stage built from
		// preferences; the second overrides the tilt and gravity tuning further down.
		boolean debugModeDropSettings = settings.getBoolean( "testModeDropSettings", false );
		boolean debugModeMainSettings = settings.getBoolean( "testModeMainSettings", false );

		// Level description variable
		StageConfig[] stages;

		// If debug mode is selected, create a debug level and use it
		if ( debugModeDropSettings )
		{
			// Create a single level description from the preferences
			StageConfig testLevel0 = new StageConfig();

			// Settings depending on preferences
			testLevel0.angle = -settings.getInt( "scrollSpeed", getResources().getInteger( R.integer.scroll_speed ) );
			testLevel0.radius = settings.getInt( "platformHeight", getResources().getInteger( R.integer.platformHeight ) );
			testLevel0.width = settings.getInt( "yAcceleration", getResources().getInteger( R.integer.yAcceleration ) );
			testLevel0.height = settings.getInt( "yMaxSpeed", getResources().getInteger( R.integer.yMaxSpeed ) );
			// Friction and gravity scale are fixed in the test stage; every other value comes from
			// a preference, with a resource integer as its default.
			testLevel0.friction = 0.7f;
			testLevel0.duration = settings.getInt( "xAcceleration", getResources().getInteger( R.integer.xAcceleration ) );
			testLevel0.delay = settings.getInt( "xMaxSpeed", getResources().getInteger( R.integer.xMaxSpeed ) );
			testLevel0.bounce = settings.getFloat( "xBounce", 0.5f );
			testLevel0.gravityScale = 20.0f;
			testLevel0.moving = false;

			// Replace the level description with the debug level description
			stages = new StageConfig[] { testLevel0 };
		}
		else
		{
			// The first two control modes use a fixed set of levels
			if ( ( inputMode == 0 || inputMode == 1 ) )
			{
				// Across the thirteen stages, width (1700), friction (0.7) and bounce (0.5) stay
				// the same. The angle steepens from -90 to -190 and the radius shrinks from 200 to
				// 145 before rising back to 160. The gravity scale mostly grows, from 2 to 60.
				// Only stages 4 to 6 raise the height above 600.
				StageConfig basicPlatform0 = new StageConfig();
				basicPlatform0.angle = -90;
				basicPlatform0.radius = 200;
				basicPlatform0.width = 1700;
				basicPlatform0.height = 600;
				basicPlatform0.friction = 0.7f;
				basicPlatform0.duration = 2000;
				basicPlatform0.delay = 350;
				basicPlatform0.bounce = 0.5f;
				basicPlatform0.gravityScale = 2.0f;
				basicPlatform0.moving = false;

				StageConfig basicPlatform1 = new StageConfig();
				basicPlatform1.angle = -100;
				basicPlatform1.radius = 190;
				basicPlatform1.width = 1700;
				basicPlatform1.height = 600;
				basicPlatform1.friction = 0.7f;
				basicPlatform1.duration = 2300;
				basicPlatform1.delay = 350;
				basicPlatform1.bounce = 0.5f;
				basicPlatform1.gravityScale = 13.0f;
				basicPlatform1.moving = false;

				StageConfig basicPlatform2 = new StageConfig();
				basicPlatform2.angle = -120;
				basicPlatform2.radius = 180;
				basicPlatform2.width = 1700;
				basicPlatform2.height = 600;
				basicPlatform2.friction = 0.7f;
				basicPlatform2.duration = 2300;
				basicPlatform2.delay = 350;
				basicPlatform2.bounce = 0.5f;
				basicPlatform2.gravityScale = 10.0f;
				// The moving flag alternates up to stage 7 and is true from stage 8 on.
				basicPlatform2.moving = true;

				StageConfig basicPlatform3 = new StageConfig();
				basicPlatform3.angle = -140;
				basicPlatform3.radius = 170;
				basicPlatform3.width = 1700;
				basicPlatform3.height = 600;
				basicPlatform3.friction = 0.7f;
				basicPlatform3.duration = 2300;
				basicPlatform3.delay = 400;
				basicPlatform3.bounce = 0.5f;
				basicPlatform3.gravityScale = 20.0f;
				basicPlatform3.moving = false;

				StageConfig basicPlatform4 = new StageConfig();
				basicPlatform4.angle = -150;
				basicPlatform4.radius = 160;
				basicPlatform4.width = 1700;
				basicPlatform4.height = 620;
				basicPlatform4.friction = 0.7f;
				basicPlatform4.duration = 2300;
				basicPlatform4.delay = 400;
				basicPlatform4.bounce = 0.5f;
				basicPlatform4.gravityScale = 20.0f;
				basicPlatform4.moving = true;

				StageConfig basicPlatform5 = new StageConfig();
				basicPlatform5.angle = -160;
				basicPlatform5.radius = 155;
				basicPlatform5.width = 1700;
				basicPlatform5.height = 630;
				basicPlatform5.friction = 0.7f;
				basicPlatform5.duration = 2300;
				basicPlatform5.delay = 350;
				basicPlatform5.bounce = 0.5f;
				basicPlatform5.gravityScale = 20.0f;
				basicPlatform5.moving = false;

				StageConfig basicPlatform6 = new StageConfig();
				basicPlatform6.angle = -165;
				basicPlatform6.radius = 150;
				basicPlatform6.width = 1700;
				basicPlatform6.height = 630;
				basicPlatform6.friction = 0.7f;
				basicPlatform6.duration = 2300;
				basicPlatform6.delay = 380;
				basicPlatform6.bounce = 0.5f;
				basicPlatform6.gravityScale = 20.0f;
				basicPlatform6.moving = true;

				StageConfig basicPlatform7 = new StageConfig();
				basicPlatform7.angle = -170;
				basicPlatform7.radius = 150;
				basicPlatform7.width = 1700;
				basicPlatform7.height = 600;
				basicPlatform7.friction = 0.7f;
				basicPlatform7.duration = 2300;
				basicPlatform7.delay = 380;
				basicPlatform7.bounce = 0.5f;
				basicPlatform7.gravityScale = 20.0f;
				basicPlatform7.moving = false;

				StageConfig basicPlatform8 = new StageConfig();
				basicPlatform8.angle = -170;
				basicPlatform8.radius = 145;
				basicPlatform8.width = 1700;
				basicPlatform8.height = 600;
				basicPlatform8.friction = 0.7f;
				basicPlatform8.duration = 2300;
				basicPlatform8.delay = 380;
				basicPlatform8.bounce = 0.5f;
				basicPlatform8.gravityScale = 40.0f;
				basicPlatform8.moving = true;

				StageConfig basicPlatform9 = new StageConfig();
				basicPlatform9.angle = -175;
				basicPlatform9.radius = 145;
				basicPlatform9.width = 1700;
				basicPlatform9.height = 600;
				basicPlatform9.friction = 0.7f;
				basicPlatform9.duration = 2300;
				basicPlatform9.delay = 380;
				basicPlatform9.bounce = 0.5f;
				basicPlatform9.gravityScale = 50.0f;
				basicPlatform9.moving = true;

				StageConfig basicPlatform10 = new StageConfig();
				basicPlatform10.angle = -180;
				basicPlatform10.radius = 150;
				basicPlatform10.width = 1700;
				basicPlatform10.height = 600;
				basicPlatform10.friction = 0.7f;
				basicPlatform10.duration = 2300;
				basicPlatform10.delay = 380;
				basicPlatform10.bounce = 0.5f;
				basicPlatform10.gravityScale = 60.0f;
				basicPlatform10.moving = true;

				StageConfig basicPlatform11 = new StageConfig();
				basicPlatform11.angle = -185;
				basicPlatform11.radius = 155;
				basicPlatform11.width = 1700;
				basicPlatform11.height = 600;
				basicPlatform11.friction = 0.7f;
				basicPlatform11.duration = 2300;
				basicPlatform11.delay = 380;
				basicPlatform11.bounce = 0.5f;
				basicPlatform11.gravityScale = 60.0f;
				basicPlatform11.moving = true;

				StageConfig basicPlatform12 = new StageConfig();
				basicPlatform12.angle = -190;
				basicPlatform12.radius = 160;
				basicPlatform12.width = 1700;
				basicPlatform12.height = 600;
				basicPlatform12.friction = 0.7f;
				basicPlatform12.duration = 2300;
				basicPlatform12.delay = 380;
				basicPlatform12.bounce = 0.5f;
				basicPlatform12.gravityScale = 60.0f;
				basicPlatform12.moving = true;

				// Array order is play order; index 0 is the first stage.
				stages = new StageConfig[] { basicPlatform0, basicPlatform1, basicPlatform2, basicPlatform3, basicPlatform4, basicPlatform5, basicPlatform6, basicPlatform7, basicPlatform8, basicPlatform9, basicPlatform10, basicPlatform11, basicPlatform12 };
			}
			else
			{
				stages = StageConfig.createStages();
			}
		}

		// Create the level screen and load it with the renderer
		levels = new LevelScreen( area, stages );

		// Get a vibrator instance if vibration is enabled
		Vibrator vibrator = null;
		// The vibrator stays null when vibration is turned off, and load is then called with null.
		if ( useVibration )
		{
			vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
		}
		// The fourth argument is the logical width relative to 320; for example, 360 gives 1.125.
		levels.load( renderer, getBaseContext(), ballType, (float) screenWidth / 320, vibrator );

		// Create the DropController, which shows the score, the star
		// counter and the star particles
		obstacleAvoidance = new DropController();
		// Same width ratio as above. It scales the HUD margins: at a width of 360 the margin on
		// the next lines is 15 × 1.125 = 16.875.
		float uiScale = levelWidth / 320.0f;
		obstacleAvoidance.scale = uiScale;
		PlayerBody playerBody = new PlayerBody( renderer );
		// The player body's camera glyph is registered with the renderer before any HUD texture.
		renderer.addTextures( new Glyph[] { playerBody.camera } );

		// Score and star digits share one digit strip
		TileSprite[] digitTiles = TileSprite.createTiles( R.drawable.numbers_h32, 28.0f, 32.0f, 28.0f, 32.0f, 512.0f, 32.0f, 10 );
		TileSprite[] scoreTiles = { digitTiles[ 0 ], digitTiles[ 1 ], digitTiles[ 2 ], digitTiles[ 3 ], digitTiles[ 4 ] };
		TileSprite[] starTiles = { digitTiles[ 5 ], digitTiles[ 6 ], digitTiles[ 7 ], digitTiles[ 8 ] };
		renderer.addTextures( digitTiles );
		DigitRoller scoreDigits = new DigitRoller( renderer, scoreTiles, 5 );
		obstacleAvoidance.scoreCounter = scoreDigits;
		float margin = 15.0f * uiScale;
		scoreDigits.x = margin;
		// Top row of the HUD. With a height of 640 and a width of 360 the y value is 641 − 32 −
		// 16.875 = 592.125.
		scoreDigits.y = area.top - area.bottom - 32.0f - margin;
		scoreDigits.reversed = true;
		DigitRoller starDigits = new DigitRoller( renderer, starTiles, 4 );
		obstacleAvoidance.heightCounter = starDigits;
		// 112 is four digits of 28 units each, so the star roller's right edge sits one margin in
		// from the right edge.
		starDigits.x = area.right - area.left - 112.0f - margin;
		starDigits.y = area.top - area.bottom - 32.0f - margin;
		starDigits.reversed = true;

		// Animated star icon left of the star counter
		TileSprite[] starIconTiles = TileSprite.createTiles( R.drawable.stars, 32.0f, 32.0f, 32.0f, 32.0f, 128.0f, 32.0f, 1 );
		TileSprite starTile = starIconTiles[ 0 ];
		// The frame sequence 0,1,2,3,2,1 plays forward and then back without repeating the end
		// frames.
		FrameAnimator starAnimation = new FrameAnimator( starTile, new int[] { 0, 1, 2, 3, 2, 1 } );
		obstacleAvoidance.animation = starAnimation;
		starAnimation.speed = 0.02f;
		starAnimation.frameDuration = 0.1f;
		starAnimation.limit = 0.08f;
		starAnimation.decay = 0.02f;
		Animator[] starIconComponents = { starAnimation, new TextureSprite( renderer, starTile ) };
		Actor starIcon = new Actor( starIconComponents );
		float starSpacing = uiScale * 5.0f;
		// Placed left of the star roller: the roller's x, minus a gap of 5 × uiScale, minus the
		// icon's own 32-unit width.
		starIcon.x = area.right - area.left - 112.0f - starSpacing - 32.0f - margin;
		starIcon.y = area.top - area.bottom - 32.0f - margin;
		renderer.addTextures( starIconTiles );

		// Star particles that fly towards the star icon
		ParticleEmitter particles = new ParticleEmitter();
		obstacleAvoidance.sparkEmitter = particles;
		// The emitter origin is the same point as the star icon computed above.
		particles.origin = new PointF( area.right - area.left - 112.0f - starSpacing - 32.0f - margin, area.top - area.bottom - 32.0f - margin );
		particles.renderer = renderer;
		// The 15 particle tiles, the 15 active slots and the 15 pooled particles must stay equal. Each
		// sprite has one slot.
		TileSprite[] particleTiles = TileSprite.createTiles( R.drawable.stars, 32.0f, 32.0f, 32.0f, 32.0f, 128.0f, 32.0f, 15 );
		particles.pool = new Animator[ particleTiles.length ];
		for ( int i = 0; i < particleTiles.length; i++ )
		{
			BezierAnimator path = new BezierAnimator();
			TileSprite particleTile = particleTiles[ i ];
			// Each particle has its own tile, path and animation, so no two pooled particles share
			// animation state.
			Animator[] particleComponents = { path, new FrameAnimation( particleTile, new int[] { 0, 1, 2, 3, 2, 1 }, 0.05f, true ), new TextureSprite( particles.renderer, particleTile ) };
			Actor particle = new Actor( particleComponents );
			particle.width = 32.0f;
			particle.height = 32.0f;
			// Each start coordinate is a random integer from 100 to 199, set before the path
			// control points read particle.x and particle.y.
			particle.setPosition( (int) ( Math.random() * 100.0 + 100.0 ), (int) ( Math.random() * 100.0 + 100.0 ) );
			// This is the same object as path, read back through the component array.
			BezierAnimator particlePath = (BezierAnimator) particleComponents[ 0 ];
			float startX = particle.x;
			float startY = particle.y;
			// Three x,y pairs are passed: the particle's own start point, a fixed point at (20,
			// 420), and an end point 40 units below the start.
			particlePath.setControlPoints( startX, startY, 20.0f, 420.0f, startX, startY - 40.0f );
			particles.pool[ i ] = particle;
		}
		particles.renderer.addTextures( particleTiles );
		// The pool starts full and the active array starts empty; the counts must agree with the
		// array contents.
		particles.active = new Animator[ 15 ];
		particles.poolCount = 15;
		particles.activeCount = 0;

		// Components are added in this order: player body, score roller, star roller, star icon,
		// emitter.
		obstacleAvoidance.add( playerBody );
		obstacleAvoidance.add( obstacleAvoidance.scoreCounter );
		obstacleAvoidance.add( obstacleAvoidance.heightCounter );
		obstacleAvoidance.add( starIcon );
		obstacleAvoidance.add( obstacleAvoidance.sparkEmitter );

		// All 15 segments start with length -1 and position Float.MAX_VALUE, before any is placed.
		obstacleAvoidance.segments = new Segment[ 15 ];
		for ( int i = 0; i < obstacleAvoidance.segments.length; i++ )
		{
			Segment segment = new Segment();
			obstacleAvoidance.segments[ i ] = segment;
			segment.length = -1;
			segment.position = Float.MAX_VALUE;
		}
		// The controller's timer starts from zero for every new Activity.
		obstacleAvoidance.elapsed = 0.0f;

		// Create the transition runner with the fade overlay and the result screen
		levelTransition = new ActionRunner();
		// A copy is made so the transition's bounds do not share the same RectF object as area.
		RectF bounds = new RectF( area );
		levelTransition.area = bounds;
		Controller resultGroup = new Controller();
		// The single fade tile is stretched across the whole game area: its width is right − left
		// and its height is top − bottom.
		TileSprite[] fadeTiles = TileSprite.createTiles( R.drawable.transition_gray, 4.0f, 4.0f, bounds.right - bounds.left, bounds.top - bounds.bottom, 32.0f, 4.0f, 1 );
		renderer.addTextures( fadeTiles );
		TileSprite fadeTile = fadeTiles[ 0 ];
		// Fade-in and fade-out use the same tile, with the eight frames in opposite order and the
		// same 0.1 step.
		FrameAnimation fadeIn = levelTransition.fadeIn = new FrameAnimation( fadeTile, new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0.1f, false );
		levelTransition.fadeOut = new FrameAnimation( fadeTile, new int[] { 7, 6, 5, 4, 3, 2, 1, 0 }, 0.1f, false );
		// The overlay actor is built with the fade-in animation attached; the fade-out animation
		// is only reachable through the fadeOut field and the second phase.
		Animator[] overlayComponents = { new TextureSprite( renderer, fadeTile ), fadeIn };
		levelTransition.overlay = new Actor( overlayComponents );
		levelTransition.overlay.setPosition( 0.0f, 0.0f );
		levelTransition.add( levelTransition.overlay );

		// "Too slow" banner sliding in from the top
		TileSprite[] tooSlowTiles = TileSprite.createTiles( R.drawable.too_slow, 253.0f, 35.0f, 253.0f, 35.0f, 256.0f, 64.0f, 1 );
		renderer.addTextures( tooSlowTiles );
		BezierAnimator tooSlowPath = new BezierAnimator();
		// Centers the 252-unit banner; at a width of 360 that gives x = 54.
		float tooSlowX = ( bounds.right - bounds.left - 252.0f ) / 2.0f;
		float tooSlowTop = bounds.top;
		// The banner ends at 80 % of the area height; a span of 641 gives 512.8. The last two
		// control points are equal, so the path finishes at that point.
		float tooSlowEndY = ( tooSlowTop - bounds.bottom ) * 0.8f;
		tooSlowPath.setControlPoints( tooSlowX, tooSlowTop, tooSlowX, tooSlowEndY, tooSlowX, tooSlowEndY );
		tooSlowPath.duration = 0.4f;
		tooSlowPath.time = 0.0f;
		Animator[] tooSlowComponents = { tooSlowPath, new TextureSprite( renderer, tooSlowTiles[ 0 ] ) };
		Actor tooSlow = new Actor( tooSlowComponents );
		// The start position matches the path's first control point, so the banner does not jump
		// before it moves.
		tooSlow.setPosition( ( bounds.right - bounds.left - 252.0f ) / 2.0f, bounds.top );
		tooSlow.width = 253.0f;
		tooSlow.height = 35.0f;
		levelTransition.add( tooSlow );

		// Result screen digits share one digit strip
		TileSprite[] resultDigitTiles = TileSprite.createTiles( R.drawable.numbers_h32, 28.0f, 32.0f, 28.0f, 32.0f, 512.0f, 32.0f, 16 );
		TileSprite[] dropTiles = { resultDigitTiles[ 0 ], resultDigitTiles[ 1 ], resultDigitTiles[ 2 ], resultDigitTiles[ 3 ], resultDigitTiles[ 4 ], resultDigitTiles[ 5 ] };
		TileSprite[] resultStarTiles = { resultDigitTiles[ 6 ], resultDigitTiles[ 7 ], resultDigitTiles[ 8 ], resultDigitTiles[ 9 ] };
		TileSprite[] totalTiles = { resultDigitTiles[ 10 ], resultDigitTiles[ 11 ], resultDigitTiles[ 12 ], resultDigitTiles[ 13 ], resultDigitTiles[ 14 ], resultDigitTiles[ 15 ] };
		renderer.addTextures( resultDigitTiles );

		// "Drop" label and its digits
		TileSprite[] dropLabelTiles = TileSprite.createTiles( R.drawable.drop, 100.0f, 32.0f, 100.0f, 32.0f, 128.0f, 32.0f, 1 );
		renderer.addTextures( dropLabelTiles );
		Animator[] dropLabelComponents = { new TextureSprite( renderer, dropLabelTiles[ 0 ] ) };
		Actor dropLabel = new Actor( dropLabelComponents );
		// Each result row has its label end 10 units left of center and its digits start 10 units
		// right of center. The rows sit at 65 %, 55 % and 40 % of the height.
		dropLabel.setPosition( ( bounds.right - bounds.left ) / 2.0f - 10.0f - 100.0f, ( bounds.top - bounds.bottom ) * 0.65f );
		dropLabel.width = 100.0f;
		dropLabel.height = 32.0f;
		resultGroup.add( dropLabel );
		DigitRoller resultDropDigits = new DigitRoller( renderer, dropTiles, 6 );
		levelTransition.panelA = resultDropDigits;
		resultDropDigits.x = ( bounds.right - bounds.left ) / 2.0f + 10.0f;
		resultDropDigits.y = ( bounds.top - bounds.bottom ) * 0.65f;
		// Each result roller is reset with jumpTo(0) before it joins the result group.
		resultDropDigits.jumpTo( 0 );
		levelTransition.panelA.reversed = true;
		resultGroup.add( levelTransition.panelA );

		// Star icon and its digits
		TileSprite[] resultStarIconTiles = TileSprite.createTiles( R.drawable.stars, 32.0f, 32.0f, 32.0f, 32.0f, 128.0f, 32.0f, 1 );
		Animator[] resultStarComponents = { new TextureSprite( renderer, resultStarIconTiles[ 0 ] ) };
		Actor resultStarIcon = new Actor( resultStarComponents );
		resultStarIcon.x = ( bounds.right - bounds.left ) / 2.0f - 10.0f - 32.0f;
		resultStarIcon.y = ( bounds.top - bounds.bottom ) * 0.55f;
		renderer.addTextures( resultStarIconTiles );
		resultGroup.add( resultStarIcon );
		DigitRoller resultStarDigits = new DigitRoller( renderer, resultStarTiles, 4 );
		levelTransition.panelB = resultStarDigits;
		resultStarDigits.x = ( bounds.right - bounds.left ) / 2.0f + 10.0f;
		resultStarDigits.y = ( bounds.top - bounds.bottom ) * 0.55f;
		resultStarDigits.jumpTo( 0 );
		levelTransition.panelB.reversed = true;
		resultGroup.add( levelTransition.panelB );

		// "Score" label and its digits
		TileSprite[] scoreLabelTiles = TileSprite.createTiles( R.drawable.score, 128.0f, 32.0f, 128.0f, 32.0f, 128.0f, 32.0f, 1 );
		renderer.addTextures( scoreLabelTiles );
		Animator[] scoreLabelComponents = { new TextureSprite( renderer, scoreLabelTiles[ 0 ] ) };
		Actor scoreLabel = new Actor( scoreLabelComponents );
		scoreLabel.setPosition( ( bounds.right - bounds.left ) / 2.0f - 10.0f - 128.0f, ( bounds.top - bounds.bottom ) * 0.4f );
		scoreLabel.width = 128.0f;
		scoreLabel.height = 32.0f;
		resultGroup.add( scoreLabel );
		DigitRoller resultTotalDigits = new DigitRoller( renderer, totalTiles, 6 );
		levelTransition.panelC = resultTotalDigits;
		resultTotalDigits.x = ( bounds.right - bounds.left ) / 2.0f + 10.0f;
		resultTotalDigits.y = ( bounds.top - bounds.bottom ) * 0.4f;
		resultTotalDigits.jumpTo( 0 );
		levelTransition.panelC.reversed = true;
		resultGroup.add( levelTransition.panelC );

		// Blinking "new high score" notice
		TileSprite[] newHighScoreTiles = TileSprite.createTiles( R.drawable.new_high_score, 256.0f, 64.0f, 256.0f, 64.0f, 256.0f, 64.0f, 1 );
		renderer.addTextures( newHighScoreTiles );
		PeriodicTrigger newHighScoreSprite = new PeriodicTrigger( renderer, newHighScoreTiles[ 0 ] );
		// Both blinking notices use the same duty cycle arguments, 2.0 and 0.8.
		newHighScoreSprite.setDutyCycle( 2.0f, 0.8f );
		Animator[] newHighScoreComponents = { newHighScoreSprite };
		Actor newHighScore = new Actor( newHighScoreComponents );
		newHighScore.setPosition( ( bounds.right - bounds.left - 256.0f ) / 2.0f, ( bounds.top - bounds.bottom ) * 0.2f );
		newHighScore.width = 233.0f;
		newHighScore.height = 64.0f;
		resultGroup.add( newHighScore );
		// The result group is added to the transition runner here; the restart notice is added to
		// the same group afterwards.
		levelTransition.add( resultGroup );

		// Blinking "touch to restart" notice
		TileSprite[] restartTiles = TileSprite.createTiles( R.drawable.touch_to_restart, 256.0f, 32.0f, 256.0f, 32.0f, 256.0f, 32.0f, 1 );
		renderer.addTextures( restartTiles );
		PeriodicTrigger restartSprite = new PeriodicTrigger( renderer, restartTiles[ 0 ] );
		restartSprite.setDutyCycle( 2.0f, 0.8f );
		Animator[] restartComponents = { restartSprite };
		Actor touchToRestart = new Actor( restartComponents );
		touchToRestart.setPosition( ( bounds.right - bounds.left - 256.0f ) / 2.0f, ( bounds.top - bounds.bottom ) * 0.06f );
		touchToRestart.width = 256.0f;
		touchToRestart.height = 32.0f;
		resultGroup.add( touchToRestart );
		// The transition starts out stopped; onTouchEvent reads this flag to decide how a touch is
		// handled.
		levelTransition.running = false;

		// Chain the transition steps: fade in, result screen, fade out
		Actor overlay = levelTransition.overlay;
		// Chain: first the phase with mode 0 on the fade-in animation, then the result step that
		// receives the three rollers and both notices, then the phase with mode 1 on the fade-out
		// animation. The next links are set just below.
		PhaseAction fadeInStep = levelTransition.firstPhase = new PhaseAction( overlay, levelTransition.fadeIn, tooSlow, resultGroup, 0 );
		ReleaseStep resultStep = new ReleaseStep( levelTransition.panelA, levelTransition.panelB, levelTransition.panelC, newHighScore, touchToRestart );
		levelTransition.launch = resultStep;
		PhaseAction startStep = fadeInStep;
		TimedStep fadeOutStep = levelTransition.secondPhase = new PhaseAction( overlay, levelTransition.fadeOut, tooSlow, resultGroup, 1 );
		startStep.next = resultStep;
		resultStep.next = fadeOutStep;
		levelTransition.firstPhase = startStep;

		// Create the GameOver instance which takes a reference to the levels
		// instance and also manages the loading.
		gameLoop = new GameOverController( area, levels, obstacleAvoidance, levelTransition, new Handler(), new GameOverTask( this, 0 ) );
		gameLoop.highScore = highScore;

		// Get the control mode and configure the input parameters accordingly
		if ( inputMode == 0 )
		{
			// If on flat mode, the max speed is set to low and the air drag to
			// a high value
			GravityAffector.maxSpeed = 0.3f;
			GravityAffector.airDrag = 0.08f;
		}
		else
		{
			// Set up tilt mode based on the current tilt sensitivity level
			if ( inputMode == 2 )
			{
				// Sensitivity maps to a tilt limit: the default 0.3 gives 8.3 + 0.7 × 4.5 = 11.45;
				// 1.0 gives 8.3 and 0.0 gives 12.8.
				TiltListener.maxTilt = 8.3f + ( 1.0f - settings.getFloat( "tiltSensitivity", 0.3f ) ) * 4.5f;
				TiltListener.smoothing = 1.0f;
				GravityAffector.maxSpeed = 1.0f;
				GravityAffector.airDrag = 0.0f;
				TiltListener.gain = 1.0f;
				TiltListener.damping = 2.0f;
			}
		}

		// Apply the test settings
		if ( debugModeMainSettings )
		{
			// Read the new preferences
			int upperBound = settings.getInt( "movingAverageValue", 10 );
			float maxTilt = settings.getFloat( "sensorCutoffX", 5.0f );
			float inAirMovement = settings.getFloat( "inAirBreak", 0.3f );
			float inAirMemory = settings.getFloat( "inAirMemory", 0.08f );
			float gameSpeed = settings.getFloat( "gameSpeed", 1.0f );
			float tiltAccelFactor = settings.getFloat( "tiltAccelFactor", 1.0f );
			float tiltAccelDiffFactor = settings.getFloat( "tiltAccelDiffFactor", 1.0f );

			// We adjust the tilt listener
			TiltListener.maxTilt = maxTilt;
			// Float division; the default of 10 gives 0.1.
			TiltListener.smoothing = 1.0f / upperBound;
			TiltListener.gain = tiltAccelFactor;
			TiltListener.damping = tiltAccelDiffFactor;

			// Adjust the gravitational instance
			GravityAffector.airDrag = inAirMemory;
			// The default in-air break of 0.3 gives a maximum speed of 0.7.
			GravityAffector.maxSpeed = 1.0f - inAirMovement;

			// Adjust the level screen
			levels.timeScale = gameSpeed;
		}

		// Load system prefs and set them
		boolean useDrawTexture = settings.getBoolean( "canUseDrawTexture", true );
		boolean useVBO = settings.getBoolean( "canUseVBO", true );
		// The tiling flag is static, so it applies to every TileSprite, not only the ones built
		// here.
		TileSprite.tilingEnabled = useDrawTexture;
		renderer.extensionsChecked = useVBO;

		// Reset performance stats
		PerformanceStats stats = PerformanceStats.instance;
		// Clears the first four entries and the index of the shared statistics instance.
		for ( int i = 0; i < 4; i++ )
		{
			// Clear this value
			FrameStats stat = stats.entries[ i ];
			stat.samples = 0L;
			stat.total = 0L;
			stat.min = 0L;
			stat.max = 0L;
		}
		stats.index = 0;

		// Hook the DropController up with the level screen
		obstacleAvoidance.target = levels.ball;
		levels.feedback.tracker = obstacleAvoidance;
		beamSteering = levels.gravity;

		// Size the sprite queue to the number of textures the renderer holds
		renderer.spriteBuffer = new Glyph[ renderer.children.length ];
		renderer.spriteCount = 0;

		// Set up an event handler with the game parts registered as listeners
		eventHandler = new EventHandler();
		// Skipping gameLoop is the only effect godMode has here.
		if ( !godMode )
		{
			eventHandler.add( gameLoop );
		}
		eventHandler.add( levels );
		eventHandler.add( obstacleAvoidance );
		eventHandler.add( levelTransition );

		// Read whether or not to use a conservative GLContext
		boolean useGLSafeMode = settings.getBoolean( "glSafeMode", false );

		// Set a content view and pass that off to the OpenGL SurfaceView
		setContentView( R.layout.game );
		glView = (GLSurfaceView) findViewById( R.id.glsurfaceview );
		glView.setRenderer( renderer );
		glView.setEvent( eventHandler );

		// Call to the GLSurfaceView with the selected safe mode bit
		glView.setSafeMode( useGLSafeMode );

		// Register an error handler for rendering errors
		glView.setErrorMethod( new GameOverTask( this, 1 ) );
	}

	@Override
	public final void onDestroy()
	{

		// Unregister the sensor listener after use
		SensorManager sensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );
		// The listener exists only after onResume has run in mode 2, so it can be null here.
		if ( tiltListener != null )
		{
			sensorManager.unregisterListener( tiltListener );
			tiltListener = null;
		}

		// Clear the references
		glView = null;
		levels = null;
		obstacleAvoidance = null;
		gameLoop = null;
		levelTransition = null;
		eventHandler = null;
		beamSteering = null;

		// Apply transitions
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE )
		{
			ActivityTransitions.applyTransitionGame( this );
		}
		else
		{
			overridePendingTransition( R.anim.fade_in, R.anim.exit );
		}

		super.onDestroy();
	}

	@Override
	public final void onPause()
	{
		// Pause the render thread
		RenderThread renderThread = glView.renderThread;
		// The flag is written while holding the render thread's monitor, and notify wakes any
		// thread waiting on that same monitor.
		synchronized ( renderThread )
		{
			renderThread.paused = true;
			renderThread.notify();
		}

		// Pause the tilt listener
		if ( inputMode == 2 )
		{
			// Disconnect the sensor listener to extend battery life
			SensorManager sensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );
			if ( tiltListener != null )
			{
				sensorManager.unregisterListener( tiltListener );
			}
		}

		// Apply transitions if we are finishing this activity
		if ( isFinishing() )
		{

			// Apply transitions
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE )
			{
				ActivityTransitions.applyTransitionGame( this );
			}
			else
			{
				overridePendingTransition( R.anim.fade_in, R.anim.exit );
			}
		}

		super.onPause();
	}

	@Override
	public final void onResume()
	{
		// Resume the render thread and request a redraw
		RenderThread renderThread = glView.renderThread;
		synchronized ( renderThread )
		{
			renderThread.paused = false;
			// Marking the render state dirty before notify asks for a fresh frame as soon as the
			// thread wakes.
			renderThread.renderState.dirty = true;
			renderThread.notify();
		}

		// Register the tilt listener
		if ( inputMode == 2 )
		{
			SensorManager sensorManager = (SensorManager) getSystemService( Context.SENSOR_SERVICE );

			// Get the default sensor (the first accelerometer found)
			List<Sensor> accelerometerList = sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER );
			// When the device has no accelerometer the sensor is null, and that null is passed to
			// registerListener.
			Sensor accelerometer = accelerometerList.size() > 0 ? accelerometerList.get( 0 ) : null;

			// Get display rotation
			WindowManager winMan = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
			Display display = winMan.getDefaultDisplay();
			// Rotation is read on each resume and passed to the new listener, so it follows the
			// current display orientation.
			int rotation = display.getRotation();

			// Register the tilt listener
			tiltListener = new TiltListener( levels, gameLoop, rotation );
			sensorManager.registerListener( tiltListener, accelerometer, SensorManager.SENSOR_DELAY_GAME );
		}

		super.onResume();
	}

	@Override
	public final boolean onTouchEvent( final MotionEvent event )
	{
		// Is the transition running
		if ( levelTransition.running )
		{
			// getAction is not masked, so pointer-down events from extra fingers do not match
			// ACTION_DOWN.
			switch ( event.getAction() )
			{

				// On the down event we signal that a restart is wanted
				case MotionEvent.ACTION_DOWN:
					levelTransition.pending = true;
					return true;
			}

			return false;
		}

		// If we are using flat control, check for touch events that should signal direction
		if ( inputMode == 0 && beamSteering != null )
		{
			// Signal direction to the physics instance
			int action = event.getAction();
			float x = event.getX();
			if ( action == MotionEvent.ACTION_MOVE )
			{
				// Steer towards the touched half of the screen
				if ( levelWidth * scaleFactor / 2 < x )
				{
					beamSteering.thrust = 1;
				}
				else
				{
					beamSteering.thrust = -1;
				}
				return true;
			}
			else if ( action == MotionEvent.ACTION_DOWN )
			{
				// Figure out which side
				if ( levelWidth * scaleFactor / 2 < x )
				{
					beamSteering.thrust = 1;
				}
				else
				{
					beamSteering.thrust = -1;
				}

				// Start the level on the first touch
				if ( !gameLoop.finished )
				{
					if ( !levels.started )
					{
						levels.physicsBody.controlled = true;
						levels.elapsed = 0.0f;
						levels.applyObstacle( levels.obstacles[ 0 ] );
						levels.started = true;
					}
				}

				return true;
			}
			else if ( action == MotionEvent.ACTION_UP )
			{
				beamSteering.thrust = 0;
				return true;
			}
		}

		// No input detected
		return false;
	}
}
