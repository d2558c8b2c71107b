package app.ui2;

import android.content.Context;

import java.util.HashMap;

import logging.ErrorLogger;

public final class ResourceIdCache {

  // Resource ids looked up by name, keyed by the name followed by the resource class name
  public static HashMap cache = new HashMap<String, Integer>();

  /**
   * Looks up a resource id by its name; the resource type is the lower-cased simple name of the given class. Returns -1 if the lookup fails.
   */
  public static int getResourceId(String resID, Context context, Class c) {
    String resourceType = c.getSimpleName().toLowerCase();
    // The cache key joins the name and the simple class name, so "icon" with class drawable
    // becomes "icondrawable".
    Integer id = (!cache.containsKey(resID + c.getSimpleName()) ? null : (Integer) cache.get(resID + c.getSimpleName()));
    if (id != null) {
      return id;
    } else {
      try {

        // getIdentifier returns 0 when nothing matches, and that 0 is cached like a hit; -1 only
        // comes from an exception.
        id = context.getResources().getIdentifier(resID, resourceType, context.getPackageName());
      } catch (Exception ex) {
        ErrorLogger.e(ex);
        id = -1;
      }
      cache.put(resID + c.getSimpleName(), id);
      return id;
    }
  }
}
