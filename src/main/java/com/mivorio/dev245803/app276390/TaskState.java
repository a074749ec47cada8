package com.mivorio.dev245803.app276390;

/**
 * The state of a background task (serializer, builder); unlike AsyncTask.Status it knows
 * cancelled and failed.
 */
enum TaskState {
    /**
     * PENDING, RUNNING and FINISHED share their names with AsyncTask.Status.
     */
    PENDING, RUNNING, CANCELLED, FAILED, FINISHED
}
