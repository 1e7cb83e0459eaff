/*
 * Callback base with empty start, success, failure and finish hooks for subclasses to override.
 */
package io.lorrovan.firenews.utils;

public class TaskHandler {

    public void onStart(){}

    public void onSuccess(Object result){}

    public void onFailure(){}

    public void onFinish(){}

}
