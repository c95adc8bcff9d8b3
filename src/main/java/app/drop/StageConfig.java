/*
 * Holds per-stage tuning values and builds the ordered stage list a level runs through.
 * createStages fills fourteen hand-set configs that tighten from stage to stage. Max speed rises
 * from 90 to 190 as the negated angle, scroll speed falls from 200 to 158, and gravity goes from
 * 2000 to 2300 after the first. It then prepends a short intro stage, giving LevelScreen fifteen
 * entries indexed from 0.
 */
package app.drop;

/**
 * Per-stage tuning read by LevelScreen.applyObstacle. Angle sets the player's max speed (negated),
 * radius the scroll speed, width the paddle drag (negated), height and delay the paddle's max Y
 * and X velocity, friction and bounce the restitutions, duration the gravity, and gravityScale the
 * wait before the next stage.
 */
public final class StageConfig {
    
    /**
     * These values are ints, so LevelScreen casts them to float when it multiplies by scale.
     * radius must stay positive for the first entry, or load() throws.
     */
    public int angle, radius, width, height;
    
    public float friction;
    
    public int duration;
    
    public int delay;
    
    public float bounce;
    
    /**
     * This is a wait that is never scaled: the stage timer must exceed it before the next entry
     * applies.
     */
    public float gravityScale;
    
    /**
     * When true, applyObstacle rewrites the background band table.
     */
    public boolean moving;
    
