package com.pelnonix.android.task;

/**
 * Run a callback with the given id and arguments on whichever thread executes this task
 */
public class SelfTask extends Task {

    /**
     * Lets one object host several jobs, told apart by id.
     */
    public interface Callback {

        public void runTask(int id, Object... args);
    }

    private Object[] m_args;
    private Callback m_callback;
    private int m_id;

    public SelfTask(Callback callback, int id, Object... args) {
        m_callback = callback;
        m_id = id;
        m_args = args;
    }

    @Override
    public Void execute() {
        // Runs on whichever thread executes the task, e.g. the UI thread when posted through
        // Tasks.execUI.
        m_callback.runTask(m_id, m_args);
        return null;
    }
}
