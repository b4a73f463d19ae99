/*
 * Moves a sprite on its own thread through a tick loop, while a java.util.Timer task fires once a
 * second and, locked on the same instance as tick, randomly switches between climbing up and down.
 * Retracting (state 5) sinks the sprite until it passes the bottom area, then disposes it and
 * scores; dispose stops the timer and drops references.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public final class TimedMover extends Mover {
 public int[]         sequence = {0, 0, 0, 1, 1, 1, 2, 2, 2};
 public Timer          timer;
 public TimerTask      timerTask;

 public TimedMover() {
  reset();
 }

 public final void run() {
  paused = false;

  timer = new Timer();
  // Once a second, randomly pick between climbing up and climbing down
  timerTask = new TimerTask() {
   public final void run() {
    synchronized (TimedMover.this) {
     // Appearing (0) and retracting (5) are never overridden here.
     if ((!(state == 0)) && (!(state == 5)) && (!(paused))) {
      // Masking gives 0 to 3. A 0 climbs up and a 1 climbs down, each reversing at the top or bottom level; 2
      // and 3 keep the current state.
      randValue = rng.nextInt() & 3;

      if (randValue == 0)
      if (level < levelCount)
       state = 3;
      else
       state = 4;
      else if (randValue == 1)
      if (level > 1)
       state = 4;
      else
       state = 3;
     }
    }
   }
  };

  // Zero delay makes the first random choice immediately, then again every 1000 ms.
  timer.scheduleAtFixedRate(timerTask, 0, 1000);

  while (!disposed) {
   if (!paused)
    tick();

   try {
    Thread.sleep(sleepMs);
   } catch (final InterruptedException e) {
   }

  }
 }

 private final synchronized void tick() {
  visible = false;

  switch (state) {
  case 0:
   appear();
   break;
  case 1:
   moveLeft();
   break;
  case 2:
   moveRight();
   break;
  case 3:
   climbUp();
   break;
  case 4:
   climbDown();
   break;
  case 5:
   retract();
  }

  visible = true;
 }

 public final void retract() {
  posY += stepSize;

  frame = strikeFrame + fallFrames[frameIndex++];
  if (frameIndex == fallFrames.length)
   frameIndex = 0;

  // For bottomLimit 400, height 30 and topOffset 10, this fires once posY reaches 440.
  if (posY >= (bottomLimit + height + topOffset)) {
   dispose();
   score();
  }
 }

 @Override
 public final void dispose() {
  // The disposed flag makes repeat calls do nothing; the timer is cancelled only while active.
  if (!disposed) {
   if (active) {
    timer.cancel();
    timerTask.cancel();

    timer = null;
   }
   platforms = null;
   baseFrames = null;
   walkFrames = null;
   fallFrames = null;
   image = null;
   rng = null;
   visible = false;
   armed = false;
   active = false;
   disposed = true;

  }
 }

 private final void reset() {
  frame = 0;
  frameIndex = 0;

  baseFrame = 0;
  leftFrame = 1;
  rightFrame = 4;
  climbUpFrame = 1;
  climbDownFrame = 1;

  strikeFrame = 7;

  // Copied into a new array so later changes to walkFrames leave sequence untouched.
  walkFrames = new int[sequence.length];
  System.arraycopy(sequence, 0, walkFrames, 0, sequence.length);
 }
}
