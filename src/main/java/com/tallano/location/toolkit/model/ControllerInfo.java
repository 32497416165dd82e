/*
 * Pairs a Controller with its interval, its delay and whether it keeps running after the screen
 * turns on; equality and hashing depend only on the controller's class.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.control.Controller;
import com.tallano.location.toolkit.util.Logger;

public class ControllerInfo {
    public Controller controller;
    public int interval = 0;
    public boolean isControllerNeedToContinueAfterScreenOn = false;
    public int delay;

    @Override
    public int hashCode() {
        // Follows equals: entries whose controllers share a simple class name hash alike.
        return this.controller != null ? this.controller.getClass().getSimpleName().hashCode() : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this.controller == null || obj == null) {
            return false;
        }
        // Entries with different interval, delay or flag still match when their controllers share
        // a simple class name, so list lookups and removals work per controller class.
        String simpleName = this.controller.getClass().getSimpleName();
        String simpleName2 = ((ControllerInfo) obj).controller.getClass().getSimpleName();
        Logger.e("CONTROL_SERVICE", "[screen]s1:" + simpleName + "  s2:" + simpleName2);
        if (simpleName.equals(simpleName2)) {
            return true;
        }
        return false;
    }
}
