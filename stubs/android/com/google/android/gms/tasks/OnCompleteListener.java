/*
 * Stand-in for Google Play services tasks (the served client works only through the Play services
 * app, which no host here has): the completion listener of a Task.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
