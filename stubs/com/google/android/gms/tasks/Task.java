// Stand-in for Google Play services' Task (not served here): an already finished result.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final boolean successful;

    public Task(TResult result, boolean successful) {
        this.result = result;
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Failed tasks give null; Play services throws.
     */
    public TResult getResult() {
        return result;
    }
}
