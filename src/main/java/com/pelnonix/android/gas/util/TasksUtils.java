package com.pelnonix.android.gas.util;

import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;

import java.util.concurrent.Future;

/**
 * Concrete subclasses can call execBG (or execUI) to get a task executed on the
 * background (or UI thread), and it will be sent back to the runTask method
 * implemented here.  It just saves us from having to create a Callback in
 * concrete subclasses -- a convenience method.
 */
public abstract class TasksUtils implements SelfTask.Callback {

  /**
   * Returns the Future so the caller can cancel or wait on the background task.
   */
  protected Future execBG(int id, Object... objects) {
    return Tasks.execBG(new SelfTask(this, id, objects));
  }

  protected void execUI(int id, Object... objects) {
    Tasks.execUI(new SelfTask(this, id, objects));
  }

  @Override
  public void runTask(int id, Object... objects) {
    // implemented by concrete classes receiving task results.
  }

}