    public static StageConfig[] createStages() {
        final StageConfig
                c1 = new StageConfig(), 
                c2 = new StageConfig(), 
                c3 = new StageConfig(),
                c4 = new StageConfig(),
                c5 = new StageConfig(),
                c6 = new StageConfig(),
                c7 = new StageConfig(),
                c8 = new StageConfig(),
                c9 = new StageConfig(),
                c10 = new StageConfig(),
                c11 = new StageConfig(),
                c12 = new StageConfig(),
                c13 = new StageConfig(),
                c14 = new StageConfig(),
                src[] = {
            c1, c2, c3, c4, c5, c6, c7, 
            c8, c9, c10, c11, c12, c13,
            c14
        };
        
        // At scale 1, c1 gives max speed 90, scroll 200, drag -1700, max Y velocity 600, gravity
        // 2000, max X velocity 350, and a wait of 2.
        c1.angle = -90;
        c1.radius = 200;
        c1.width = 1700;
        c1.height = 600;
        c1.friction = 0.7f;
        c1.duration = 2000;
        c1.delay = 350;
        c1.bounce = 0.5f;
        c1.gravityScale = 2f;
        c1.moving = false;
        
        c2.angle = -100;
        c2.radius = 195;
        c2.width = 1700;
        c2.height = 600;
        c2.friction = 0.7f;
        c2.duration = 2300;
        c2.delay = 350;
        c2.bounce = 0.5f;
        // c2 waits 13 before c3. c3 is the first stage with moving set.
        c2.gravityScale = 13f;
        c2.moving = false;
        
        c3.angle = -120;
        c3.radius = 190;
        c3.width = 1700;
        c3.height = 600;
        c3.friction = 0.7f;
        c3.duration = 2300;
        c3.delay = 350;
        c3.bounce = 0.5f;
        c3.gravityScale = 10f;
        c3.moving = true;
        
        c4.angle = -140;
        c4.radius = 185;
        c4.width = 1700;
        c4.height = 600;
        c4.friction = 0.7f;
        c4.duration = 2300;
        c4.delay = 400;
        c4.bounce = 0.5f;
        c4.gravityScale = 20f;
        c4.moving = false;
        
        c5.angle = -150;
        c5.radius = 180;
        c5.width = 1700;
        c5.height = 620;
        c5.friction = 0.7f;
        c5.duration = 2300;
        c5.delay = 400;
        c5.bounce = 0.5f;
        c5.gravityScale = 20f;
        c5.moving = true;
        
        c6.angle = -160;
        c6.radius = 175;
        c6.width = 1700;
        c6.height = 630;
        c6.friction = 0.7f;
        c6.duration = 2300;
        c6.delay = 350;
        c6.bounce = 0.5f;
        c6.gravityScale = 20f;
        c6.moving = false;
        
        c7.angle = -165;
        c7.radius = 170;
        c7.width = 1700;
        c7.height = 630;
        c7.friction = 0.7f;
        c7.duration = 2300;
        c7.delay = 380;
        c7.bounce = 0.5f;
        c7.gravityScale = 20f;
        c7.moving = true;
        
        c8.angle = -170;
        c8.radius = 165;
        c8.width = 1700;
        c8.height = 600;
        c8.friction = 0.7f;
        c8.duration = 2300;
        c8.delay = 380;
        c8.bounce = 0.5f;
        c8.gravityScale = 20f;
        c8.moving = false;
        
        c9.angle = -172;
        c9.radius = 165;
        c9.width = 1700;
        c9.height = 600;
        c9.friction = 0.7f;
        c9.duration = 2300;
        c9.delay = 380;
        c9.bounce = 0.5f;
        c9.gravityScale = 20f;
        c9.moving = true;
        
        c10.angle = -175;
        c10.radius = 165;
        c10.width = 1700;
        c10.height = 600;
        c10.friction = 0.7f;
        c10.duration = 2300;
        c10.delay = 380;
        c10.bounce = 0.5f;
        c10.gravityScale = 20f;
        c10.moving = false;
        
        c11.angle = -177;
        c11.radius = 162;
        c11.width = 1700;
        c11.height = 600;
        c11.friction = 0.7f;
        c11.duration = 2300;
        c11.delay = 380;
        c11.bounce = 0.5f;
        // Waits then grow to 50 and 60. c14 is the last entry, and once it applies, nextObstacle
        // reaches the array length, so c14 stays in force.
        c11.gravityScale = 50f;
        c11.moving = true;
        
        c12.angle = -180;
        c12.radius = 160;
        c12.width = 1700;
        c12.height = 600;
        c12.friction = 0.7f;
        c12.duration = 2300;
        c12.delay = 380;
        c12.bounce = 0.5f;
        c12.gravityScale = 60f;
        c12.moving = true;
        
        c13.angle = -185;
        c13.radius = 159;
        c13.width = 1700;
        c13.height = 600;
        c13.friction = 0.7f;
        c13.duration = 2300;
        c13.delay = 380;
        c13.bounce = 0.5f;
        c13.gravityScale = 60f;
        c13.moving = true;
        
        c14.angle = -190;
        c14.radius = 158;
        c14.width = 1700;
        c14.height = 600;
        c14.friction = 0.7f;
        c14.duration = 2300;
        c14.delay = 380;
        c14.bounce = 0.5f;
        c14.gravityScale = 30f;
        c14.moving = true;
        
        // The list is shifted up by one so that index 0 can hold the intro stage.
        final StageConfig[] stages = new StageConfig[src.length + 1];
        for (int s = 0; s < src.length; s++)
            stages[s + 1] = src[s];
        
        // The first stage copies the second one but with no angle
        stages[0] = new StageConfig();
        // An angle of 0 makes max speed 0 during the intro. Its other values copy c1.
        stages[0].angle = 0;
        stages[0].radius = src[0].radius;
        stages[0].width = src[0].width;
        stages[0].height = src[0].height;
        stages[0].friction = src[0].friction;
        stages[0].duration = src[0].duration;
        stages[0].delay = src[0].delay;
        stages[0].bounce = src[0].bounce;
        // With a wait of 0.2, the timer first reapplies entry 0 and then c1, so c1 takes over
        // about 0.4 after start.
        stages[0].gravityScale = 0.2f;
        stages[0].moving = false;
        
        return stages;
    }
}
