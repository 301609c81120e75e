/*
 * Receives a decorate action's result as state, info and token, then completion.
 */
package com.draletro.beauty.decorate;

public interface DecorateActionCallback {


    void onActionResult(int state, String info, String token);


    void onActionDone();
}
