/*
 * Keeps up to 20 rows of bars, each a PointF holding the left edge of its gap and its y, and draws
 * the rows in view. reset lays out rows from a third of the play area's height down to the bottom
 * area's bottom. Each update moves both areas onto the body, drops the top row once it is more
 * than 30 above the bottom area's top, appends rows scrollSpeed apart below the last, and queues
 * four sprites per visible row. BounceCollider reads points, count, spanWidth and segmentHeight,
 * and writes leftEdge.
 */
package app.drop;

import android.graphics.PointF;
import android.graphics.RectF;

import app.render.Actor;
import app.render.Animator;
import app.render.Glyph;
import app.render.Mesh;
import app.render.SpriteRenderer;
import app.render.TileSprite;

import com.cytaria.drop.R;

import java.util.Random;

public final class ObstacleField extends Animator {
    public final PointF[] points;
    public int count;
    public final SpriteRenderer listener;
    public float segmentHeight;

    public boolean leftEdge;
    public int spawnedCount;
    public final TileSprite[] sprites;
    public final Random random;
    public float spanWidth;
    public Actor body;
    public RectF playArea;
    public RectF bottomArea;
    /**
     * Used as the vertical spacing between consecutive rows.
     */
    public float scrollSpeed;
    public final float width;
    public float topOffset;
    public float gap;

    public ObstacleField(SpriteRenderer listener, float width, float height) {
        this.segmentHeight = 12f;
        this.points = new PointF[20];
        // four sprites per row, indexed row * 4, matching the 20-row cap that addRows keeps
        this.sprites = new TileSprite[20 * 4];
        this.width = width;
        Mesh grid;
        // grid is width across, while grid2 and grid3 are 8 across and carry the 8 / width and 1.0
        // values in opposite order. Every row's sprites share these three meshes.
        grid = new Mesh(1, 1);
        grid.setVertex(0, 0, 0, 0, 0.0f, 0.0f, 1.0f);
        grid.setVertex(1, 0, width, 0, 0.0f, 8.0f / width, 1.0f);
        grid.setVertex(0, 1, 0, height, 0.0f, 0.0f, 0.0f);
        grid.setVertex(1, 1, width, height, 0.0f, 8.0f / width, 0.0f);
        final Mesh grid2;
        grid2 = new Mesh(1, 1);
        grid2.setVertex(0, 0, 0, 0, 0.0f, 8.0f / width, 1.0f);
        grid2.setVertex(1, 0, 8f, 0, 0.0f, 1.0f, 1.0f);
        grid2.setVertex(0, 1, 0, height, 0.0f, 8.0f / width, 0.0f);
        grid2.setVertex(1, 1, 8f, height, 0.0f, 1.0f, 0.0f);
        final Mesh grid3;
        grid3 = new Mesh(1, 1);
        grid3.setVertex(0, 0, 0, 0, 0.0f, 1.0f, 1.0f);
        grid3.setVertex(1, 0, 8f, 0, 0.0f, 8.0f / width, 1.0f);
        grid3.setVertex(0, 1, 0, height, 0.0f, 1.0f, 0.0f);
        grid3.setVertex(1, 1, 8f, height, 0.0f, 8.0f / width, 0.0f);
        for (int i = 0; i < 20; ++i) {
            this.points[i] = new PointF();
            TileSprite[] sprites = this.sprites;
            final int j = i * 4;
            sprites[j] = new TileSprite(R.drawable.bar);
            sprites[j].currentTile = grid;
            sprites[j + 1] = new TileSprite(R.drawable.bar);
            sprites[j + 1].currentTile = grid2;
            sprites[j + 2] = new TileSprite(R.drawable.bar);
            sprites[j + 2].currentTile = grid3;
            sprites[j + 3] = new TileSprite(R.drawable.bar);
            sprites[j + 3].currentTile = grid;
        }
        this.random = new Random();
        this.listener = listener;
    }

    @Override
    public final void reset() {
        final RectF playArea = this.playArea;
        // Needs playArea and bottomArea set first. E.g. a play area 900 high gives a first row at
        // 300 with its gap at 75% of the width; with scrollSpeed 100 and bottomArea.bottom 0, rows
        // follow at 200 and 100, so count is 3. Later gaps are random in [0, width - spanWidth).
        int ground = (int) ((playArea.top - playArea.bottom) / 3.0f);
        float offset = (playArea.right - playArea.left) * 0.75f;
        this.count = 0;
        while (ground > this.bottomArea.bottom) {
            this.points[this.count].set(offset, ground);
            offset = this.random.nextFloat() * (playArea.right - playArea.left - this.spanWidth);
            ++this.count;
            ground = (int) (ground - this.scrollSpeed);
        }
    }

