/*
 * Holds app-wide session and region state in the single Application instance, which other code
 * reaches through a static getter filled in onCreate. onCreate restores the auth and device ids
 * from the session preferences, and both must be non-empty for the user to count as logged in. The
 * permit value is a bit mask that each permission check tests one bit at a time. Region calls
 * search the regions list by id or bmid, and the current region is resolved lazily from an id
 * saved in the config preferences. Node maps and house lists are read from whichever region a call
 * resolves.
 */
package beldalor.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.List;

import beldalor.android.model.region.Node;
import beldalor.android.model.region.Region;
import beldalor.android.model.user.UserAuth;
import beldalor.android.util.ConstUtil;
import beldalor.android.util.Util;

public class App extends Application {
    public static final String PREF_CONFIG = "pref";
    public static final String PREF_SESSION = "session";

    /**
     * Assigned only in onCreate, so it stays null until the Application has been created.
     */
    private static App app;

    // First load mark
    private boolean firstLoad;

    // Update mark
    private boolean needUpdate;

    // Device ID
    private String deviceId;
    // Auth ID
    private String authId;
    // Phone number
    private String phone;
    // Permission value
    private int permit;
    // User name
    private String userName;
    // Alert notify value
    private int alertNotify;

    // Available regions
    private List<Region> regions;
    // Current region
    private Region region;

    // Main activity
    private WeakReference<Activity> mainActivity;

    /**
     * Returns the instance stored by onCreate; a caller that runs before that gets null.
     */
    public static App getApp() {
        return app;
    }

