/*
 * Builds and runs one level. load() creates the player body, a tiled background grid, the obstacle
 * field and the ball, then adds them as children in that order. update() scales the frame time,
 * advances a stage timer once started, and applies the next StageConfig each time the timer passes
 * the current threshold. applyObstacle pushes one config into the paddle, collider, gravity,
 * player body and platform, and sets the next threshold. load() must run before update() or
 * applyObstacle(), since both read fields that only load() creates.
 */
package app.drop;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Vibrator;

import app.render.Actor;
import app.render.Animator;
import app.render.Controller;
import app.render.Glyph;
import app.render.Mesh;
import app.render.SpriteRenderer;
import app.render.TextureSprite;
import app.render.TileSprite;

import com.cytaria.drop.R;

public final class LevelScreen extends Controller {
    
    public final RectF bounds;
    
    public final StageConfig[] obstacles;
    
    /** The platform field */
    public ObstacleField platform;
    
    /** The player controlled block */
    public PlayerBody physicsBody;
    
    public Mover paddle;
    
    /** The background tiles are displayed in this controller */
    public ColumnGrid background;
    
    public BounceCollider feedback;
    
    public GravityAffector gravity;

    /**
     * Index of the next config that update() applies. It stops advancing at obstacles.length, so
     * the last stage stays in force.
     */
    public int nextObstacle;
    
    /**
     * Stage time that elapsed must strictly exceed before the next config is applied. Each applied
     * config sets it from its gravityScale, unscaled.
     */
    public float threshold;
    
    public float elapsed;
    
    /** Multiplier applied to every time step. */
    public float timeScale = 1f;
    
    /**
     * The ball the player steers; its last component draws it.
     */
    public Actor ball;
    
    /**
     * Used to start the obstacles.
     */
    public boolean started;
    
    public float scale;

    /**
     * Creates a new instance of this controller.
     * 
     * @param bounds The area used by this level.
     * @param obstacles The obstacles that the player will encounter.
     */
    public LevelScreen(RectF bounds, StageConfig[] obstacles) {
        this.bounds = bounds;
        this.obstacles = obstacles;
        started = false;
        scale = 1f;
    }

    @Override
    public final void update(float dt) {
        // The scaled step feeds both the stage timer and every child, so a timeScale of 0.5 halves
        // game speed and stage pacing together.
        final float step = dt * timeScale;
        if (started) {
            elapsed += step;
            if (nextObstacle < obstacles.length && 
                    elapsed > threshold) {
                // The timer restarts from 0 rather than keeping the overshoot. For example, with
                // threshold 2 and elapsed 2.05, the next stage starts and 0.05 is dropped.
                elapsed = 0;
                applyObstacle(obstacles[nextObstacle]);
                nextObstacle++;
            }
        }
        
        // Children update even before started is set, so the scene animates while the stage timer
        // is idle.
        super.update(step);
    }

