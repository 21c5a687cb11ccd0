/*
 * Holds one lazily created java.util.Timer per auto-refresh area in static fields, so every caller
 * in the JVM that asks for a given timer gets the same Timer and the same background thread. Each
 * getter creates its timer on first use and returns the stored one after that. cancelTimers stops
 * all of them and clears the fields, so the next getter call builds a fresh Timer. Every method is
 * static synchronized and locks on the class, so a getter cannot race cancelTimers or another
 * getter on the same field.
 */
package com.ixleria.sqlelements.ui.instances.actions;

import java.util.Timer;

public class AutoRefreshAction {
    /**
     * Each field is null until its getter first runs, and null again after cancelTimers. Being
     * private and static, the fields are shared by all callers and are changed only by the methods
     * below.
     */
    private static Timer DashboardSideTimer;
    private static Timer DashboardSideTagsTimer;
    private static Timer DashboardAlertsTimer;
    private static Timer InstanceViewTimer;
    private static Timer InstanceListTimer;
    private static Timer InstanceSideBarTimer;
    private static Timer InstanceSideBarTagsTimer;
    private static Timer DBByAtivityTimer;
    private static Timer DBBySizeTimer;
    private static Timer AlertTimer;
    private static Timer ExplorerTimer;

    /**
     * The first call constructs the Timer, which starts its own thread. Later calls return that
     * instance until cancelTimers clears it. The other getters follow the same pattern, each for
     * its own field.
     */
    public static synchronized Timer getDashboardSideBarTimer() {
        if (AutoRefreshAction.DashboardSideTimer == null) {
            AutoRefreshAction.DashboardSideTimer = new Timer();
        }
        return AutoRefreshAction.DashboardSideTimer;
    }
    public static synchronized Timer getDashboardSideTagsTimer() {
        if (AutoRefreshAction.DashboardSideTagsTimer == null) {
            AutoRefreshAction.DashboardSideTagsTimer = new Timer();
        }
        return AutoRefreshAction.DashboardSideTagsTimer;
    }
    public static synchronized Timer getDashboardAlertsTimer() {
        if (AutoRefreshAction.DashboardAlertsTimer == null) {
            AutoRefreshAction.DashboardAlertsTimer = new Timer();
        }
        return AutoRefreshAction.DashboardAlertsTimer;
    }
    public static synchronized Timer getInstanceViewTimer() {
        if (AutoRefreshAction.InstanceViewTimer == null) {
            AutoRefreshAction.InstanceViewTimer = new Timer();
        }
        return AutoRefreshAction.InstanceViewTimer;
    }
    public static synchronized Timer getInstanceListTimer() {
        if (AutoRefreshAction.InstanceListTimer == null) {
            AutoRefreshAction.InstanceListTimer = new Timer();
        }
        return AutoRefreshAction.InstanceListTimer;
    }
    public static synchronized Timer getInstanceSideBarTimer() {
        if (AutoRefreshAction.InstanceSideBarTimer == null) {
            AutoRefreshAction.InstanceSideBarTimer = new Timer();
        }
        return AutoRefreshAction.InstanceSideBarTimer;
    }
    public static synchronized Timer getInstanceSideBarTagsTimer() {
        if (AutoRefreshAction.InstanceSideBarTagsTimer == null) {
            AutoRefreshAction.InstanceSideBarTagsTimer = new Timer();
        }
        return AutoRefreshAction.InstanceSideBarTagsTimer;
    }
    public static synchronized Timer getDBByAtivityTimer() {
        if (AutoRefreshAction.DBByAtivityTimer == null) {
            AutoRefreshAction.DBByAtivityTimer = new Timer();
        }
        return AutoRefreshAction.DBByAtivityTimer;
    }
    public static synchronized Timer getDBBySizeTimer() {
        if (AutoRefreshAction.DBBySizeTimer == null) {
            AutoRefreshAction.DBBySizeTimer = new Timer();
        }
        return AutoRefreshAction.DBBySizeTimer;
    }
    public static synchronized Timer getAlertTimer() {
        if (AutoRefreshAction.AlertTimer == null) {
            AutoRefreshAction.AlertTimer = new Timer();
        }
        return AutoRefreshAction.AlertTimer;
    }
    public static synchronized Timer getExplorerTimer() {
        if (AutoRefreshAction.ExplorerTimer == null) {
            AutoRefreshAction.ExplorerTimer = new Timer();
        }
        return AutoRefreshAction.ExplorerTimer;
    }
    /**
     * Cancels every timer field that is set, then nulls it. The null assignment matters: a
     * cancelled java.util.Timer rejects new schedules with IllegalStateException, so without it a
     * later getter call would return a dead timer. Cancelling discards queued tasks but does not
     * interrupt a task that is already running. Fields never created are skipped, so a second call
     * in a row does nothing.
     */
    public static synchronized void cancelTimers() {
        if (AutoRefreshAction.DashboardSideTimer != null) {
            AutoRefreshAction.DashboardSideTimer.cancel();
            AutoRefreshAction.DashboardSideTimer = null;
        }
        if (AutoRefreshAction.DashboardSideTagsTimer != null) {
            AutoRefreshAction.DashboardSideTagsTimer.cancel();
            AutoRefreshAction.DashboardSideTagsTimer = null;
        }
        if (AutoRefreshAction.InstanceViewTimer != null) {
            AutoRefreshAction.InstanceViewTimer.cancel();
            AutoRefreshAction.InstanceViewTimer = null;
        }
        if (AutoRefreshAction.InstanceListTimer != null) {
            AutoRefreshAction.InstanceListTimer.cancel();
            AutoRefreshAction.InstanceListTimer = null;
        }
        if (AutoRefreshAction.InstanceSideBarTimer != null) {
            AutoRefreshAction.InstanceSideBarTimer.cancel();
            AutoRefreshAction.InstanceSideBarTimer = null;
        }
        if (AutoRefreshAction.InstanceSideBarTagsTimer != null) {
            AutoRefreshAction.InstanceSideBarTagsTimer.cancel();
            AutoRefreshAction.InstanceSideBarTagsTimer = null;
        }
        if (AutoRefreshAction.DBByAtivityTimer != null) {
            AutoRefreshAction.DBByAtivityTimer.cancel();
            AutoRefreshAction.DBByAtivityTimer = null;
        }
        if (AutoRefreshAction.DBBySizeTimer != null) {
            AutoRefreshAction.DBBySizeTimer.cancel();
            AutoRefreshAction.DBBySizeTimer = null;
        }
        if (AutoRefreshAction.AlertTimer != null) {
            AutoRefreshAction.AlertTimer.cancel();
            AutoRefreshAction.AlertTimer = null;
        }
        // The dashboard alerts timer is handled here rather than beside the other dashboard
        // timers. The order does not matter, because each timer is cancelled independently of the
        // others.
        if (AutoRefreshAction.DashboardAlertsTimer != null) {
            AutoRefreshAction.DashboardAlertsTimer.cancel();
            AutoRefreshAction.DashboardAlertsTimer = null;
        }
        if (AutoRefreshAction.ExplorerTimer != null) {
            AutoRefreshAction.ExplorerTimer.cancel();
            AutoRefreshAction.ExplorerTimer = null;
        }
    }
}