    /**
     * A null activity is ignored and the previous reference is kept. The weak reference lets the
     * activity be garbage collected once it is destroyed, without App holding on to it.
     */
    public void setMainActivity(Activity activity) {
        if (activity != null) {
            mainActivity = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Does nothing if no activity was ever set or the referenced activity has already been
     * collected.
     */
    public void finishMainActivity() {
        if (mainActivity != null) {
            Activity act = mainActivity.get();
            if (act != null) {
                act.finish();
            }
        }
    }

    /**
     * One-shot read: onCreate sets the flag, the first call returns true and clears it, and every
     * later call returns false until the process starts again.
     */
    public boolean getFirstLoad() {
        boolean first = false;
        if (firstLoad) {
            first = true;
            firstLoad = false;
        }
        return first;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    /**
     * Not getDeviceId: Context already has one, for the virtual device the app runs on.
     */
    public String getClientDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAuthId() {
        return authId;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getPermit() {
        return permit;
    }

    public void setPermit(int permit) {
        this.permit = permit;
    }

    public boolean hasPermitDevice() {
        // A nonzero AND result means that permission bit is set in permit; the other permit checks
        // below work the same way with their own constant.
        return (this.permit & UserAuth.PERMIT_DEVICE) > 0;
    }

    public boolean hasPermitAlert() {
        return (this.permit & UserAuth.PERMIT_ALERT) > 0;
    }

    public boolean hasPermitCamera() {
        return (this.permit & UserAuth.PERMIT_CAMERA) > 0;
    }

    public boolean isSystemAdmin() {
        return (this.permit & UserAuth.PERMIT_SYSTEM_ADMIN) > 0;
    }

    public boolean isSystemUser() {
        return (this.permit & UserAuth.PERMIT_SYSTEM_USER) > 0;
    }

    public boolean isSystem() {
        // True when either the admin bit or the user bit is set, so a permit holding both bits
        // also passes.
        return isSystemAdmin() || isSystemUser();
    }

    public boolean isAreaAdmin() {
        return (this.permit & UserAuth.PERMIT_AREA_ADMIN) > 0;
    }

    public boolean isAreaUser() {
        return (this.permit & UserAuth.PERMIT_AREA_USER) > 0;
    }

    public boolean isArea() {
        return isAreaAdmin() || isAreaUser();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    /**
     * Lazy resolution: a cached region is returned at once. Otherwise the method returns null if
     * there are no regions, and tries the id saved under regionId, where 0 means nothing saved. If
     * no region has that id it falls back to the first one; for example, a saved id of 7 with no
     * region 7 yields regions.get(0). The cache is not cleared by setRegions.
     */
    public Region getCurrentRegion() {
        if (region == null) {
            if (regions == null || regions.isEmpty()) {
                return null;
            }
            SharedPreferences prefs = this.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE);
            int reId = prefs.getInt("regionId", 0);
            if (reId > 0) {
                for (Region r : regions) {
                    if (r.getId() == reId) {
                        region = r;
                        return region;
                    }
                }
            }
            region = regions.get(0);
        }
        return region;
    }

    /**
     * Compares by id, not by object, so a different Region with the current id does not replace
     * the cached one and returns false. Passing null clears the current region and returns true
     * only if one was set.
     */
    public boolean setCurrentRegion(Region r) {
        boolean changed = false;
        if (r == null) {
            if (region != null) {
                region = null;
                changed = true;
            }
        } else {
            if (region == null || region.getId() != r.getId()) {
                region = r;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Only selects from the regions list. An id already current, an id not in the list, or an
     * empty list all leave the region unchanged and return false.
     */
    public boolean setCurrentRegion(int id) {
        boolean changed = false;
        if (regions != null && !regions.isEmpty()) {
            if (region == null || region.getId() != id) {
                for (Region r : regions) {
                    if (r.getId() == id) {
                        region = r;
                        changed = true;
                        break;
                    }
                }
            }
        }
        return changed;
    }

    public void saveCurrentRegion() {
        // Persists to the config preferences, not the session ones. Saving 0 when no region is
        // current makes getCurrentRegion fall back to the first region on the next lazy lookup.
        // commit writes synchronously on the calling thread.
        SharedPreferences prefs = this.getSharedPreferences(PREF_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("regionId", region != null ? region.getId() : 0);
        editor.commit();
    }

    public int getCurrentRegionId() {
        // Goes through getCurrentRegion, so the call can trigger the lazy lookup; returns 0 when
        // there is no region.
        Region r = getCurrentRegion();
        return r == null ? 0 : r.getId();
    }

    public String getCurrentRegionName() {
        Region r = getCurrentRegion();
        return r == null ? null : r.getName();
    }

    /**
     * Linear search that returns the first region with a matching id, or null.
     */
    public Region getRegion(int id) {
        if (regions != null && !regions.isEmpty()) {
            for (Region r : regions) {
                if (r.getId() == id) {
                    return r;
                }
            }
        }
        return null;
    }

    public String getRegionName(int id) {
        Region r = getRegion(id);
        return r == null ? null : r.getName();
    }

    /**
     * Same search as getRegion, but it matches on the bmid field.
     */
    public Region getRegionByBmId(int id) {
        if (regions != null && !regions.isEmpty()) {
            for (Region r : regions) {
                if (r.getBmid() == id) {
                    return r;
                }
            }
        }
        return null;
    }

    public String getRegionNameByBmId(int id) {
        Region r = getRegionByBmId(id);
        return r == null ? null : r.getName();
    }

    public SparseArray<Node> getCurrentRegionNodes() {
        Region r = getCurrentRegion();
        return r == null ? null : r.getNodes();
    }

    public void setCurrentRegionNodes(SparseArray<Node> nodes) {
        Region r = getCurrentRegion();
        if (r != null) {
            r.setNodes(nodes);
        }
    }

    public SparseArray<Node> getRegionNodes(int id) {
        Region r = getRegion(id);
        return r == null ? null : r.getNodes();
    }

    public void setRegionNodes(int regionId, SparseArray<Node> nodes) {
        Region r = getRegion(regionId);
        if (r != null) {
            r.setNodes(nodes);
        }
    }

    /**
     * Builds a SparseArray keyed by node id, so a later node with a duplicate id replaces the
     * earlier one. A null or empty list still stores an empty map rather than null.
     */
    public void setRegionNodes(int regionId, List<Node> nodes) {
        Region r = getRegion(regionId);
        if (r != null) {
            SparseArray<Node> map = new SparseArray<Node>();
            if (nodes != null && !nodes.isEmpty()) {
                for (Node n : nodes) {
                    map.put(n.getId(), n);
                }
            }
            r.setNodes(map);
        }
    }

    /**
     * True once any map has been set, even an empty one, so it tells "not loaded yet" apart from
     * "loaded with no nodes".
     */
    public boolean hasRegionNodes(int regionId) {
        Region r = getRegion(regionId);
        return r != null && r.getNodes() != null;
    }

    /**
     * Looks up by tmid key. Returns null when the region, its node map, or the key is missing.
     */
    public Node getRegionNode(int id, int tmid) {
        Node n = null;
        Region r = getRegion(id);
        if (r != null) {
            SparseArray<Node> map = r.getNodes();
            if (map != null) {
                n = map.get(tmid);
            }
        }
        return n;
    }

    public Node getCurrentRegionNode(int tmid) {
        Node n = null;
        Region r = getCurrentRegion();
        if (r != null) {
            SparseArray<Node> map = r.getNodes();
            if (map != null) {
                n = map.get(tmid);
            }
        }
        return n;
    }

    public List<String> getRegionHouses(int id) {
        Region r = getRegion(id);
        return r == null ? null : r.getHouses();
    }

    public List<String> getCurrentRegionHouses() {
        Region r = getCurrentRegion();
        return r == null ? null : r.getHouses();
    }

    public boolean currentRegionHasMap() {
        // False when there is no current region; otherwise ConstUtil decides from the region's
        // flag value.
        Region r = getCurrentRegion();
        return r == null ? false : ConstUtil.regionHasMap(r.getFlag());
    }

    public boolean currentRegionHasCamera() {
        Region r = getCurrentRegion();
        return r == null ? false : ConstUtil.regionHasCamera(r.getFlag());
    }

    public int getAlertNotify() {
        return alertNotify;
    }

    public void setAlertNotify(int alertNotify) {
        this.alertNotify = alertNotify;
    }

    /**
     * Removes the stored auth id and region id from the session preferences and clears authId in
     * memory, so isLogined then returns false. The device id is kept.
     */
    public void logout() {
        SharedPreferences prefs = this.getSharedPreferences(PREF_SESSION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("authId");
        editor.remove("regionId");
        editor.commit();
        authId = null;
    }

    public boolean isLogined() {
        // Requires both ids to be non-empty as judged by Util.isEmpty.
        return !Util.isEmpty(deviceId) && !Util.isEmpty(authId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else, so getApp works for code running after the Application has
        // been created.
        app = this;
        this.firstLoad = true;

        // Load session params
        SharedPreferences prefs = this.getSharedPreferences(PREF_SESSION, Context.MODE_PRIVATE);
        // Both values are null if they were never stored, which leaves isLogined false.
        this.authId = prefs.getString("authId", null);
        this.deviceId = prefs.getString("deviceId", null);
    }
}
