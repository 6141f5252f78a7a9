/*
 * Plays a one-shot confetti burst: startAnimation spawns 200 particles at the bottom centre, and
 * each onDraw advances and draws them using the real elapsed time. Each particle carries its own
 * position, velocity, spin and two flip angles, and the flip angles squash its shape to fake a 3D
 * tumble. Drawing continues, by invalidating itself, until every particle has fallen below the
 * view. The view size comes from onSizeChanged, and startAnimation waits for that size before
 * spawning.
 */
package com.dralavo.dominoes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConfettiView extends View {
    /**
     * A non-static inner class, so its constructor can use the view's shared random generator.
     */
    private class Particle {
        float x;
        float y;
        float velocityX;
        float velocityY;
        float size;
        int color;
        float angle;
        float flipAngleX;
        float flipAngleY;
        float flipSpeedX;
        float flipSpeedY;
        float spinSpeed;
        boolean circle;

        public Particle(float x, float y, float velocityX, float velocityY, float size, int color) {
            this.x = x;
            this.y = y;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.size = size;
            this.color = color;
            this.flipAngleX = random.nextInt(360);
            this.flipAngleY = random.nextInt(360);
            this.angle = random.nextInt(360);
            // Spin and flip speeds fall between -180 and 180 degrees per second, so each particle
            // turns in either direction.
            this.flipSpeedX = random.nextFloat() * 360 - 180;
            this.flipSpeedY = random.nextFloat() * 360 - 180;
            this.spinSpeed = random.nextFloat() * 360 - 180;
            this.circle = random.nextBoolean();
        }
    }

    private List<Particle> particles = new ArrayList<>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Random random = new Random();
    private boolean animating = false;
    private int viewWidth, viewHeight;
    private long lastFrameTime;

    public ConfettiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfettiView(Context context) {
        super(context);
    }

    public void startAnimation() {
        // Before layout the size is still 0 and the origin would be wrong, so the call re-posts
        // itself until onSizeChanged has run.
        if (viewWidth == 0 || viewHeight == 0) {
            post(this::startAnimation);
            return;
        }
        particles.clear();
        int[] colors = {
            Color.parseColor("#f1c40f"), Color.parseColor("#e74c3c"),
            Color.parseColor("#3498db"), Color.parseColor("#2ecc71"),
            Color.parseColor("#9b59b6"), Color.parseColor("#e67e22")
        };
        float originX = viewWidth / 2f;
        // The burst starts at 90% of the height. For a 1000-pixel view that is y = 900.
        float originY = viewHeight * 0.9f;
        for (int i = 0; i < 200; i++) {
            // The angle falls between pi and 2pi, so the sine is never positive and every particle
            // starts moving upward or sideways, fanning across the upper half.
            float baseAngle = (float) (Math.PI + (random.nextFloat() * Math.PI));
            // Speed ranges from 400 to 2200 pixels per second. Size, computed below, ranges from
            // 20 to 34 pixels.
            float speed = 400 + random.nextFloat() * 1800;
            float dx = (float) (Math.cos(baseAngle) * speed);
            float dy = (float) (Math.sin(baseAngle) * speed);
            float particleSize = 20 + random.nextInt(15);
            int color = colors[random.nextInt(colors.length)];
            particles.add(new Particle(originX, originY, dx, dy, particleSize, color));
        }
        lastFrameTime = System.currentTimeMillis();
        animating = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!animating) return;
        long currentTime = System.currentTimeMillis();
        float deltaTime = (currentTime - lastFrameTime) / 1000f;
        lastFrameTime = currentTime;
        // Capping the step at 0.1 s stops particles from jumping far after a stalled frame.
        if (deltaTime > 0.1f) deltaTime = 0.1f;
        boolean anyVisible = false;
        for (Particle p : particles) {
            // Only particles below the bottom edge are skipped. Particles off the sides still
            // count as visible until they fall out of view.
            if (p.y > viewHeight + p.size) continue;
            anyVisible = true;
            paint.setColor(p.color);
            canvas.save();
            canvas.translate(p.x, p.y);
            p.flipAngleX += p.flipSpeedX * deltaTime;
            p.flipAngleY += p.flipSpeedY * deltaTime;
            p.angle += p.spinSpeed * deltaTime;
            canvas.rotate(p.angle);
            float scaleX = (float) Math.cos(Math.toRadians(p.flipAngleX));
            float scaleY = (float) Math.cos(Math.toRadians(p.flipAngleY));
            // Keeps the scale magnitude at least 0.1. Values between -0.1 and 0.1, including small
            // negative ones, become +0.1, so a shape never collapses to an invisible line.
            if (Math.abs(scaleX) < 0.1f) scaleX = 0.1f;
            if (Math.abs(scaleY) < 0.1f) scaleY = 0.1f;
            canvas.scale(scaleX, scaleY);
            if (p.circle) {
                float radius = p.size / 2;
                canvas.drawCircle(0, 0, radius, paint);
            } else {
                float halfSize = p.size / 2;
                canvas.drawRect(-halfSize, -halfSize, halfSize, halfSize, paint);
            }
            canvas.restore();
            // Gravity adds 1200 px/s each second. Horizontal speed halves every second, while
            // vertical speed keeps 95%, so particles drift sideways less and less as they fall.
            p.velocityY += 1200 * deltaTime;
            p.x += p.velocityX * deltaTime;
            p.y += p.velocityY * deltaTime;
            p.velocityX *= Math.pow(0.5, deltaTime);
            p.velocityY *= Math.pow(0.95, deltaTime);
        }
        // Once every particle is below the view, drawing stops until startAnimation is called
        // again.
        if (anyVisible) invalidate();
        else animating = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}
