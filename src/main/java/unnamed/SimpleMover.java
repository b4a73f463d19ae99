/*
 * Runs a sprite on its own thread, stepping a state machine every sleepMs until disposed. An
 * armed, overlapping strike sent to hit disarms it and either drops it one level through knockDown
 * or retracts it at level 1; knockDown re-arms it and restores prevState on landing.
 */
package unnamed;

public final class SimpleMover extends Mover {
  
  public int knockDownFrame;
  public int[] pattern = {0, 1, 2, 3};

  public SimpleMover() {
    reset();
  }


  public final void run() {
		this.paused = false;

		while (!disposed) {
			if (!paused)
				tick();

			try {
				// Interrupts are swallowed, so only disposed ends the loop.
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
				checkTriggers();

			break;

			case 2:
				moveRight();
				checkTriggers();

			break;

			case 3:
				climbUp();
			break;
			
			case 4:
				climbDown();
			break;
			
			case 5:
				knockDown();
			break;
			
			case 6:
				retract();
			break;
			
		}

    visible = true;
	}
  
  public final void knockDown() {
		posY += stepSize;
    
		// With knockDownFrame 1 and pattern {0,1,2,3}, frames run 1, 2, 3, 4 and then wrap.
		frame = knockDownFrame + pattern[frameIndex++];
		if (frameIndex == pattern.length) {
			frameIndex = 0;
		}

		// Stop one level lower and go back to the state held before the drop
		if (posY >= (bottomLimit - (level - 2) * levelHeight)) {
			// Clamps to the stop line; for bottomLimit 400, level 3 and levelHeight 50 that is
			// 350, and level becomes 2.
			posY = (bottomLimit - (level - 2) * levelHeight);
			frameIndex = 0;
			level--;
			state = prevState;
			armed = true;
		}
  
	}


  @Override
  public final synchronized void hit(final int x, final int y, final int width,
      final int height,
      final boolean struck) {
    if ((!(struck)) || (!(armed)))
      return;

    // Centres must be closer than half the summed sizes minus 2*stepSize: two 20-wide boxes with
    // stepSize 2 overlap only when their centres are under 16 apart.
    if (((Math.abs(posX + this.width / 2 - (x + width / 2)) + this.stepSize * 2) < (this.width + width) / 2)
        && ((Math
            .abs(posY + this.height / 2 - (y + height / 2)) + this.stepSize * 2) < (this.height + height) / 2)) {
      // Disarmed before retreating, so later strikes are ignored until knockDown arms it again.
      armed = false;

      startRetreat();

      return;
    }
  }
  private final void startRetreat() {
		frameIndex = 0;

		// Level 1 has nothing below it, so it retracts (6) instead of dropping (5).
		if (level > 1)
			state = 5;
		else
			state = 6;
	}
  private final void reset() {
    
    frame = 0;
    frameIndex = 0;

    baseFrame = 0;
    leftFrame = 1;
    rightFrame = 1;
    climbUpFrame = 1;
    climbDownFrame = 1;
    knockDownFrame = 1;
    
    strikeFrame = 1;
    
    walkFrames = new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3};
    fallFrames = new int[]{0, 1, 2, 3};
  }
}