    /**
     * Loads config values into this controller.
     */
    public final void load(SpriteRenderer renderer, Context context, int skin, float scale, Vibrator vibrator) {
        this.scale = scale;
        
        // Set up the player controlled body
        final MotionDamper peer = new MotionDamper();
        // A negative acceleration pulls velocityY down each frame in MotionDamper. Its maxSpeed is
        // still 0 here, so controlOffset starts at 0 until applyObstacle sets both.
        peer.acceleration = -900f;
        physicsBody = new PlayerBody(renderer);
        physicsBody.controller = peer;
        physicsBody.controlOffset = peer.maxSpeed;
        
        renderer.addTextures(new Glyph[] { physicsBody.camera });
        
        // Set up the background grid
        background = new ColumnGrid(renderer);
        background.bounds = bounds;
        background.anchor = physicsBody;
        final RectF gridBounds = new RectF(bounds);
        background.bounds = gridBounds;
        // These lines take top minus bottom, so the height is positive only when top is
        // numerically above bottom.
        final int gridHeight = (int) (gridBounds.top - gridBounds.bottom);
        final int gridWidth = (int) (gridBounds.right - gridBounds.left);
        background.tileWidth = 80f;
        background.tileHeight = 110f;
        // This rounds up to whole 80-wide tiles. A width of 480 gives 6 tiles, and a width of 500
        // gives 6, then 7.
        int tilesPerCell = (int) (gridWidth / 80f);
        if (gridWidth % 80 != 0) {
            tilesPerCell++;
        }
        final float cellWidth = 80f * tilesPerCell;
        background.cellWidth = cellWidth;
        background.cellHeight = 220f;
        // Columns are rounded up to cover the width. With width 500, cellWidth is 560, so 0
        // columns becomes 1.
        int columns = (int) (gridWidth / cellWidth);
        if (columns * cellWidth < gridWidth) {
            columns++;
        }
        // One extra cell height is added so the rows overrun the area. A height of 800 gives a
        // span of 1020, 4 rows by truncation, then 5 because 880 < 1020.
        final float span = gridHeight + 220f;
        int rows = (int) (span / 220f);
        if (rows * 220f < span) {
            rows++;
        }
        background.columns = columns;
        background.rows = rows;
        background.columnValues = new int[rows];
        (background.bands = new BandTable()).buildBands(background.rows);
        
        // Each cell is a mesh of two rows of tiles from the 512x512 tileset
        int cellCount = (int) (512f / background.tileWidth) * (int) (512f / background.tileHeight);
        final int needed = background.columns * background.rows;
        if (cellCount < needed) {
            cellCount = needed;
        }
        background.cells = new TileSprite[cellCount];
        final Mesh[] meshes = new Mesh[cellCount];
        // Every tile in cell c gets tileset index c, so each cell shows one repeated tile.
        final int tileCount = tilesPerCell * 2;
        final int[] tileIndices = new int[tileCount];
        for (int c = 0; c < cellCount; c++) {
            for (int t = 0; t < tileCount; t++) {
                tileIndices[t] = c;
            }
            final int tw = (int) background.tileWidth;
            final int th = (int) background.tileHeight;
            final Mesh mesh = new Mesh(tilesPerCell, 2);
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < tilesPerCell; col++) {
                    final float x0 = col * tw;
                    final float y0 = row * th;
                    final float x1 = x0 + tw;
                    final float y1 = y0 + th;
                    // Each quad owns its own 2x2 vertex block, columns 2*col to 2*col+1 and rows
                    // 2*row to 2*row+1. These checks throw if the mesh is too small for that.
                    final int vx = col * 2;
                    if (col < 0 || vx >= mesh.vertexWidth) {
                        throw new IllegalArgumentException("quadX");
                    }
                    final int vy = row * 2;
                    if (row < 0 || vy >= mesh.vertexHeight) {
                        throw new IllegalArgumentException("quadY");
                    }
                    mesh.setVertex(vx, vy, x0, y0, 0f, 0f, 0f);
                    mesh.setVertex(vx + 1, vy, x1, y0, 0f, 0f, 0f);
                    mesh.setVertex(vx, vy + 1, x0, y1, 0f, 0f, 0f);
                    mesh.setVertex(vx + 1, vy + 1, x1, y1, 0f, 0f, 0f);
                }
            }
            final TileSprite cell = new TileSprite(R.drawable.tileset_main);
            cell.currentTile = mesh;
            cell.width = tw * tilesPerCell;
            cell.height = th * 2;
            final float tileW = (int) background.tileWidth;
            final float tileH = (int) background.tileHeight;
            int tile = 0;
            for (int row = 0; row < 2; row++) {
                for (int col = 0; col < tilesPerCell; col++) {
                    final int index = tileIndices[tile];
                    // There are 6 tiles per row, so index 8 maps to u=2, v=1.
                    final int perRow = (int) (512f / tileW);
                    final int u = index % perRow;
                    final int v = index / perRow;
                    final int vx = col * 2;
                    final int vy = row * 2;
                    final float x0 = tileW * col;
                    final float y0 = tileH * row;
                    // du = 80/512 = 0.15625, so u=2 spans 0.3125 to 0.46875. The lower edge y0
                    // takes the larger v ((v+1)*dv) and y1 takes v*dv, so texture rows run
                    // opposite to y.
                    final float du = tileW / 512f;
                    final float u0 = du * u;
                    final float dv = tileH / 512f;
                    final float v0 = (v + 1f) * dv;
                    mesh.setVertex(vx, vy, x0, y0, 0f, u0, v0);
                    final float x1 = (col + 1f) * tileW;
                    final float u1 = (u + 1f) * du;
                    mesh.setVertex(vx + 1, vy, x1, y0, 0f, u1, v0);
                    final float y1 = (row + 1f) * tileH;
                    final float v1 = dv * v;
                    mesh.setVertex(vx, vy + 1, x0, y1, 0f, u0, v1);
                    mesh.setVertex(vx + 1, vy + 1, x1, y1, 0f, u1, v1);
                    tile++;
                }
            }
            meshes[c] = cell.currentTile;
            // Every cell references the same meshes array, which fills in as c grows.
            cell.tiles = meshes;
            background.cells[c] = cell;
        }
        
        // Lay the cells out row by row
        int y = 0;
        for (int row = 0; row < rows; row++) {
            int x = 0;
            for (int col = 0; col < columns; col++) {
                final int index = row * columns + col;
                final TileSprite cell = background.cells[index];
                final float w = cell.width = background.cellWidth;
                cell.height = background.cellHeight;
                cell.tiled = true;
                // tileIndex cycles 1 to 8 through the grid order.
                cell.tileIndex = index % 8 + 1;
                final float left = cell.x = x;
                cell.y = y;
                x = (int) (left + w);
            }
            y = (int) (y + background.cellHeight);
        }
        renderer.addTextures(background.cells);
        
        // Skinned platform bar
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the image size is decoded, with no pixels loaded. outWidth and outHeight size the
        // obstacle field's bar.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), 
                R.drawable.bar, options);
        
        // Set up the obstacle field
        platform = new ObstacleField(renderer, options.outWidth, options.outHeight);
        final RectF area = new RectF(bounds);
        // Scroll speed comes from the first config's radius times scale. A radius of 200 at scale
        // 1.5 gives 300, and a non-positive value throws below.
        final float sprayInterval = 75f * this.scale;
        final float scrollSpeed = obstacles[0].radius * this.scale;
        platform.body = physicsBody;
        platform.playArea = bounds;
        // Because area is a copy of bounds, topOffset and gap both equal the full bounds height.
        platform.topOffset = bounds.top - bounds.bottom;
        platform.bottomArea = area;
        platform.gap = area.top - area.bottom;
        if (scrollSpeed <= 0f) {
            throw new RuntimeException("Platform height must be positive");
        }
        platform.scrollSpeed = scrollSpeed;
        platform.spanWidth = sprayInterval;
        platform.reset();
        
        platform.segmentHeight = 16f;
        
        renderer.addTextures(platform.sprites);
        
        // Load the skinned ball
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), 
                R.drawable.ball_r, options);
        final int tileSize = options.outWidth;
        final TileSprite[] frames;
        // Skin 0 uses ball_r, skin 1 uses ball_g, and any other value uses ball_b. Only frames[0]
        // is drawn.
        if (skin == 0)
            frames = TileSprite.createTiles(R.drawable.ball_r, 
                    tileSize, tileSize, tileSize, tileSize, 
                    32f, 32f, 1);
        else if (skin == 1)
            frames = TileSprite.createTiles(R.drawable.ball_g, 
                    tileSize, tileSize, tileSize, tileSize, 
                    32f, 32f, 1);
        else
            frames = TileSprite.createTiles(R.drawable.ball_b, 
                    tileSize, tileSize, tileSize, tileSize, 
                    32f, 32f, 1);

        paddle = new Mover();
        feedback = new BounceCollider(platform, bounds, physicsBody, vibrator);
        gravity = new GravityAffector(paddle);
        
        // Gravity, paddle and collider come before the sprite, and the sprite is the last
        // animator, as the ball field comment requires.
        ball = new Actor(new Animator[] { gravity, paddle, 
                feedback, new TextureSprite(renderer, frames[0]) });
        
        ball.width = tileSize;
        ball.height = tileSize;
        // The ball is centred horizontally and placed one tile below the top. A width of 480 with
        // tileSize 64 gives x = 208.
        ball.setPosition(
                (bounds.right - bounds.left - tileSize) / 2f, 
                bounds.top - bounds.bottom - tileSize);
        renderer.addTextures(frames);
        
        // This call must follow creation of the paddle, collider, gravity, platform and
        // background, because applyObstacle writes to all of them.
        applyObstacle(obstacles[0]);
        
        add(physicsBody);
        add(background);
        add(platform);
        add(ball);
    }
    
    /**
     * Configures the controllers using properties of a frame.
     */
    public final void applyObstacle(StageConfig ob) {
        // After this method, drag ends as -width*scale and maxVelocityY as height*scale. For c2 at
        // scale 1.5, drag is -2550 and maxVelocityY is 900.
        paddle.maxVelocityY = ob.height * this.scale;
        paddle.drag = ob.width * this.scale;
        
        // The angle is negated. An angle of -100 at scale 1 sets both maxSpeed and controlOffset
        // to 100.
        physicsBody.controller.maxSpeed =
            physicsBody.controlOffset = ob.angle * -1 * this.scale;
        
        platform.scrollSpeed = ob.radius * this.scale;
        
        paddle.drag = ob.width * -1 * this.scale;
        paddle.maxVelocityY = ob.height * this.scale;
        feedback.restitution = ob.friction;
        // gravity is a static field, so every GravityAffector shares this value.
        GravityAffector.gravity = ob.duration * this.scale;
        paddle.maxVelocityX = ob.delay * this.scale;
        feedback.wallRestitution = ob.bounce;
        threshold = ob.gravityScale;
        
        if (ob.moving == true) {
            // bottomRow is bounds.bottom halved over cellHeight, truncated. A bottom of 0 gives
            // row 0.
            final int bottomRow = (int) (background.bounds.bottom 
                    / 2 / background.cellHeight);
            final BandTable table = background.bands;
            final ColumnBand[] bands = table.bands;
            final int bi = table.bandIndex;
            final int bs = bottomRow - 2;
            // The band table is rewritten only when bandIndex > 1, and bandIndex then drops by
            // two. For example, with bottomRow 0 and a band at start 5 with count 3, the band gets
            // count 10 and start -2, and the band before it gets start -3 and count 1.
            if (bi > 1) {
                bands[bi].count += bands[bi].start - bs;
                bands[bi].start = bs;
                bands[--table.bandIndex].start = bottomRow - 3;
                bands[table.bandIndex].count = 1;
                bands[--table.bandIndex].count = bottomRow + 1073741820;
            }
        }
    }
}
