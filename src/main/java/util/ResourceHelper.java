/*
 * Reads a float kept as a resource value through Resources.getFloat, using whichever Resources
 * object was set last.
 */
package util;

import android.content.res.Resources;

/**
 * Reads values that resources keep in forms of their own, such as a float stored as a dimen.
 */
public class ResourceHelper {

    private Resources resources;

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public float getFloat(int id) {
        // setResources must have been called first, because resources starts as null.
        return resources.getFloat(id);
    }
}
