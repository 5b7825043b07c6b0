/*
 * Holds one permission name string as a constant in a nested class.
 */
package com.solritia.projectioncube3dsimulator;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.solritia.projectioncube3dsimulator.permission.C2D_MESSAGE";
  }
}