    @Override
    public final void update(float dt) {
        // Both areas keep their size and are re-anchored at the body each step.
        this.playArea.set(this.body.x, this.body.y + topOffset, this.body.x + this.playArea.width(),
                this.body.y);
        this.bottomArea.set(this.body.x, this.body.y + gap, this.body.x + this.bottomArea.width(),
                this.body.y);

        // An empty field is seeded with one row at the bottom area's bottom, but only while
        // scrollSpeed is below gap.
        if (this.count == 0 && this.scrollSpeed < gap) {
            seedRow(random, bottomArea, points, count);
        }
        int seed = 0;
        final PointF first = points[0];
        boolean visible = bottomArea.top < first.y - 30;

        // the top row left the view: shift the rows down and reuse its point at the end
        if (visible) {
            // points[seed] = points[++seed] copies each row one slot forward, with the
            // pre-increment giving the source index.
            if (count > 1) {
                while (seed < count - 1) {
                    points[seed] = points[++seed];
                }
            }
            // the dropped PointF goes into the freed last slot so addRows can reuse it
            points[--count] = first;
        }

        // addRows reads points[count - 1], so it needs at least one row.
        if (count > 0) {
            final float nearRange = getNearRange();
            addRows(nearRange);
        }

        if (this.listener != null) {

            for (int k = 0; k < count; ++k) {
                final PointF point = points[k];
                // Only rows overlapping the play area vertically are queued: the bar's y is below
                // the top and its upper edge is above the bottom.
                if (point.y < this.playArea.top && point.y + segmentHeight > this.playArea.bottom) {
                    queueRow(k, point, sprites, spanWidth, width, playArea, listener);
                }
            }
        }
    }

    private float getNearRange() {
        // E.g. a play area 480 wide with spanWidth 120 gives 108.
        return (playArea.right - playArea.left - spanWidth) * 0.3f;
    }

    private void seedRow(Random random, RectF bottomArea, PointF[] points, int count) {
        points[count].set((bottomArea.right - bottomArea.left - spanWidth) * random
                .nextFloat(), bottomArea.bottom);
        this.count = 1;
    }

    private void addRows(float nearRange) {
        // Appends rows while the next one would still sit above the bottom area, up to the 20-slot
        // cap; each new row is scrollSpeed below the last.
        while (points[count - 1].y + segmentHeight - scrollSpeed > bottomArea.bottom && count < 20) {
            final float windowStart;
            final float windowLeft;
            ++count;
            // Only a spawnedCount of 0 makes a near row and moves the count to 1. Any other value
            // gives a gap anywhere across the width, truncated to int, and sets -2, which this
            // method never turns back to 0.
            if (this.spawnedCount > -1 && this.spawnedCount < 1) {
                // e.g. previous x 100 and nearRange 72 give a window starting at 28, so the new gap
                // falls in [28, 172)
                windowStart = Math.max(this.playArea.left, this.points[count - 1 - 1].x - nearRange);
                // The 2 * nearRange window is pulled left to fit. With left 0, right 480,
                // spanWidth 120 and nearRange 108, a previous gap at 300 gives a start of 192, but
                // 192 + 216 + 120 exceeds 480, so the window starts at 144 and the gap falls in
                // [144, 360).
                if (windowStart + nearRange * 2.0f + this.spanWidth > this.playArea.right) {
                    windowLeft = this.playArea.right - nearRange * 2.0f - this.spanWidth;
                } else {
                    windowLeft = windowStart;
                }
                this.points[count - 1].set(windowLeft + this.random.nextFloat() * (nearRange * 2.0f),
                        this.points[count - 1 - 1].y - this.scrollSpeed);
                ++this.spawnedCount;
            } else {
                this.points[count - 1].set((int) ((this.playArea.right - this.playArea.left - this.spanWidth) * this.random.nextFloat()), this.points[count - 1 - 1].y - this.scrollSpeed);
                this.spawnedCount = -2;
            }
        }
    }

    private void queueRow(int k, PointF point, TileSprite[] sprites, float spanWidth,
            float width, RectF playArea, SpriteRenderer listener) {
        final float gapEnd;
        final float rightEndX;

        TileSprite sprite4;
        Glyph sprite3;
        Glyph sprite2;
        TileSprite sprite;

        // Sprite k*4 is the bar from x 0 to the gap, scaled by point.x / width. k*4+1 is 4 wide at
        // the gap start, k*4+2 is 4 wide at 8 before the gap end, and k*4+3 fills from the gap end
        // to the play area's right edge. All four are 16 high.
        sprite = sprites[k * 4];
        sprite.x = 0;
        sprite.y = point.y;
        sprite.scaleX = point.x / width;
        sprite.width = point.x;
        sprite.height = 16;
        gapEnd = point.x + spanWidth;
        sprite2 = sprites[k * 4 + 1];
        sprite2.x = point.x;
        sprite2.y = point.y;
        sprite2.width = 4;
        sprite2.height = 16;

        rightEndX = gapEnd - 8;
        sprite3 = sprites[k * 4 + 2];
        sprite3.x = rightEndX;
        sprite3.y = point.y;
        sprite3.width = 4;
        sprite3.height = 16;
        sprite4 = sprites[k * 4 + 3];
        sprite4.x = gapEnd;
        sprite4.y = point.y;
        sprite4.width = playArea.right - point.x - spanWidth;
        sprite4.scaleX = sprite4.width / width;
        sprite4.height = 16;

        // Queued as the left bar, the right bar, then the piece near the gap end and the piece at
        // the gap start.
        listener.addSprite(sprite);
        listener.addSprite(sprites[k * 4 + 3]);
        listener.addSprite(sprites[k * 4 + 2]);
        listener.addSprite(sprites[k * 4 + 1]);
    }
}
