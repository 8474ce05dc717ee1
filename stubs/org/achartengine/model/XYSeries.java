// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A list of (x, y) points. A y of Double.MAX_VALUE marks a point that is not there. */
public class XYSeries {
    private final List<double[]> mPoints = new ArrayList<double[]>();

    public void add(double x, double y) { mPoints.add(new double[] { x, y }); }
    public double getX(int index) { return mPoints.get(index)[0]; }
    public double getY(int index) { return mPoints.get(index)[1]; }
    public int getItemCount() { return mPoints.size(); }
}
