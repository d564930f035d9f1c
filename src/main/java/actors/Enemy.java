/*
 * Runs one enemy whose position, in world units, is driven by tweens through EnemyAccessor on the
 * shared TweenManager rather than by physics. Each update() either leaps the enemy back into view
 * ahead of the player or, while visible, starts a short forward hop every quarter second. The
 * tweening flag blocks new tweens until the horizontal tween's callback clears it. A static sensor
 * body follows the position each frame. registerHit() spends health and spawns pooled particles,
 * and update() returns false once health is at or below zero.
 */
package actors;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Skeleton;
import com.mcburrobit.util.Tween2;

import core.EnemyAccessor;
import core.OfficeRunnerGame;
import lombok.Data;

@Data
public class Enemy {
        /**
         * Seconds between hops while the enemy is on screen; jumpCounter is measured against it.
         */
        private static final float JUMPINTERVAL=0.25f;
        private String type;
        private int health;
        private Vector2 position;
        private Vector2 velocity;
        private Vector2 acceleration;
        private Body hitbox;
        /**
         * Set when a hop or leap starts and cleared only by the X tween's callback, so no new
         * movement starts until the horizontal move ends.
         */
        private boolean tweening;
        private float groundDistance;
        /**
         * Seconds gathered from frame deltas; only grows while the enemy is idle and visible.
         */
        private float jumpCounter;
        private boolean invulnerable=false;
        /**
         * Pixels per world unit, taken from the game; multiplies world positions into camera
         * coordinates.
         */
        private float ppm;
        private Skeleton sprite;
        private World world;
        private OrthographicCamera cam;
        private Body player;
        private TweenManager tweenM;
        private OfficeRunnerGame game;
        private Array<ParticleEffectPool.PooledEffect> particles;
        private ParticleEffectPool pool;
        /**
         * Reused for every frustum test so update() allocates no vector per frame.
         */
        private Vector3 tmp = new Vector3();

        /**
         * Writes into the existing position vector instead of replacing it.
         */
        public void setX(float val){position.x=val;}
        public void setY(float val){position.y=val;}

        public Enemy(String type, Skeleton skeleton,Vector2 position, OfficeRunnerGame gameObj, World gameWorld, OrthographicCamera gameCam, Body gamePlayer, TweenManager gameTweenM, Array<ParticleEffectPool.PooledEffect> gameParticles, ParticleEffectPool gamePool){
            this.type=type;
            this.sprite=skeleton;
            // Copied so later changes to the caller's vector do not move the enemy.
            this.position=position.cpy();
            this.game=gameObj;
            this.world=gameWorld;
            this.cam=gameCam;
            this.player=gamePlayer;
            this.tweenM=gameTweenM;
            this.particles=gameParticles;
            this.pool=gamePool;
            velocity=new Vector2();
            acceleration=new Vector2();
            ppm=game.getPPM();
            BodyDef def = new BodyDef();
            def.type = BodyDef.BodyType.StaticBody;
            hitbox = world.createBody(def);
            PolygonShape poly = new PolygonShape();
            // Half-extents, so the box is 1.4 wide and 4.4 tall, centred on position.
            poly.setAsBox(0.7f, 2.2f);
            Fixture f = hitbox.createFixture(poly, 1);
            // A sensor reports contacts without pushing other bodies.
            f.setSensor(true);
            poly.dispose();
            health=100;
            // Lets code holding the body reach this Enemy.
            hitbox.setUserData(this);
            Tween2.setWaypointsLimit(1);
        }
        public boolean update(){
            Vector2 pos = player.getPosition();
            // A quarter viewport ahead of the player, in world units; with a 1280 viewport and ppm
            // 32, 1280/4/32 = 10 units ahead.
            float landingX = pos.x+cam.viewportWidth/4/ppm;
            if(!tweening && !invulnerable) {
                // Uses the player's y, so only the enemy's x decides whether it counts as visible.
                if (!cam.frustum.pointInFrustum(tmp.set(position.x * ppm, pos.y * ppm, 0))) {
                    // out of view: leap back in ahead of the player
                    tweening = true;
                    float targetY=pos.y;
                    // The y tween peaks 3 units above the player before landing at the player's height.
                    Tween2.to(this, EnemyAccessor.Y, 0.55f).target(targetY).waypoint(targetY+3f).start(tweenM);
                    Tween2.to(this, EnemyAccessor.X, 0.5f).target(landingX).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            tweening = false;

                        }
                    }).start(tweenM);
                } else {
                    // The Y tween rises 2 units and returns in 0.2 s, while X moves 8 units
                    // forward in 0.225 s; the longer X tween clears the flag.
                    if (jumpCounter >JUMPINTERVAL) {
                        // Subtracting keeps the overshoot, e.g. 0.26 becomes 0.01 rather than 0.
                        jumpCounter-=JUMPINTERVAL;
                        tweening = true;
                        Tween2.to(this, EnemyAccessor.Y, 0.2f).waypoint(position.y + 2).target(position.y).start(tweenM);
                        Tween2.to(this, EnemyAccessor.X, 0.225f).target(position.x + 8).setCallback(new TweenCallback() {
                            @Override
                            public void onEvent(int type, BaseTween<?> source) {
                                tweening = false;

                            }
                        }).start(tweenM);
                    }
                    jumpCounter += Gdx.graphics.getDeltaTime();
                }
            }
            // Runs every frame, tweening or not, so the sensor tracks the tweened position.
            hitbox.setTransform(position,0);
            if(health<=0){
                return false;
            }
            return true;
        }

        public void render(){
            sprite.setX(position.x*ppm);
            // Lowers the sprite by the box half-height, 2.2 units, to the bottom of the hitbox.
            sprite.setY((position.y-2.2f)*ppm);
            // Spine places the bones with the skeleton's position when the world transform is updated.
            sprite.updateWorldTransform();

        }

        /**
         * pos is the contact point in world units; normal sets the particle direction.
         */
        public void registerHit(Vector2 pos,Vector2 normal){
            ParticleEffectPool.PooledEffect effect = pool.obtain();
            effect.setPosition(pos.x*ppm,pos.y*ppm);
            ParticleEmitter emitter = effect.getEmitters().first();
            // Reverses the normal's angle in degrees, e.g. a normal of (1,0) gives -180, so the
            // high range spans -220 to -180.
            float angle = normal.angle()-180;
            emitter.getAngle().setHigh(angle-40, angle);
            emitter.getAngle().setLow(angle);
            // From 100, hits leave 60, 20, then -20, so the third hit kills.
            health -= 40;
            if (health <= 0) {
                game.pew();
                // A kill widens the particle scale and sprays in all directions.
                emitter.getXScale().setLow(4.0f, 12.0f);
                emitter.getXScale().setHigh(8.0f, 18.0f);
                emitter.getAngle().setHigh(0.0f, 360.0f);
                emitter.getAngle().setLow(0.0f, 360.0f);
                // Removes the only fixture made in the constructor, so the dead enemy gets no
                // further contacts.
                hitbox.destroyFixture(hitbox.getFixtureList().get(0));
                game.addScore(100f);
            } else {
                game.pew();
                emitter.getXScale().setLow(1.0f, 6.0f);
                emitter.getXScale().setHigh(4.0f, 8.0f);
            }
            particles.add(effect);
        }

    }
