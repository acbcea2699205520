package com.commonsware.cwac.locpoll;

import android.os.HandlerThread;
import android.os.PowerManager;

public class WakefulThread extends HandlerThread {
  private PowerManager.WakeLock lock=null;

  WakefulThread(PowerManager.WakeLock lock, String name) {
    super(name);

    this.lock=lock;
  }

  protected void onPreExecute() {
    // override to do stuff before the thread starts executing
  }

  protected void onPostExecute() {
    // override to do stuff after the thread finishes executing

    lock.release();

    // If this lock was acquired more than once, releasing it once leaves it held, so onUnlocked
    // runs only after the last hold is gone.
    if (!lock.isHeld()) {
      onUnlocked();
    }
  }

  protected void onUnlocked() {
    // override to do stuff after the active wakelock is released
  }

  @Override
  protected void onLooperPrepared() {
    try {
      onPreExecute();
    }
    catch (RuntimeException e) {
      // No onPostExecute here: the exception leaves run, whose finally releases the lock once.
      throw e;
    }
  }

  @Override
  public void run() {
    // The finally block releases the wake lock however the looper ends, including on an exception.
    try {
      super.run();
    }
    finally {
      onPostExecute();
    }
  }
}
