// Stand-in for the achartengine chart library, written for this project.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A list of (category, value) items, such as the slices of a pie. */
public class CategorySeries implements Serializable {
    private final List<String> mCategories = new ArrayList<String>();
    private final List<Double> mValues = new ArrayList<Double>();

    /** The title is not drawn: this stand-in has no legend. */
    public CategorySeries(String title) {
    }

    public void add(String category, double value) {
        mCategories.add(category);
        mValues.add(value);
    }

    /** Adds a value without a category name. */
    public void add(double value) { add("", value); }
    public String getCategory(int index) { return mCategories.get(index); }
    public double getValue(int index) { return mValues.get(index); }
    public int getItemCount() { return mValues.size(); }

    public void clear() {
        mCategories.clear();
        mValues.clear();
    }

    /** Item k becomes the point (k + 1, value). */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries();
        for (int k = 0; k < mValues.size(); k++)
            series.add(k + 1, mValues.get(k));
        return series;
    }
}
