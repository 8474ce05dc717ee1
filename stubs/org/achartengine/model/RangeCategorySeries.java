// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.model;

/** A category series under its own name; the callers use it only as a plain series. */
public class RangeCategorySeries extends CategorySeries {
    public RangeCategorySeries(String title) { super(title); }
}
